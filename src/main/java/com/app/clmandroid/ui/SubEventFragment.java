/*
 * Shows the child events of the event whose id comes in the launching intent's "eventid" extra, as
 * a list with a second decorative border list kept in step by scroll offset. Each row binds one
 * Events to an EventHolder. A switch on the row, flung or tapped, changes the event's status
 * through the event BLL, and then eventList is reloaded and the adapter notified. Rows also open
 * the person list or a nested sub-event screen, recording the parent in MainClass trace maps. Rows
 * can start a check-in sync or an event re-sync under a rotating progress icon, whose completion
 * handlers live on MainClass. Orientation sets the ems and visibility fields that each row bind
 * reads.
 */
package com.app.clmandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.businesslogiclayer.EventBLL;
import com.app.clmandroid.businesslogiclayer.EventsSyncBLL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;
import java.util.HashMap;

public class SubEventFragment extends Fragment {

	private RelativeLayout layoutAddRemButton;
	private TextView textviewAddRemove;
	private TextView textViewHeaderEventcount;
	private TextView textViewHeader;
	private ListView listviewEvents;
	private ListView listviewEventBorder;
	/**
	 * The application object cast to MainClass; shared state such as eventListAnimation, the trace
	 * maps and the sync handlers is read and written through it.
	 */
	MainClass mainClass;

	/**
	 * Backs both adapters; after each status change, delete or check-in sync it is replaced with a
	 * fresh query result and then the adapter is notified.
	 */
	ArrayList<Events> eventList = new ArrayList<Events>();

	/**
	 * Set by getView to the holder of the row currently being bound; listeners that need a row's
	 * holder copy it into their own field at bind time.
	 */
	public EventHolder holder;
	EventListAdapter adapter;
	Context context;
	/**
	 * Width in ems given to every row's event-name text, 10 in portrait and 25 in landscape.
	 */
	private int ems;
	/**
	 * Visibility of each row's event-type block, GONE in portrait and VISIBLE in landscape.
	 */
	private int eventTypeVisibility;

	public boolean isLandscape;
	private boolean isTablet;
	private ImageButton imageButtonMenu;
	/**
	 * Becomes true on the first scroll-state change and never resets, which stops the entry slide
	 * animation for rows bound afterwards.
	 */
	private boolean scrolled = false;
	protected int scrollY = 1;

	private View rootView;
	private LayoutInflater layoutInflater;

	/**
	 * Holders of the rows whose re-sync or check-in sync was started most recently.
	 */
	private EventHolder eventSyncholder;
	private EventHolder chekinHolder;
	private RelativeLayout layoutCheckinSync;
	private RelativeLayout syncLoadinLayout;
	private ImageView loadingImage;
	/**
	 * One animation field serves both sync actions, so the delayed hide in either handler cancels
	 * whichever spin started last.
	 */
	private Animation animRotate;
	
	private long eventID;
	private long chekinEventId;
	
	private HashMap<Integer, Integer> listViewItemHeights = new HashMap<Integer, Integer>();


@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();

		mainClass = ((MainClass) getActivity().getApplicationContext());

		rootView = inflater.inflate(R.layout.fragmet_sub_eventlist, container,
				false);

		isTablet = getResources().getBoolean(R.bool.isTablet);

		layoutAddRemButton = (RelativeLayout) rootView
				.findViewById(R.id.button_event_header_addremovebutton);
		textviewAddRemove = (TextView) rootView
				.findViewById(R.id.textview_event_header_addremove);
		textViewHeaderEventcount = (TextView) rootView
				.findViewById(R.id.textview_event_heading_count);
		textViewHeader = (TextView) rootView
				.findViewById(R.id.textview_event_heading);
		// Falls back to -1 when the intent carries no "eventid" extra.
		eventID = getActivity().getIntent().getLongExtra("eventid", -1);
		Log.v("subEvent", String.valueOf(eventID));

		// The list is loaded once here, so the count shown in the header reflects this load only.
		eventList = mainClass.getSubEventBll(getActivity()
				.getApplicationContext()).getSubEventList(eventID);

