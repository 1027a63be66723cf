/*
 * Shows a two-page pager for choosing a person to swap with, the swap search fragment plus a
 * narrow menu page, and returns to the person list for the same event on back. The page listener
 * and back handler use personSwapFragment, which getItem replaces with the fragment it builds for
 * page 0. showMenu is static and works through the static pager set in onCreate.
 */
package com.app.clmandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;

public class PersonSwapActivity extends FragmentActivity {
	private PersonSwapActivity context;
	private PersonSwapSectionsPagerAdapter personSwapSectionsPagerAdapter;
	public PersonSwapFragment personSwapFragment;
	private LayoutInflater layoutInflater;
	private static ViewPager personViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_swap);
		context = this;
		layoutInflater = getLayoutInflater();
		// Create the adapter that returns the swap list and menu pages.
		personSwapFragment = new PersonSwapFragment();
		personSwapSectionsPagerAdapter = new PersonSwapSectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		personViewPager = (ViewPager) findViewById(R.id.pager_personsSwap);
		personViewPager.setAdapter(personSwapSectionsPagerAdapter);
		personViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// Swaps the menu button icon: normal on the list page, pressed while the
						// menu page is selected.
						if (arg0 == 0) {
							personSwapFragment.imageButtonMenu
									.setBackgroundResource(R.drawable.image_menuicon);
						} else if (arg0 == 1) {
							personSwapFragment.imageButtonMenu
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
		Log.e("DEBUG", "onResume of HomeFragment");
	}

	@Override
	public void onBackPressed() {
		personSwapFragment.hideKeyboard(null);
		this.finish();
		try {
			Intent intent = new Intent(PersonSwapActivity.this,
					PersonListActivity.class);
			// Passes the event id back, -1 if this screen got none, and sets auto-register to
			// false for the person list.
			intent.putExtra("eventid", getIntent().getLongExtra("eventid", -1));
			intent.putExtra("auto-register", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			finish();
		} catch (Exception e) {
			startActivity(new Intent(PersonSwapActivity.this,
					EventListActivity.class));
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			finish();
			e.printStackTrace();
		}

	}

	/**
	 * Flips the shared pager between page 0 and page 1.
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

	// A FragmentPagerAdapter that returns the fragment for each page.
	public class PersonSwapSectionsPagerAdapter extends FragmentPagerAdapter {

		public PersonSwapSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			if (position == 0) {
				personSwapFragment = new PersonSwapFragment();
				fragment = personSwapFragment;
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

		@Override
		public float getPageWidth(int position) {
			// The menu page takes 16% of the pager's width; the swap list page takes all of it.
			if (position == 1) {
				return (0.16f);
			} else {
				return (1f);
			}
		}
	}
}
