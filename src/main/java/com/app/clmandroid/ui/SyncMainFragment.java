/*
 * Builds a two-page pager that holds an already-synced event list and a sync event list, with a
 * tab button for each page and a date picker that slides down only on the second page. Choosing a
 * date builds a month-day-year string and, after delays, reloads the sync list with it. Tab clicks
 * switch pages and reload a list unless the static flags in SyncEventFragment show a sync or load
 * running. The child fragment fields are set in onCreateView and may be replaced by the pager's
 * own instances, so every handler reaches the children through the fields. The pager is kept in a
 * static field that SynchActivity reads on back press.
 */
package com.app.clmandroid.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * This is parent fragment containing AlreadySyncEventFragment, SyncEventFragment
 */
public class SyncMainFragment extends Fragment implements OnClickListener{
	
	/**
	 * Both child fragments are created once per view creation and handed out by the pager adapter;
	 * where the pager already holds its pages, the fields are pointed at those instead.
	 */
	private AlreadySyncEventFragment alredySyncFrag;
	private SyncEventFragment syncEventFrag;
	/**
	 * Read from SynchActivity's static field, which its onCreate sets, so that activity must be
	 * created before this view is built.
	 */
	private SynchActivity context;
	public static View rootView;
	private Button buttonAddevents;
	protected DatePicker datePicker;
	private static Button buttonDatePicker;
	private Button buttonDatePickercancel;
	private Button buttonDatePickerOk;
	private RelativeLayout layoutDatePicker;
	/**
	 * Flipped as soon as the calendar button is clicked, before any animation ends, so delayed
	 * runnables check it to learn whether the panel was reopened meanwhile.
	 */
	private boolean datePickerShown=false;
	private RelativeLayout layoutbuttonDatePicker;
	private LayoutInflater layoutInflater;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Holds the literal text "null" until OK is first pressed; after that it holds the picked date
	 * without zero padding.
	 */
	protected String date="null";
	ImageButton imagebuttonMenu;
	public static ViewPager mViewPager;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
	 rootView = inflater.inflate(R.layout.activity_synch,container, false);
	 
	 alredySyncFrag=new AlreadySyncEventFragment();
	 syncEventFrag=new SyncEventFragment();
	 context=SynchActivity.context;
	 layoutInflater=inflater;
	 buttonDatePicker=(Button)rootView.findViewById(R.id.button_date_picker);
	 layoutDatePicker=(RelativeLayout)rootView.findViewById(R.id.layout_sync_events_datepicker);
	 layoutbuttonDatePicker=(RelativeLayout)rootView.findViewById(R.id.layout_button_date_picker);
		buttonDatePickercancel=(Button)rootView.findViewById(R.id.button_datepicker_cancel);
		buttonDatePickerOk=(Button)rootView.findViewById(R.id.button_datepicker_ok);
		// The pressed-looking calendar icon marks that no date is chosen; OK swaps it, and the
		// sync tab click restores it.
		buttonDatePicker.setBackgroundResource(R.drawable.image_calenderdownclick);
		layoutDatePicker.setVisibility(View.GONE);
		// Hidden because the pager opens on page 0; onPageSelected shows it on page 1.
		buttonDatePicker.setVisibility(View.GONE);
	 