		// Tablets show the name and count in separate views, while phones merge them into one
		// header, for example a bold name followed by "(3 events)" when the list has three
		// entries.
		if (getResources().getBoolean(R.bool.isTablet)) {
			textViewHeader.setText(mainClass.getEventBll(context)
					.getEventDetail(eventID).getEventName().trim());
			textViewHeaderEventcount.setText(eventList.size()
					+ " Events Listed");
		} else {
			textViewHeader.setTypeface(null, Typeface.NORMAL);
			textViewHeaderEventcount.setVisibility(View.INVISIBLE);
			String completeString = "<b>" + mainClass.getEventBll(context).getEventDetail(eventID).getEventName().trim() + "</b> ("
					+ eventList.size() + " events" + ")";
			textViewHeader.setText(Html.fromHtml(completeString),
					BufferType.SPANNABLE);
		}

		listviewEvents = (ListView) rootView
				.findViewById(R.id.listview_event_list);
		layoutInflater = inflater;
		adapter = new EventListAdapter();
		listviewEventBorder = (ListView) rootView
				.findViewById(R.id.listview_event_list_border);
		// Both adapters take their count from eventList, so the border list has one border row per
		// event.
		listviewEvents.setAdapter(adapter);
		listviewEventBorder.setAdapter(new BorderList());

		scrollListner();
		// Called by hand so the orientation fields are set before any row is bound; it must come
		// after the header views are found, because it changes them.
		onConfigurationChanged(getActivity().getResources()
				.getConfiguration());



