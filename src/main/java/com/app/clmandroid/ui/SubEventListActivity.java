/*
 * Two-page screen for an event's sessions. A ViewPager shows SubEventFragment at full width and
 * MenuFragment as a narrow second page, and the static showMenu flips between the two pages. Back
 * reads MainClass's static event trace to start either the parent's session list or the event
 * list, and drops this event's trace entries before leaving.
 */
package com.app.clmandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Hosts the sub-event (session) list of the event in the "eventid" extra on page 0 and the menu on
 * page 1.
 */
public class SubEventListActivity extends FragmentActivity {

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	static SubEventListActivity context;
	/**
	 * Static so that showMenu needs no instance. It points at the pager of the last activity
	 * created, so showMenu before any onCreate would find it null.
	 */
	private static ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_list);
		context = this;
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 gets the plain menu icon and page 1 the pressed one, so the heading
				// button follows swipes as well as showMenu.
				findViewById(R.id.imagebutton_event_heading_menu).setBackgroundResource(
						position == 0 ? R.drawable.image_menuicon : R.drawable.image_menuiconclick);
			}
		});
	}

	public static void showMenu() {
		if (mViewPager.getCurrentItem() == 0)
			mViewPager.setCurrentItem(1);
		else
			mViewPager.setCurrentItem(0);
	}

	/**
	 * Goes up to the parent's session list, or to the event list from a top-level event.
	 */
	@Override
	public void onBackPressed() {
		long eventId = getIntent().getLongExtra("eventid", -1);
		Intent intent;
		try {
			// eventTrace maps an event to its parent's id, or to -1 for a top-level event. A
			// missing key unboxes null and throws, and the catch sends that case to the event
			// list.
			if (MainClass.eventTrace.get(eventId) != -1) {
				intent = new Intent(this, SubEventListActivity.class);
				intent.putExtra("eventid", MainClass.eventTrace.get(eventId));
			} else {
				intent = new Intent(this, EventListActivity.class);
			}
		} catch (Exception e) {
			intent = new Intent(this, EventListActivity.class);
		}
		// Both trace maps lose this event's entry, whichever screen is started next.
		MainClass.eventTrace.remove(eventId);
		MainClass.eventIDTrace.remove(eventId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = position == 0 ? new SubEventFragment() : new MenuFragment();
			fragment.setArguments(new Bundle());
			return fragment;
		}

		@Override
		public float getPageWidth(int position) {
			// The menu page takes 16% of the width, so the session list stays partly visible
			// beside it on page 1.
			return position == 1 ? 0.16f : 1;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
