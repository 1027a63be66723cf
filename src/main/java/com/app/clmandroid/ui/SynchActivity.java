package com.app.clmandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * This Activity is a parent activity  which containing remaining fragments of synch part.
 */
public class SynchActivity extends FragmentActivity {
	
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private static ViewPager mViewPager;
	/**Main sync fragment shown on the first page*/
	public SyncMainFragment synchFragment;
	/** Used to inflating the layout*/
	private LayoutInflater layoutInflater;
	private MainClass mainClass;
	/**Instantiating activity for use outside */
	static SynchActivity context;
	private Intent intent;
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //setting content view
	        setContentView(R.layout.activity_sync_screen);
	        context = this;
	        mainClass=(MainClass)getApplicationContext();
	        SyncEventFragment.isSyncButtonPressed=false;
	        /**inflating the layout*/
	        layoutInflater=getLayoutInflater();
	        
	     // setting CustomPager Adapter to pager
	        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	       
	     // setting viewpager to a adapter
	        mViewPager = (ViewPager) findViewById(R.id.pager_syncpager);
	        mViewPager.setAdapter(mSectionsPagerAdapter);
	        
	        /*change listener to viewpager
	      	  where the menu image button is changed
	      	 */
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
	
				public void onPageScrollStateChanged(int arg0) {
					
				}
	
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
	
				public void onPageSelected(int arg0) {
					if(arg0==0)
					{
						
						// synchFragment is assigned when the pager instantiates page 0, so a page
						// change before then would dereference null.
						synchFragment.imagebuttonMenu.setBackgroundResource(R.drawable.image_menuicon);
					}
					else if(arg0==1)
					{
						synchFragment.imagebuttonMenu.setBackgroundResource(R.drawable.image_menuiconclick);
						
					}
					
				}
			});
	        
	    }
	  
		/**
		 * Toggles between the main page and the narrow menu page.
		 */
		public static void showMenu() {
			if(mViewPager.getCurrentItem()==0)
			mViewPager.setCurrentItem(1);
			else
				mViewPager.setCurrentItem(0);
		}

		
		//back button changes
		@Override
		public void onBackPressed() {
			// Back is ignored during a sync, a load, or while a toast is marked active.
			if(SyncEventFragment.isSynching)
				return;
			
			if(SyncEventFragment.isLoading)
				return;
			if(mainClass.isToastActive)
				return;
			// This checks the inner fragment's pager, not this activity's pager.
			if(SyncMainFragment.mViewPager.getCurrentItem()==0)
			{
				// With no "eventid" extra, leaving goes to the event list and clears the trace.
				// Otherwise this activity restarts with the id mapped from the current one in
				// eventSyncTrace, and that entry is removed, stepping back one level.
				if(getIntent().getLongExtra("eventid", -1)==-1){
				Intent intent=new Intent(this,EventListActivity.class);
				finish();
				mainClass.eventSyncTrace.clear();
		        startActivity(intent);
		        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else
				{
					intent = new Intent(this,SynchActivity.class);
					// The lookup must run before the remove on the next line, or the previous id
					// would be lost.
					intent.putExtra("eventid", mainClass.eventSyncTrace.get(getIntent().getLongExtra("eventid", -1)));
					mainClass.eventSyncTrace.remove(getIntent().getLongExtra("eventid", -1));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			else
			{
				Intent intent=new Intent(this,EventListActivity.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
				
		}

		/** Is an Adapter that manages the pages in the view pager
		 * containing the main sync fragment and the menu
		 */
		public class SectionsPagerAdapter extends FragmentPagerAdapter {

		    public SectionsPagerAdapter(FragmentManager fm) {
		        super(fm);
		        
		    }

		    /*instantiating SyncMainFragment or MenuFragment
		    as per current item of pager
		    */
			@Override
			public Fragment getItem(int arg0) {
				Fragment fragment =null;
				if(arg0==0)
				{
					
					synchFragment=new SyncMainFragment();
					fragment =synchFragment;
					fragment.setArguments(new Bundle());
					
				}
				
				else if(arg0==1)
				{
					
					fragment =new MenuFragment();
					fragment.setArguments(new Bundle());
					
				}

				
				return fragment;
			}

			@Override
			public int getCount() {
				return 2;
			}

			// A recreated screen gets its restored pages back without getItem, so the field is
			// taken from here
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object fragment = super.instantiateItem(container, position);
				if (position == 0)
					synchFragment = (SyncMainFragment) fragment;
				return fragment;
			}

			@Override
			public float getPageWidth(int position) {
				// The menu page takes 16% of the pager width, so the main page stays partly
				// visible beside it.
				if(position==1)
					return 0.16f;
				else 
				return super.getPageWidth(position);
			}

		}

	}