		imageButtonMenu = (ImageButton) rootView
				.findViewById(R.id.imagebutton_event_heading_menu);
		imageButtonMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SubEventListActivity.showMenu();

			}
		});

		// Leaves for SynchActivity, finishing this screen with a slide transition and emptying
		// both trace maps of the navigation path.
		layoutAddRemButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), SynchActivity.class);
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.slide_out_right, R.anim.slide_in_left);
				MainClass.eventTrace.clear();
				mainClass.eventIDTrace.clear();

			}
		});
		return rootView;
	}

	/**
	 * Any orientation other than portrait or landscape leaves every field and view unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			eventTypeVisibility = View.GONE;
			textviewAddRemove.setVisibility(View.GONE);
			layoutAddRemButton.setBackgroundResource(R.drawable.image_addremove);
			textViewHeader.setEms(11);
			isLandscape = false;
			ems = 10;
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			eventTypeVisibility = View.VISIBLE;
			textviewAddRemove.setVisibility(View.VISIBLE);
			layoutAddRemButton.setBackgroundResource(R.drawable.image_addremovebg);
			ems = 25;
			textViewHeader.setEms(20);
			isLandscape = true;
		}
	}

	/**
	 * Links the border list to the event list's scrolling; the border list's own listener does
	 * nothing.
	 */
	public void scrollListner() {
		listviewEvents.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change, including going idle, counts as scrolled.
				scrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keep the border list aligned with the event list's scroll offset
				View firstVisibleItemView = listviewEvents.getChildAt(0);
				if (firstVisibleItemView != null) {
					// Treats every row as being as tall as the first visible one: for example,
					// position 3, height 120 and top -40 give 40 + 360 = 400, and the border list
					// scrolls to 400 px.
					int scrollY = -firstVisibleItemView.getTop()
							+ (listviewEvents.getFirstVisiblePosition() * firstVisibleItemView
							.getHeight());
					listviewEventBorder.scrollTo(0, scrollY);
				}

			}
		});

		listviewEventBorder.setOnScrollListener(new OnScrollListener() {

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
	 * Handles flings and taps on one row's switch; both paths redraw the switch at once, save the
	 * status with changeEventStatus, reload eventList and notify the adapter.
	 */
	class MyGestureDetector extends SimpleOnGestureListener implements
			OnClickListener {

		EventHolder holder;
		Events event;

		public MyGestureDetector(EventHolder holders, Events event) {
			this.holder = holders;
			this.event = event;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// Clearing the flag stops the rows from sliding in again when the notified adapter
				// rebinds them.
				mainClass.eventListAnimation = false;
				// A fling that moves more than 40 px vertically is ignored, so list scrolling does
				// not toggle the switch.
				float verticalTravel = e1.getY() - e2.getY();

				// A fling from y 300 to y 250 travels 50 px vertically, which is over 40, so it is
				// ignored.
				if (Math.abs(verticalTravel) > 40) {
					return false;
				} else if (e1.getX() - e2.getX() > 0) {

					// A leftward fling, where the start x is greater than the end x, opens the
					// event (status 1); a rightward one closes it (status 2).
					setSwitch(holder, 1);
					mainClass.getEventBll(context).changeEventStatus(
							event.getEventID(), 1);
					
					eventList = mainClass.getSubEventBll(
							getActivity().getApplicationContext())
							.getSubEventList(eventID);
					adapter.notifyDataSetChanged();
				} else if (e2.getX() - e1.getX() > 0) {
					setSwitch(holder, 2);
					mainClass.getEventBll(context).changeEventStatus(
							event.getEventID(), 2);
					eventList = mainClass.getSubEventBll(
							getActivity().getApplicationContext())
							.getSubEventList(eventID);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {

			}
			// Returning false leaves the touch unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}

		@Override
		public void onClick(View v) {
			mainClass.eventListAnimation = false;
			// The tap decides from the label: "Open" becomes closed (2), and any other label,
			// "Closed" or "Not open", becomes open (1).
			if (holder.switchStatus.getText().toString()
					.equalsIgnoreCase("Open")) {
				setSwitch(holder, 2);
				mainClass.getEventBll(context).changeEventStatus(
						event.getEventID(), 2);
				eventList = mainClass.getSubEventBll(
						getActivity().getApplicationContext())
						.getSubEventList(eventID);
				adapter.notifyDataSetChanged();
			} else {
				setSwitch(holder, 1);
				mainClass.getEventBll(context).changeEventStatus(
						event.getEventID(), 1);
				eventList = mainClass.getSubEventBll(
						getActivity().getApplicationContext())
						.getSubEventList(eventID);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Rows read eventList by position themselves, so getItem returning null and every id being 0
	 * do not affect binding.
	 */
	class EventListAdapter extends BaseAdapter {

		int pos;

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {

			// The fresh holder is kept only for newly inflated rows; a recycled row takes back the
			// holder saved in its tag.
			holder = new EventHolder();

			if (view == null) {
				view = layoutInflater.inflate(R.layout.event_list_row, null);

				holder.eventType = (RelativeLayout) view
						.findViewById(R.id.layout_eventrow_type);

				holder.switchBg = (ImageView) view
						.findViewById(R.id.imageview_eventrow_switchbg);
				holder.switchButton = (ImageButton) view
						.findViewById(R.id.imagebutton_eventrow_switchbutton);

				holder.buttonPersonList = (ImageView) view
						.findViewById(R.id.imageview_eventrow_person_button);
				holder.buttonSubevent = (ImageView) view
						.findViewById(R.id.imageview_eventrow_subevent_button);
				holder.buttonDelete = (ImageView) view
						.findViewById(R.id.imagebutton_eventrow_delete);

				holder.switchStatus = (TextView) view
						.findViewById(R.id.textview_eventrow_switchtext);
				holder.eventName = (TextView) view
						.findViewById(R.id.textview_eventrow_event_name);
				holder.startDate = (TextView) view
						.findViewById(R.id.textview_event_row_footer_date);
				holder.startTime = (TextView) view
						.findViewById(R.id.textview_event_row_footer_time);

				holder.checkinCount = (TextView) view
						.findViewById(R.id.textview_eventrow_person_count_human);
				
				holder.checkinSync = (Button) view
						.findViewById(R.id.button_eventrow_synccheckin);
				holder.reSync = (Button) view
						.findViewById(R.id.button_eventrow_syncevents);
				
				holder.lastSync = (TextView) view
						.findViewById(R.id.textview_eventrow_sync_time_landcsape);
				holder.lastSyncPort = (TextView) view
						.findViewById(R.id.textview_eventrow_sync_time_port);
				
				holder.syncIcon = (ImageView) view
						.findViewById(R.id.imageview_event_row_footer_sync_landcsape);
				holder.syncIconPort = (ImageView) view
						.findViewById(R.id.imageview_event_row_footer_sync_port);
			} else {
				holder = (EventHolder) view.getTag();
			}

			final Events event = eventList.get(position);

			// Applied on every bind so that recycled rows pick up the current orientation values.
			holder.eventName.setEms(ems);
			holder.eventType.setVisibility(eventTypeVisibility);

			// Only a tablet in landscape uses the landscape sync label; phones always use the
			// portrait one.
			if (isLandscape && isTablet) {
				// The label is the last-sync text with the unsynced check-in count string
				// appended.
				String unsyncedCheckIn = mainClass.getSubEventBll(context)
						.getCheckInCountNew(event.getEventID());
				holder.lastSync.setText(mainClass.getEventBll(context)
						.getLastCheckInSyncedOn(event.getEventID())
						+ unsyncedCheckIn);
				holder.syncIcon.setVisibility(View.VISIBLE);
				holder.lastSyncPort.setVisibility(View.GONE);
				holder.syncIconPort.setVisibility(View.GONE);

			} else {
				String unsyncedCheckIn = mainClass.getSubEventBll(context)
						.getCheckInCountNew(event.getEventID());
				holder.lastSyncPort.setText(mainClass.getEventBll(context)
						.getLastCheckInSyncedOn(event.getEventID())
						+ unsyncedCheckIn);
				holder.syncIconPort.setVisibility(View.VISIBLE);
				holder.lastSync.setVisibility(View.GONE);
				holder.syncIcon.setVisibility(View.GONE);
			}

			// The label turns red only when the last-sync text is exactly "Check-in not Synced",
			// ignoring case; any other text turns it green.
			if (mainClass.getEventBll(context)
					.getLastCheckInSyncedOn(event.getEventID())
					.equalsIgnoreCase("Check-in not Synced")) {
				holder.lastSync.setTextColor(Color.RED);
				holder.lastSyncPort.setTextColor(Color.RED);
			} else {
				holder.lastSync.setTextColor(Color.parseColor("#04B404"));
				holder.lastSyncPort.setTextColor(Color.parseColor("#04B404"));
			}

			// The position is saved, but eventList is read when the click happens, so the index
			// refers to whatever list is current then.
			holder.buttonPersonList.setOnClickListener(new OnClickListener() {
				int pos = position;

				@Override
				public void onClick(View v) {
					mainClass.eventListAnimation = false;
					Intent intent = new Intent(context, PersonListActivity.class);
					intent.putExtra("eventid", eventList.get(pos).getEventID());
					Log.d("subevent", String.valueOf(eventList.get(pos).getEventID()));
					intent.putExtra("auto-register",  true);
					intent.putExtra("parentid", eventID);
					// Maps the child id to this parent id in both trace maps before the next
					// screen starts.
					MainClass.eventTrace.put(eventList.get(pos).getEventID(), eventID);
					mainClass.eventIDTrace.put(eventList.get(pos).getEventID(), eventID);
					startActivity(intent);
					getActivity().overridePendingTransition(
								R.anim.slide_out_right, R.anim.slide_in_left);
					// The current screen is finished through SubEventListActivity's static context
					// rather than getActivity().
					SubEventListActivity.context.finish();
				}
			});

			holder.buttonSubevent.setOnClickListener(new OnClickListener() {
				int pos = position;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SubEventListActivity.class);
					intent.putExtra("eventid", eventList.get(pos).getEventID());
					Log.d("subevent", String.valueOf(eventList.get(pos).getEventID()));
					mainClass.eventListAnimation = false;
					mainClass.eventTrace.put(eventList.get(pos).getEventID(),
							eventID);
					mainClass.eventIDTrace.put(eventList.get(pos).getEventID(),
							eventID);
					startActivity(intent);
					SubEventListActivity.context.overridePendingTransition(
							R.anim.slide_out_right, R.anim.slide_in_left);
					SubEventListActivity.context.finish();
				}
			});

			holder.checkinSync.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					new CheckInBLL(context)
							.checkingUnsyncedCheckInData(event.getEventID());

				}
			});
			String checkInCount = mainClass.getSubEventBll(context).getCheckInCount(event.getEventID());
			holder.checkinCount.setText(checkInCount);
			holder.eventName.setText(Html.fromHtml(event.getEventName()),
					BufferType.SPANNABLE);
			// The start value is split at "T" into a date part and a time part; a value with no
			// "T" makes index 1 out of range and getView throws.
			holder.startDate.setText(event.getEventStartDate().split("T")[0]);
			holder.startTime.setText(event.getEventStartDate().split("T")[1]);

			// The stored status picks the switch look: 1 open, 2 closed, 0 not open.
			setSwitch(holder, event.getEventStatus());	
			
			// Runs after setSwitch, so the subevent image set here replaces the one setSwitch
			// chose.
			if (!event.isSessionCheckedRequired()) {
				holder.buttonSubevent.setEnabled(false);
				holder.buttonSubevent.setImageResource(R.drawable.image_subeventsgrey);
			} else {
				holder.buttonSubevent.setEnabled(true);
				holder.buttonSubevent.setImageResource(R.drawable.image_subeventsbutton);
			}
			
			holder.buttonDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// After deleting, the list is reloaded so the row disappears on notify.
					new EventBLL(context).deleteEventsFromDB(event);
					eventList = mainClass.getSubEventBll(
							getActivity().getApplicationContext())
							.getSubEventList(eventID);
					adapter.notifyDataSetChanged();
				}
			});

			holder.checkinSync.setOnClickListener(new OnClickListener() {
				int pos = position;
				EventHolder holdr = holder;

				@Override
				public void onClick(View view) {

					// The check-in sync listener set here is the one the button keeps, since it is
					// set after the one above.
					chekinHolder = holdr;

					syncLoadinLayout = (RelativeLayout) getActivity()
							.findViewById(R.id.layout_checkin_progres);
					syncLoadinLayout.setVisibility(View.VISIBLE);

					layoutCheckinSync = (RelativeLayout) getActivity()
							.findViewById(R.id.layout_checkin_progres_icon);
					// Screen coordinates become margins in the overlay layout: a button at (600,
					// 340) gives a left margin of 600 and a top margin of 340.
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					int top = location[1];
					int left = location[0];
					view.getLocationOnScreen(location);

					// Place the progress icon over the tapped button
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = left;
					layoutParams.topMargin = top;
					layoutCheckinSync.setLayoutParams(layoutParams);

					loadingImage = (ImageView) getActivity().findViewById(
							R.id.imageview_checkin_progres_arrow);
					animRotate = AnimationUtils.loadAnimation(context,
							R.anim.rotate);
					animRotate.setFillAfter(true);
					loadingImage.setAnimation(animRotate);
					animRotate.start();

					// The completion handler is installed on MainClass before the sync call is
					// made.
					initializeChekinSyncHandler();
					chekinEventId = event.getEventID();

					new CheckInBLL(context).checkingUnsyncedCheckInData(event
							.getEventID());
				}

			});

			holder.reSync.setOnClickListener(new OnClickListener() {
				int pos = position;
				EventHolder holdr = holder;

				@Override
				public void onClick(View view) {
					
					// With no network, only a toast is shown and no overlay appears.
					if(!mainClass.isNetworkAvailable()) {
						mainClass.setLongToast("No network connection.");
					}
					else {

					eventSyncholder = holdr;

					syncLoadinLayout = (RelativeLayout) getActivity()
							.findViewById(R.id.layout_checkin_progres);
					syncLoadinLayout.setVisibility(View.VISIBLE);

					layoutCheckinSync = (RelativeLayout) getActivity()
							.findViewById(R.id.layout_checkin_progres_icon);
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					int top = location[1];
					int left = location[0];
					view.getLocationOnScreen(location);

					// Place the progress icon over the tapped button
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = left;
					// Raised 10 px compared with the check-in icon: a button top of 340 gives a
					// margin of 330.
					layoutParams.topMargin = top - 10;
					layoutCheckinSync.setLayoutParams(layoutParams);

					loadingImage = (ImageView) getActivity().findViewById(
							R.id.imageview_checkin_progres_arrow);
					animRotate = AnimationUtils.loadAnimation(context,
							R.anim.rotate);
					animRotate.setFillAfter(true);
					loadingImage.setAnimation(animRotate);
					animRotate.start();

					initializeReSyncHandler();

					// Uses the bound position against the list current at click time.
					new EventsSyncBLL(context).reSyncSubEvents(eventList
							.get(position));
					}

				}

			});

			// Touches on the switch go to a gesture detector for flings, and a separate
			// MyGestureDetector acts as its click listener for taps.
			final GestureDetector gestureDetector = new GestureDetector(
					new MyGestureDetector(holder, event));
			View.OnTouchListener gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			holder.switchButton.setOnTouchListener(gestureListener);

			holder.switchButton.setOnClickListener(new MyGestureDetector(holder,
					event));

			// Rows slide in from -1200 px over 1000 ms with a delay of (6 - position) * 100 + 400
			// ms: position 0 waits 1000 ms and position 6 waits 400, so lower rows move first;
			// position 11 gives -100.
			if (!scrolled && mainClass.eventListAnimation) {
				TranslateAnimation animation = new TranslateAnimation(-1200, 0, 0,
						0);
				animation.setDuration(1000);
				animation.setStartOffset((6 - position) * 100 + 400);
				view.startAnimation(animation);
			}

			// Saves the holder so a recycled view can get it back.
			view.setTag(holder);
			return view;
		}

		/**
		 * Whatever the message, the handler reloads and notifies the list, then hides the overlay
		 * after 5 seconds.
		 */
		public void initializeChekinSyncHandler() {

			mainClass.checkinSyncHAndler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// This empties the old list object before eventList is pointed at the new
					// query result.
					eventList.clear();
					eventList = mainClass.getSubEventBll(context)
							.getSubEventList(eventID);
					adapter.notifyDataSetChanged();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// animRotate and syncLoadinLayout are fragment fields, so this hides
							// whichever sync started last.
							animRotate.cancel();
							syncLoadinLayout.setVisibility(View.GONE);
						}
					}, 5000);

				}
			};

		}
	}
	
	/**
	 * Whatever message arrives, the overlay is hidden 5 seconds later; this handler does not
	 * reload the list.
	 */
	public void initializeReSyncHandler() {

		mainClass.reSyncHAndler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.obj.equals("success")) {

				} else {

				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						animRotate.cancel();
						syncLoadinLayout.setVisibility(View.GONE);
					}
				}, 5000);

			}
		};
	}
	
	
	/**
	 * Status 1 draws the open look; any other value draws the grey look, with a label only for 2
	 * and 0, so other values keep the label already there.
	 */
	public void setSwitch(EventHolder holder, int switchStatus) {

		if (switchStatus == 1) {
			holder.buttonPersonList.setImageResource(R.drawable.image_personbutton);
			holder.buttonSubevent.setImageResource(R.drawable.image_subeventsbutton);
			holder.buttonPersonList.setClickable(true);
			holder.buttonSubevent.setClickable(true);
			holder.switchBg.setImageResource(R.drawable.image_switchbg);
			android.widget.RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) holder.switchButton
					.getLayoutParams();
			// addRule replaces the anchor for each rule it names, so moving between states only
			// reassigns where the button aligns, for example right to the background when open and
			// left when closed.
			switchParams.addRule(RelativeLayout.ALIGN_RIGHT,
					holder.switchBg.getId());
			switchParams.addRule(RelativeLayout.ALIGN_LEFT,
					holder.switchButton.getId());
			holder.switchButton.setLayoutParams(switchParams);
			holder.switchStatus.setText("Open");
			
			android.widget.RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) holder.switchStatus.getLayoutParams();
			textParam.addRule(RelativeLayout.ALIGN_LEFT, holder.switchBg.getId());
			textParam.addRule(RelativeLayout.ALIGN_RIGHT, holder.switchStatus.getId());
			holder.switchStatus.setLayoutParams(textParam);
			

		} else {
			if(switchStatus == 2) {
				holder.switchStatus.setText("Closed");
			}
			else if(switchStatus == 0) {
				holder.switchStatus.setText("Not open");
			}
			holder.buttonPersonList
					.setImageResource(R.drawable.image_personbuttongrey);
			holder.buttonSubevent.setImageResource(R.drawable.image_subeventsgrey);
			holder.buttonPersonList.setClickable(false);
			holder.buttonSubevent.setClickable(false);
			holder.switchBg.setImageResource(R.drawable.image_switchbggrey);
			android.widget.RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) holder.switchButton
					.getLayoutParams();
			switchParams.addRule(RelativeLayout.ALIGN_LEFT,
					holder.switchBg.getId());
			switchParams.addRule(RelativeLayout.ALIGN_RIGHT,
					holder.switchButton.getId());
			holder.switchButton.setLayoutParams(switchParams);
			
			android.widget.RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) holder.switchStatus.getLayoutParams();
			textParam.addRule(RelativeLayout.ALIGN_RIGHT, holder.switchBg.getId());
			textParam.addRule(RelativeLayout.ALIGN_LEFT, holder.switchStatus.getId());
			holder.switchStatus.setLayoutParams(textParam);
		}

	}

	/**
	 * Caches the views of one inflated row so a rebind does not look them up again.
	 */
	class EventHolder {
		
		TextView eventName;
		public RelativeLayout eventType;
		TextView startDate;
		TextView startTime;
		public TextView lastSync;
		public TextView lastSyncPort;
		TextView checkinCount;
		public ImageView syncIconPort;
		public ImageView syncIcon;
		public Button checkinSync;
		public Button reSync;
		public ImageView buttonDelete;
		ImageButton switchButton;
		ImageView buttonPersonList;
		ImageView buttonSubevent;
		ImageView switchBg;
		TextView switchStatus;
	}

	/**
	 * Gives one border row per event, inflating a new view on each call; it is moved only by
	 * scrollTo from the event list's listener.
	 */
	class BorderList extends BaseAdapter {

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
		public View getView(int position, View view, ViewGroup arg2) {
		 return layoutInflater.inflate(
					R.layout.event_list_row_border, null);
			}
	
		}
}
