/*
 * Shows a person list page for one event in a two-page pager, with a narrow menu page beside the
 * list, and sends the back key to the screen chosen from the event trail. onCreate stores the
 * intent's event id in the application object and wires the pager. The adapter keeps
 * personFragment pointing at the live page-0 fragment, and the page listener and back handler both
 * use it. showMenu is static and works through the static pager, so it needs onCreate to have run.
 * onResume refills the logged-in user from saved preferences when the application object has lost
 * it.
 */
package com.app.clmandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.clmandroid.domain.User;

public class PersonListActivity extends FragmentActivity {
	/**
	 * Static handle set to each new instance in onCreate; it keeps pointing at the last one
	 * created.
	 */
	static PersonListActivity context;
	private static final String TAG = PersonListActivity.class.getSimpleName();
	private PersonSectionsPagerAdapter personSectionsPagerAdapter;
	public PersonFragment personFragment;
	private MainClass mainClass;
	private LayoutInflater layoutInflater;
	private static ViewPager personViewPager;
	private View decorView;
	static final String ACTION_HIDE_SYSTEMBAR = "be.ppareit.hidebar.ACTION_HIDE_SYSTEMBAR";
	static final String ACTION_SHOW_SYSTEMBAR = "be.ppareit.hidebar.ACTION_SHOW_SYSTEMBAR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen content out of screenshots and non-secure displays
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.activity_person_list);
		context = this;
		mainClass = (MainClass) getApplicationContext();

		// An intent without the extra yields -1. onBackPressed later uses this id as the key into
		// MainClass.eventTrace.
		mainClass.currentSubEventId = getIntent().getLongExtra("eventid", -1);
		layoutInflater = getLayoutInflater();

		// Create the adapter that returns the person list and menu pages.
		personSectionsPagerAdapter = new PersonSectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		personViewPager = (ViewPager) findViewById(R.id.pager_persons);
		personViewPager.setAdapter(personSectionsPagerAdapter);
		personViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// Page 0 is the list and page 1 the menu; the menu button shows its
						// pressed icon while the menu page is selected.
						if (arg0 == 0) {
							personFragment.imageButtonMenu
									.setBackgroundResource(R.drawable.image_menuicon);
						} else if (arg0 == 1) {
							personFragment.imageButtonMenu
									.setBackgroundResource(R.drawable.image_menuiconclick);

						}

					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		 mainClass = (MainClass) getApplicationContext();
		
		 // Refills the user when it was lost with the process (a fresh app has an empty one).
		 if(mainClass.loginUser == null || mainClass.loginUser.getEmail() == null)
		 {
			 loadUserData();
		 }
	}


	// A FragmentPagerAdapter that returns the fragment for each page.
	public class PersonSectionsPagerAdapter extends FragmentPagerAdapter {

		public PersonSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			if (position == 0) {
				// Keeps the list fragment reachable for the page listener and onBackPressed;
				// instantiateItem also sets it when pages are restored.
				personFragment = new PersonFragment();
				fragment = personFragment;
				Bundle args = new Bundle();
				fragment.setArguments(args);
			} else if (position == 1) {
				fragment = new MenuFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		// A recreated screen gets its restored pages back without getItem, so the field is taken
		// from here
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (position == 0)
				personFragment = (PersonFragment) fragment;
			return fragment;
		}

		@Override
		public float getPageWidth(int position) {
			// The menu page takes 16% of the pager's width, while the list page takes all of it.
			if (position == 1) {
				return (0.16f);
			} else {
				return (1f);
			}
		}

	}

	/**
	 * Rebuilds loginUser from the private CLMANDROID preferences. Missing keys give empty strings
	 * and a person id of -1; an empty email is not null, so onResume does not call this again for
	 * it.
	 */
	public void loadUserData() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"CLMANDROID", Context.MODE_PRIVATE);
		mainClass.loginUser = new User();

		mainClass.loginUser.setEmail((prefs.getString("emailAddress", "")));
		mainClass.loginUser.setFirstName((prefs.getString("firstname", "")));
		mainClass.loginUser.setLastName((prefs.getString("lastname", "")));
		mainClass.loginUser.setPersonID((prefs.getLong("personid", -1)));
		mainClass.loginUser.setChapterID(prefs.getString("chapterId", ""));
		mainClass.loginUser.setPermissionType(prefs.getString("permissionType",
				""));
	}

	@Override
	public void onBackPressed() {
		personFragment.hideKeyboard(null);
		// Back does nothing while PersonFragment has a resync or sync check-in flag set, or while
		// a toast is flagged active.
		if (!PersonFragment.isResync && !PersonFragment.isSyncCheckin && !mainClass.isToastActive) {
			finish();
			try {
				// Leaving drops the current event from eventIDTrace; 0 means no event is current.
				if (MainClass.currentEventId != 0) {
					MainClass.eventIDTrace
							.remove(Long.valueOf(MainClass.currentEventId));
					MainClass.currentEventId = 0;
				}
				Intent intent;
				// eventTrace gives the id to open next: an entry 12 -> 5 opens
				// SubEventListActivity with eventid 5, while 12 -> -1 opens EventListActivity.
				if (MainClass.eventTrace.get(mainClass.currentSubEventId) != -1) {
					intent = new Intent(PersonListActivity.this,
							SubEventListActivity.class);
					intent.putExtra("eventid",
							MainClass.eventTrace.get(mainClass.currentSubEventId));
				} else {
					intent = new Intent(PersonListActivity.this,
							EventListActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				finish();
			} catch (Exception e) {
				startActivity(new Intent(PersonListActivity.this,
						EventListActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				finish();
				e.printStackTrace();
			}
		}

	}

	/**
	 * Toggles between the list and menu pages of the pager from the most recently created
	 * instance.
	 */
	public static void showMenu() {
		personViewPager.getCurrentItem();
		if (personViewPager.getCurrentItem() == 0) {
			personViewPager.setCurrentItem(1);
		} else {
			personViewPager.setCurrentItem(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
