/*
 * Shows the logged-in user's events in a list, with a second list of border rows that follows its
 * scroll, and sends each row's buttons to person, sub-event, bulk-sync, check-in sync and re-sync
 * actions. onCreateView loads events through the event business layer using the user's permission
 * type and chapter ID, then places both lists at today's event. It then applies the current
 * orientation through onConfigurationChanged, which sets fields that getView reads when it binds
 * each row. The two sync buttons show a shared progress overlay and install a Handler on the
 * application object. When that handler gets a message, it hides the overlay five seconds later.
 */
package com.app.clmandroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.businesslogiclayer.EventsSyncBLL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;
import java.util.HashMap;

public class EventFragment extends Fragment {

	
	private RelativeLayout layoutAddRemButton;
	private RelativeLayout syncLoadinLayout;
	private RelativeLayout layoutCheckinSync;
	private TextView textViewHeaderEventcount;
	private TextView textViewHeaderEventUser;
	private TextView textviewAddRemove;
	private Animation animRotate;
	private View rootView;
	private EventListAdapter eventListAdapter;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so it is shared by every instance of this fragment; scrollListner reads it to find
	 * the first visible row.
	 */
	static ListView listviewEvents;
	private ListView listviewEventBorder;
	ArrayList<Events> eventList = new ArrayList<Events>();
	Events events;
	MainClass mainClass;
	Context context;
	private boolean isTablet;
	private boolean isLandscape;
	/**
	 * Applied to each row's event-type block in getView: GONE in portrait and VISIBLE in
	 * landscape.
	 */
	private int eventTypeVisibility;
	/**
	 * Becomes true on the first scroll state change or after a check-in sync completes; from then
	 * on getView no longer plays the row entry animation.
	 */
	private boolean scrolled = false;
	protected int scrollY = 1;
	static int ems =10;
	private HashMap<Integer, Integer> listViewItemHeights = new HashMap<Integer, Integer>();
	/**
	 * Index returned by getTodaysEventposition; both lists are selected to it so they start
	 * aligned.
	 */
	private int location=0;
	private ImageView loadingImage;
	private TextView textViewHeader;
	ImageButton imageButtonMenu;
	/**
	 * Set by a check-in sync click and read by the delayed runnable in
	 * initializeChekinSyncHandler, which resets it to -1 afterwards.
	 */
	private long chekinEventId;
	/**
	 * Holder of the row whose check-in sync button was pressed; the check-in handler clears it
	 * after updating that row's label.
	 */
	private EventHolder chekinHolder;
	protected EventHolder eventSyncholder;
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		events = new Events();
		// The application object must be a MainClass, or this cast throws ClassCastException.
		mainClass = (MainClass) getActivity().getApplicationContext();
		rootView = layoutInflater.inflate(R.layout.fragmet_eventlist, container,
				false);
		isTablet = getResources().getBoolean(R.bool.isTablet);

		// Header
		textViewHeaderEventcount = (TextView) rootView
				.findViewById(R.id.textview_event_heading_count);
		textViewHeaderEventUser = (TextView) rootView
				.findViewById(R.id.textview_event_heading_user);

		layoutAddRemButton = (RelativeLayout) rootView
				.findViewById(R.id.button_event_header_addremovebutton);
		textviewAddRemove = (TextView) rootView
				.findViewById(R.id.textview_event_header_addremove);

		// The permission type is stored as text; a value that isn't an integer makes parseInt
		// throw NumberFormatException.
		int permissionType = Integer.parseInt(mainClass.loginUser.getPermissionType());
		String chapterId = mainClass.loginUser.getChapterID();
		eventList = mainClass.getEventBll(getActivity().getApplicationContext())
				.getEventListFromDB(permissionType, chapterId);
		location = mainClass.getEventBll(context).getTodaysEventposition(eventList);
		// Picks singular or plural: one event gives "1 Event Listed", and zero gives "0 Events
		// Listed".
		if (eventList.size() == 1) {
			textViewHeaderEventcount.setText(eventList.size() + " Event Listed");
		} else {
			textViewHeaderEventcount.setText(eventList.size() + " Events Listed");
		}
		textViewHeaderEventUser.setText("Welcome "
				+ mainClass.loginUser.getFirstName() + " "
				+ mainClass.loginUser.getLastName());