	   // reloads the sync event list for the chosen date after a short delay
	   final Handler refreshHandler =new Handler(){
		   @Override
		public void handleMessage(Message msg) {
			   // The extra 500 ms matches the close animation that OK starts, so the list reloads
			   // once the panel has slid away.
			   new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						syncEventFrag.resetList(date);
						
					}
				}, 500);
			 
			
		}
	   };
		
		buttonDatePicker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While a sync runs the picker neither opens nor closes, which also blocks cancel
				// and the close step of OK.
				if(SyncEventFragment.isSynching){
					return ;
				}
				if(datePickerShown)
				{
					datePickerShown=false;
					// Both views slide up by the panel's full height; each view gets its own
					// animation object.
					TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0, layoutDatePicker.getHeight()*-1);
					TranslateAnimation translateAnimation2=new TranslateAnimation(0, 0, 0, layoutDatePicker.getHeight()*-1);
					translateAnimation.setDuration(500);
					translateAnimation2.setDuration(500);
					layoutDatePicker.startAnimation(translateAnimation);
					layoutbuttonDatePicker.startAnimation(translateAnimation2);
					// 511 ms lets the 500 ms slide finish before the panel is set GONE; until then
					// it stays visible at its layout position.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// reopened meanwhile: it stays
							if(datePickerShown)
								return;
							layoutDatePicker.setVisibility(View.GONE);
							TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0,0);
							layoutbuttonDatePicker.startAnimation(translateAnimation);
							
						}
					}, 511);
				}
				else 
				{
					datePickerShown=true;
					layoutDatePicker.setVisibility(View.VISIBLE);
				// layout not measured yet, wait before animating
				if(layoutDatePicker.getHeight()==0){
				// 100 ms gives a layout pass time to measure the panel; if the height is still 0
				// then, the slide covers no distance.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, layoutDatePicker.getHeight()*-1, 0);
						TranslateAnimation translateAnimation2=new TranslateAnimation(0, 0, layoutDatePicker.getHeight()*-1, 0);
						translateAnimation.setDuration(500);
						translateAnimation2.setDuration(500);
						layoutDatePicker.startAnimation(translateAnimation);
						layoutbuttonDatePicker.startAnimation(translateAnimation2);
						
					}
				}, 100);}
				else
				{
					// Starts one panel height above and ends at the resting position, so the panel
					// drops into view.
					TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, layoutDatePicker.getHeight()*-1, 0);
					TranslateAnimation translateAnimation2=new TranslateAnimation(0, 0, layoutDatePicker.getHeight()*-1, 0);
					translateAnimation.setDuration(500);
					translateAnimation2.setDuration(500);
					layoutDatePicker.startAnimation(translateAnimation);
					layoutbuttonDatePicker.startAnimation(translateAnimation2);
				}
				}
			}
		});
		
		buttonDatePickercancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel button is only on the open panel, so this click takes the closing
				// branch of the calendar handler.
				buttonDatePicker.performClick();
					}
		});
		
		buttonDatePickerOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				datePicker=(DatePicker)rootView.findViewById(R.id.datePicker_event_synch_datepicker);
				// getMonth is zero-based, hence the +1; the two ints are added before the first
				// string joins them, so month index 2 and day 5 give "3-5-" followed by the year.
				date=datePicker.getMonth()+1+"-"+datePicker.getDayOfMonth()+"-"+datePicker.getYear();
				// Closes the panel; if a sync is running the click returns early, but the date is
				// still stored and the reload still sent.
				buttonDatePicker.performClick();
				buttonDatePicker.setBackgroundResource(R.drawable.image_calenderdown);
				// Only the arrival of the message matters; handleMessage ignores its contents.
				refreshHandler.sendMessage(new Message());
			}
		});
	 
	//setting CustomPager Adapter to pager
	mSectionsPagerAdapter = new SectionsPagerAdapter(context.getSupportFragmentManager());
	
	  //setting viewpager to a adapter
	mViewPager = (ViewPager) rootView.findViewById(R.id.pager_eventsync);
	mViewPager.setAdapter(mSectionsPagerAdapter);
	
	rootView.findViewById(R.id.button_syncevent_list_already).setOnClickListener(this);
	buttonAddevents=(Button)rootView.findViewById(R.id.button_syncevent_list_syncevents);
	buttonAddevents.setOnClickListener(this);
	((TextView)rootView.findViewById(R.id.button_syncevent_list_syncevents)).setTextColor(Color.GRAY);
	imagebuttonMenu=(ImageButton)rootView.findViewById(R.id.imagebutton_syncevent_heading_menu);
	imagebuttonMenu.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			SynchActivity.showMenu();
		}
	});
	//change listener to viewpager
	/* when the page changes the tab button images and text colors are changed,
	  and the date picker is hidden on the first page
	 */
	mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int arg0) {
			if(arg0==0)
			{
				rootView.findViewById(R.id.button_syncevent_list_already).setBackgroundResource(R.drawable.image_synctabred);
				rootView.findViewById(R.id.button_syncevent_list_syncevents).setBackgroundResource(R.drawable.image_synctabgrey);
				((TextView)rootView.findViewById(R.id.button_syncevent_list_syncevents)).setTextColor(Color.GRAY);
				((TextView)rootView.findViewById(R.id.button_syncevent_list_already)).setTextColor(Color.WHITE);
				// Hidden at once without animation, and the flag is reset so the next click on
				// page 1 takes the opening branch.
				layoutDatePicker.setVisibility(View.GONE);
				buttonDatePicker.setVisibility(View.GONE);
				datePickerShown=false;
				
			}
			else if(arg0==1)
			{
				buttonDatePicker.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_syncevent_list_already).setBackgroundResource(R.drawable.image_synctabgrey);
				rootView.findViewById(R.id.button_syncevent_list_syncevents).setBackgroundResource(R.drawable.image_synctabred);
				((TextView)rootView.findViewById(R.id.button_syncevent_list_already)).setTextColor(Color.GRAY);
				((TextView)rootView.findViewById(R.id.button_syncevent_list_syncevents)).setTextColor(Color.WHITE);
			}
			
		}
	});
	
	return rootView;
	 
	}
	
	//tab buttons switching between the sync event lists
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_syncevent_list_already:
			// The already-synced tab is also blocked while a list is loading; the sync tab checks
			// only the sync flag.
			if(!SyncEventFragment.isSynching&&!SyncEventFragment.isLoading)
			{
				mViewPager.setCurrentItem(0);
					alredySyncFrag.resetList();
				
				
				
			}
			break;
		case R.id.button_syncevent_list_syncevents:
			if(!SyncEventFragment.isSynching)
		    {
				// The child's button stays null until the child has built its view.
				if(syncEventFrag.buttonSync!=null){
				syncEventFrag.buttonSync.setClickable(true);
				
				}
			
				syncEventFrag.isSyncButtonPressed=false;
				mViewPager.setCurrentItem(1);
				// Reloads with null instead of the picked date and restores the calendar icon to
				// its no-date look.
				syncEventFrag.resetList(null);
				buttonDatePicker.setBackgroundResource(R.drawable.image_calenderdownclick);
				
		    }
			break;
		
		default:
			break;
		}
		
	}
		
		 
	  
			
	/** Is an Adapter that manages the pages in the view pager
	 * containing the already synced and the sync event lists
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		    public SectionsPagerAdapter(FragmentManager fm) {
		        super(fm);
		    }

		    //instantiating corresponding fragment 
			@Override
			public Fragment getItem(int arg0) {
				// Only positions 0 and 1 exist because getCount returns 2; any other position
				// would yield null.
				Fragment fragment =null;
				if(arg0==0)
				{
					fragment =alredySyncFrag;
					fragment.setArguments(new Bundle());
				}
				else if(arg0==1)
				{
					fragment =syncEventFrag;
					fragment.setArguments(new Bundle());
				}

				return fragment;
			}

			@Override
			public int getCount() {
				return 2;
			}

			// The pager hands back pages it already holds without getItem, so the fields are taken
			// from here and name the fragments actually shown
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object fragment = super.instantiateItem(container, position);
				// Every position other than 0 is taken as the sync list, which holds while there
				// are two pages.
				if (position == 0)
					alredySyncFrag = (AlreadySyncEventFragment) fragment;
				else
					syncEventFrag = (SyncEventFragment) fragment;
				return fragment;
			}

			

		}
}
