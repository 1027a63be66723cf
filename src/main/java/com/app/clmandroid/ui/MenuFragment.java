package com.app.clmandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The side menu, page 1 of every screen's pager: About (on a stored event's screens) and Exit.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	private MainClass mainClass;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		mainClass = (MainClass) getActivity().getApplicationContext();
		// About returns to its event's attendee list on Back, so it is offered only where the
		// screen's "eventid" names an event stored on the device.
		long eventId = getActivity().getIntent().getLongExtra("eventid", -1);
		View about = rootView.findViewById(R.id.textview_menu_about);
		if (mainClass.getEventBll(getActivity()).getEventDetail(eventId).getEventID() == eventId) {
			about.setOnClickListener(this);
		} else {
			about.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.textview_menu_exit).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_menu_about) {
			mainClass.isAbout = true;
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			intent.putExtra("eventid", getActivity().getIntent().getLongExtra("eventid", -1));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
		} else if (v.getId() == R.id.textview_menu_exit) {
			// LoginActivity, still below this screen, finishes itself when it sees isExit.
			mainClass.isExit = true;
			getActivity().finish();
		}
	}
}