		listviewEvents = (ListView) rootView
				.findViewById(R.id.listview_event_list);
		this.layoutInflater = layoutInflater;
		
		// Border list that sits beside the event list; it gets no scroll input of its own and is
		// moved by the event list's scroll listener.
		listviewEventBorder = (ListView) rootView
				.findViewById(R.id.listview_event_list_border);

		/* EventListAdapter handles dataclasss */
		eventListAdapter = new EventListAdapter();
		listviewEvents.setAdapter(eventListAdapter);
		listviewEventBorder.setAdapter(new BorderList());
		// Both lists go to the same index so the border rows line up with the event rows from the
		// start.
		listviewEvents.setSelection(location);
		listviewEventBorder.setSelection(location);
		scrollListner();
		// Called directly to apply the current orientation. It needs the header views found above,
		// and it must set eventTypeVisibility and isLandscape before the rows are bound.
		onConfigurationChanged(getActivity().getResources().getConfiguration());

		imageButtonMenu = (ImageButton) rootView
				.findViewById(R.id.imagebutton_event_heading_menu);

		imageButtonMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View menu) {
				EventListActivity.showMenu();

			}
		});

		layoutAddRemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent synchAct = new Intent(getActivity()
						.getApplicationContext(), SynchActivity.class);
				// Opening the sync screen finishes this activity and clears both static trace
				// maps, so the navigation trail starts again from here.
				startActivity(synchAct);
				EventFragment.this.getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_out_right,					R.anim.slide_in_left);
				MainClass.eventTrace.clear();
				MainClass.eventIDTrace.clear();

			}
		});
		
		return rootView;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientations other than portrait and landscape match neither branch and leave the header
		// and flags unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait View
			eventTypeVisibility = View.GONE;
			textViewHeaderEventUser.setVisibility(View.GONE);
			textviewAddRemove.setVisibility(View.GONE);
			layoutAddRemButton.setBackgroundResource( R.drawable.click_addremove );
			isLandscape = false;
			ems = 10;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Rows already on screen keep their old visibility until getView binds them again.
			eventTypeVisibility = View.VISIBLE;
			textViewHeaderEventUser.setVisibility(View.VISIBLE);
			textviewAddRemove.setVisibility(View.VISIBLE);
			layoutAddRemButton.setBackgroundResource( R.drawable.click_addremovebg);
			ems = 25;
			isLandscape = true;			
		}
	}

	/**
	 * Binds each event to a row layout and gives every row button a listener. The listeners are
	 * created again on each bind, so they always refer to the position and event being shown.
	 */
	class EventListAdapter extends BaseAdapter {
		/**
		 * Holds the holder of the row bound most recently; each sync listener copies it into its
		 * own final field when the listener is created.
		 */
		private EventHolder holder;
		int pos;

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		@SuppressLint("LongLogTag") 
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but a recycled row swaps it for the one stored
			// in its tag, so views are looked up only when a row is first inflated.
			holder = new EventHolder();
			final Events event;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.event_main_list_row, null);

				// Left portion
				holder.eventType = (RelativeLayout) convertView
						.findViewById(R.id.layout_eventrow_type);
				holder.eventTypeName = (TextView) convertView
						.findViewById(R.id.textview_eventrow_typeName);
				holder.buttonPersonList = (ImageButton) convertView
						.findViewById(R.id.imageview_eventrow_person_button);
				holder.buttonSubevent = (ImageButton) convertView
						.findViewById(R.id.imageview_eventrow_subevent_button);
				holder.buttonDelete = (ImageView) convertView
						.findViewById(R.id.imagebutton_eventrow_delete);

				holder.eventName = (TextView) convertView
						.findViewById(R.id.textview_eventrow_event_name);
				holder.startDate = (TextView) convertView
						.findViewById(R.id.textview_event_row_footer_date);
				holder.startTime = (TextView) convertView
						.findViewById(R.id.textview_event_row_footer_time);
				holder.checkinCount = (TextView) convertView
						.findViewById(R.id.textview_eventrow_person_count_human);
				holder.checkinSync = (Button) convertView
						.findViewById(R.id.button_eventrow_synccheckin);
				holder.deleteEvent = (ImageButton) convertView
						.findViewById(R.id.imagebutton_eventrow_delete);
				holder.lastSync = (TextView) convertView
						.findViewById(R.id.textview_eventrow_sync_time_landcsape);
				holder.lastSyncPort = (TextView) convertView
						.findViewById(R.id.textview_eventrow_sync_time_port);
				holder.syncIcon = (ImageView) convertView
						.findViewById(R.id.imageview_event_row_footer_sync_landcsape);
				holder.syncIconPort = (ImageView) convertView
						.findViewById(R.id.imageview_event_row_footer_sync_port);
				holder.reSync = (Button) convertView
						.findViewById(R.id.button_eventrow_syncevents);
				holder.syncEvent = (ImageButton) convertView
						.findViewById(R.id.imageview_eventrow_sync_button);

				convertView.setTag(holder);
			} else {
				holder = (EventHolder) convertView.getTag();
			}
			System.out.println(convertView.getVisibility());
			event = eventList.get(position);
			System.out.println(event.getEventTypeName());
			// Splits the type name at spaces and puts the first two words on separate lines. For
			// example, "Youth Group Meeting" shows as "Youth" and "Group", and later words are not
			// shown.
			String[] eventNameSplite = event.getEventTypeName().split(" ");
			if(eventNameSplite.length > 1){
				
				holder.eventTypeName.setText(eventNameSplite[0] + "\n"
						+eventNameSplite[1]);
			}else{
			holder.eventTypeName.setText(event.getEventTypeName());
			}
			// Only a tablet in landscape uses the landscape sync label and icon; every other case
			// uses the portrait pair and hides the landscape one.
			if(isLandscape && isTablet){
				String checkInCount = mainClass.getSubEventBll(context)
						.getCheckInCountNew(event.getEventID());
				// The label is the last check-in sync text followed directly by the count from the
				// sub-event business layer.
				holder.lastSync.setText(mainClass.getEventBll(context)
						.getLastCheckInSyncedOn(event.getEventID()) + checkInCount );
				holder.lastSyncPort.setText(mainClass.getEventBll(context)
						.getLastCheckInSyncedOn(event.getEventID()) + checkInCount );
				holder.lastSync.setVisibility(View.VISIBLE);
				holder.syncIcon.setVisibility(View.VISIBLE);
				holder.lastSyncPort.setVisibility(View.GONE);
				holder.syncIconPort.setVisibility(View.GONE);
			}else{
				String checkInCount = mainClass.getSubEventBll(context)
						.getCheckInCountNew(event.getEventID());
				holder.lastSyncPort.setText(mainClass.getEventBll(context)
						.getLastCheckInSyncedOn(event.getEventID()) + checkInCount);
				holder.lastSyncPort.setVisibility(View.VISIBLE);
				holder.syncIconPort.setVisibility(View.VISIBLE);
				holder.lastSync.setVisibility(View.GONE);
				holder.syncIcon.setVisibility(View.GONE);
				
			}
				holder.syncEvent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent bulkSync = new Intent(context,
							BulkSyncActivity.class);
					// Bulk sync gets the event's ID and name as the parent of what it syncs.
					bulkSync.putExtra("parentId", event.getEventID());
					bulkSync.putExtra("parentName", event.getEventName());
					startActivity(bulkSync);
					}
			});
			
				// Exactly "Check-in not Synced", ignoring case, turns both labels red; any other
				// sync text turns them green.
				if(mainClass.getEventBll(context)
						.getLastCheckInSyncedOn(event.getEventID()).equalsIgnoreCase("Check-in not Synced")){
					holder.lastSync.setTextColor(Color.RED);
					holder.lastSyncPort.setTextColor(Color.RED);
				}else{

					
					holder.lastSync.setTextColor(Color.parseColor("#04B404"));
					holder.lastSyncPort.setTextColor(Color.parseColor("#04B404"));
				}
				Log.i("Check in synced", holder.lastSync.getText()
						.toString());
				Log.i("Check in synced holder.lastSyncPort", holder.lastSyncPort.getText()
				.toString());

			holder.buttonPersonList.setOnClickListener(new View.OnClickListener() {

				// Captures this bind's position; the listener is replaced when the row is rebound,
				// so the index stays current.
				int pos = position;

				@Override
				public void onClick(View v) {
					mainClass.eventListAnimation = false;
					Intent personIntent = new Intent(context, PersonListActivity.class);
					personIntent.putExtra("eventid",
							eventList.get(pos).getEventID());
					personIntent.putExtra("auto-register", false);
					// Marks this event in both trace maps with -1 before leaving for the person
					// list.
					MainClass.eventTrace.put(eventList.get(pos).getEventID(),
							(long) -1);
					MainClass.eventIDTrace.put(eventList.get(pos).getEventID(),(long) -1);
					startActivity(personIntent);
					// Finishes the list activity through its static reference and then sets the
					// slide transition.
					EventListActivity.context.finish();
					EventListActivity.context.overridePendingTransition(					R.anim.slide_out_right, R.anim.slide_in_left);

				}
			});
			holder.eventType.setVisibility(eventTypeVisibility);
			// Right portion
			holder.buttonSubevent.setOnClickListener(new View.OnClickListener() {
				int pos = position;

				@Override
				public void onClick(View v) {
					
					// The parent event ID is stored on the application object before the sub-event
					// list opens.
					mainClass.currentParentEventId =eventList.get(pos).getEventID();
					Intent subEvenIntent = new Intent(context,
							SubEventListActivity.class);
					subEvenIntent.putExtra("eventid", eventList.get(pos).getEventID());
					MainClass.eventTrace.put(eventList.get(pos).getEventID(),(long) -1);
					MainClass.eventIDTrace.put(eventList.get(pos).getEventID(),(long) -1);
					mainClass.eventListAnimation = false;
					startActivity(subEvenIntent);
					getActivity().finish();
					EventListActivity.context.overridePendingTransition(
							R.anim.slide_out_right, R.anim.slide_in_left);
				}
			});

			// Middle portion
			holder.buttonDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			
			holder.checkinSync.setOnClickListener(new View.OnClickListener() {

				// Fixes the holder of this row at bind time, so a later press updates the right
				// row even though the adapter's holder field has moved on.
				final EventHolder holdr = EventListAdapter.this.holder;
				@Override
				public void onClick(View v) {
					// With no network, it shows a toast and returns, and the overlay never
					// appears.
					if(!mainClass.isNetworkAvailable())
					{
						mainClass.setLongToast("No network connection.");
						return;
					}else{
					chekinHolder = holdr;
					syncLoadinLayout = (RelativeLayout) getActivity().findViewById(R.id.layout_checkin_progres);
					syncLoadinLayout.setVisibility(View.VISIBLE);
					layoutCheckinSync = (RelativeLayout) getActivity().findViewById(R.id.layout_checkin_progres_icon);
					loadingImage = (ImageView) getActivity().findViewById(R.id.imageview_checkin_progres_arrow);
					animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);			
					animRotate.setFillAfter(true);
					loadingImage.setAnimation(animRotate);
					animRotate.start();
					
					// The handler is installed before the sync starts, so a result from the sync
					// layer can reach it.
					initializeChekinSyncHandler();
					CheckInBLL checkInBLL = new CheckInBLL(context);
					// Stored before the sync call, so the delayed handler runnable can read this
					// row's new sync text.
					chekinEventId = event.getEventID();
					checkInBLL.checkingUnsyncedCheckInData(event.getEventID());
					}
				}
			});
			
			holder.reSync.setOnClickListener(new View.OnClickListener() {
				int pos = position;
				final EventHolder holdr = EventListAdapter.this.holder;
				@Override
				public void onClick(View v) {
					if(!mainClass.isNetworkAvailable())
					{
						mainClass.setLongToast("No network connection.");
						return;
					}else{
					eventSyncholder = holdr ;
					syncLoadinLayout = (RelativeLayout) getActivity().findViewById(R.id.layout_checkin_progres);
					syncLoadinLayout.setVisibility(View.VISIBLE);
					layoutCheckinSync = (RelativeLayout) getActivity().findViewById(R.id.layout_checkin_progres_icon);
					
			        // Places the progress icon horizontally at half the display width, with its
			        // top 25 px above the pressed button. For example, a button whose screen top
			        // is 600 gives a top margin of 575.
			        int[] coords = new int[2];
			        v.getLocationOnScreen(coords);
			         
			        int absoluteTop = coords[1];
			        int absoluteLeft = coords[0];
			        v.getLocationOnScreen(coords);
		            RelativeLayout.LayoutParams layPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            layPar.leftMargin = getActivity().getWindowManager().getDefaultDisplay().getWidth()/2;
		            layPar.topMargin = absoluteTop-25;
		            layoutCheckinSync.setLayoutParams(layPar);
					
 					loadingImage = (ImageView) getActivity().findViewById(R.id.imageview_checkin_progres_arrow);
					animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);			
					animRotate.setFillAfter(true);
					loadingImage.setAnimation(animRotate);
					animRotate.start();
					
					initializeReSyncHandler();
					// Re-syncs the sub-events of the event at this bind's position.
					new EventsSyncBLL(context).reSyncSubEvents(eventList.get(position));
					}
				}
			});
			
			// The count comes from the event business layer's getCheckInCount, which is separate
			// from the getCheckInCountNew value used in the sync label.
			String checkInCount = mainClass.getEventBll(context)
					.getCheckInCount(event.getEventID());
			holder.checkinCount.setText(checkInCount);
			holder.eventName.setText(Html.fromHtml(event.getEventName()),
					TextView.BufferType.SPANNABLE);
			String tempString;
			// The start date text is split at "T": the part before it is shown as the date and the
			// part after it as the time. A value with no "T" throws ArrayIndexOutOfBoundsException
			// when the time part is read.
			tempString = event.getEventStartDate().split("T")[0];
			holder.startDate.setText(tempString);
			tempString = event.getEventStartDate().split("T")[1];
			holder.startTime.setText(tempString);
			// for subevent disable button
			if (event.isSessionCheckedRequired() == false) {
				holder.buttonSubevent.setEnabled(false);
				holder.buttonSubevent.setImageResource( R.drawable.image_subeventsgrey);
			} else{
				holder.buttonSubevent.setEnabled(true);
				holder.buttonSubevent.setImageResource( R.drawable.click_eventlist_subevent);
			}

			// The start offset is 400 + (6 − position) × 100 ms, so lower rows start sooner. For
			// example, position 0 waits 1000 ms, position 6 waits 400 ms and position 8 waits 200
			// ms.
			if (!scrolled && mainClass.eventListAnimation) {
				Animation animations = AnimationUtils.loadAnimation(context,
						R.anim.translate);
				animations.setDuration(700);
				animations.setStartOffset(400 + (6 - position) * 100);
				convertView.startAnimation(animations);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the row's tag. deleteEvent and buttonDelete are both found
	 * under the same view ID.
	 */
	class EventHolder {
		TextView eventName;
		TextView startDate;
		TextView startTime;
		TextView switchStatus;
		TextView checkinCount;
		public Button checkinSync;
		ImageButton buttonPersonList;
		ImageButton buttonSubevent;
		ImageButton deleteEvent;
		public ImageButton syncEvent;
		public RelativeLayout eventType;
		public TextView eventTypeName;
		public ImageView buttonDelete;
		public TextView lastSync;
		public TextView lastSyncPort;
		public ImageView syncIcon;
		public ImageView syncIconPort;
		public Button reSync;
	}
	
	/**
	 * Gives one border row per event so its total height matches the event list's scroll range. It
	 * inflates a new row on every call and does not reuse convertView.
	 */
	class BorderList extends BaseAdapter{
		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			convertView = layoutInflater.inflate( R.layout.event_list_row_border, null);
			return convertView;
		}
		
	}
	
	public void scrollListner(){
		listviewEvents.setOnScrollListener( new AbsListView.OnScrollListener() {
			
			@Override 
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any change in scroll state ends the entry animations for all rows bound later.
				scrolled = true;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Works out the event list's scroll distance in pixels, assuming every row is as
				// tall as the first visible one. For example, first visible position 3, row height
				// 120 and top −40 give 40 + 360 = 400, and the border list's content moves by that
				// amount.
				final View item = listviewEvents.getChildAt(0);
				if(item!=null){
					int offset = -item.getTop() + (listviewEvents.getFirstVisiblePosition() * item.getHeight());
					listviewEventBorder.scrollTo(0,offset);
				}
			}
		});
		
		listviewEventBorder.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Replaces any earlier re-sync handler on the application object. A Handler created here binds
	 * to the calling thread's looper, so on a click it runs on the UI thread.
	 */
	public void initializeReSyncHandler() {
 
		mainClass.reSyncHAndler = new Handler() {
			 
            public void handleMessage(Message msg) {
                // the result is not used; the progress view is hidden either way
                msg.obj.equals("success");
                
                	Handler checkHAndler = new Handler();
             		// Five seconds after any message, it stops the rotation and hides the overlay.
             		// It uses whichever animation and overlay the latest sync click stored.
             		checkHAndler.postDelayed(new Runnable() {
         			
         						@Override
         						public void run() {
         				animRotate.cancel();
         				syncLoadinLayout
         						.setVisibility(View.GONE);
         						}
         				}, 5000);
                }            
            
        };               
	}
	/**
	 * Replaces any earlier check-in handler. When a message arrives, it waits five seconds,
	 * rebinds the rows, hides the overlay and writes the new sync text into the pressed row's
	 * label.
	 */
	public void initializeChekinSyncHandler() {
 
		mainClass.checkinSyncHAndler = new Handler() {
			 
            public void handleMessage(Message msg) {
            	Handler checkHAndler = new Handler();
         		checkHAndler.postDelayed(new Runnable() {
     			
     						@Override
     						public void run() {
     							
     							scrolled = true;
     							// Rebinds the rows on screen, each with its own event (a stored
     							// row view may show another position after a scroll), so the
     							// synced row's text and colour refresh. Setting scrolled first
     							// keeps that rebind from replaying the entry animation.
     							eventListAdapter.notifyDataSetChanged();
     				animRotate.cancel();
     				syncLoadinLayout
     						.setVisibility(View.GONE);
     				
     				// Reads the sync text for the event stored when the button was pressed; this
     				// must happen before the ID is reset to -1 below.
     				String lastSynDate = mainClass.getEventBll(context).getLastCheckInSyncedOn(chekinEventId);
     				// Cleared after use; a second row's sync that reports back later finds no
     				// holder, and the rebind above has refreshed its row.
     				if (chekinHolder != null)
     					chekinHolder.lastSync.setText(""+lastSynDate);
     				chekinHolder = null;
     				chekinEventId = -1;
     						}
     				}, 5000);
             
            }                                    
        };               
	}
	
}
