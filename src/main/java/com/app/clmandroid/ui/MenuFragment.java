package com.app.clmandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The side menu, page 1 of every screen's pager: About and Exit.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	private MainClass mainClass;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		mainClass = (MainClass) getActivity().getApplicationContext();
		rootView.findViewById(R.id.textview_menu_about).setOnClickListener(this);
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
