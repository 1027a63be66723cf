/*
 * Lists the events returned from a server for a chosen date, lets the user tick rows, and uploads
 * the ticked events while showing per-row progress. onCreateView wires the views and an
 * EventsSyncBLL, resetList(date) starts a load, and the load handler installs the returned list
 * and sizes the tickStatus and syncStatus arrays to it. Ticking a row records the event in
 * checkedEventList, keyed by its ID. The sync button rebuilds the list from that map, turns on
 * sync mode through the static isSyncButtonPressed flag, and syncEventDetails then marks each row
 * as synced or failed when the server reports its position. Rows read tickStatus or syncStatus by
 * position, so a list must be loaded before rows are drawn.
 */
package com.app.clmandroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.EventsSyncBLL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncEventFragment extends Fragment implements View.OnClickListener {

    /**
     * The list currently shown; it is replaced rather than mutated when a load completes or a sync
     * starts, so older adapters can hold a stale reference.
     */
    private ArrayList<Events> eventList = null;
    private EventsSyncBLL eventsSyncBLL = null;
    private SyncEvents syncEventsAdapter = null;
    private LayoutInflater inflater;
    /**
     * Width in ems for the event name and visibility of the event type block, both set by
     * onConfigurationChanged and applied on every getView call.
     */
    private int ems;
    private int eventTypeVisibility;
    private Animation loadingAnim;
    private ImageView imaageViewLoadingList;
    private TextView textviewErrorMsg;
    private ImageView imageViewArrowSelect;
    private ImageView imageViewArrowProgress;
    private ImageView imageViewArrowFinish;
    /**
     * Date string sent with each event request; the load handler sets it back to "null" after
     * every response.
     */
    protected String date = "null";
    private Button buttonGetDate;
    /**
     * Per-position flags, 1 for ticked and 0 for unticked, created with the list's length when a
     * load completes and null before that.
     */
    private int[] tickStatus;
    /**
     * Per-position sync state: 0 pending (spinner), 1 synced, 2 failed; rebuilt for the ticked
     * subset when sync starts.
     */
    private int[] syncStatus;
    private int completedEventposition;
    private View rootView;
    /**
     * Static, so the state outlives this fragment instance and is shared with anything that reads
     * it through the class.
     */
    public static boolean isSynching = false;
    static boolean isSyncButtonPressed = false;
    static boolean isLoading = false;
	private ViewGroup viewGroupParent;
	private Animation animRotate;
	private ListView listviewEventSync;
	private SyncEvents syncAdapter;
	private Context context = null;
	private MainClass mainClass = null;
    /**
     * Row views captured by position while in sync mode, so a server callback can redraw the exact
     * row that finished.
     */
    HashMap<Integer, View> viewhash = new HashMap<Integer, View>();
    Button buttonSync = null;
	/**
	 * Events ticked for upload, keyed by event ID as a string, so ticking the same ID twice keeps
	 * one entry.
	 */
	private HashMap<String, Events> checkedEventList = new HashMap<String, Events>();
	private RelativeLayout layoutDatePicker;
	protected DatePicker datePicker_;
	private Button buttonGetDatePicker;
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();

		mainClass = ((MainClass) getActivity().getApplicationContext());
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_syncevents, container,
                false);

        imageViewArrowProgress = (ImageView) rootView.findViewById(R.id.imagebutton_eventsync_progress_arrow);
		imageViewArrowFinish = (ImageView) rootView.findViewById(R.id.imagebutton_eventsync_finish_arrow);
		imageViewArrowSelect = (ImageView) rootView.findViewById(R.id.imagebutton_eventsync_select_arrow);
		textviewErrorMsg = (TextView) rootView.findViewById(R.id.textview_syncevents_list_message);
		buttonGetDate = (Button) rootView.findViewById(R.id.button_event_synch_date);
		buttonGetDate.setOnClickListener(this);
		textviewErrorMsg.setVisibility(View.INVISIBLE);
		imaageViewLoadingList = (ImageView) rootView.findViewById(R.id.imageview_syncevents_list_loading);
		loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
		imaageViewLoadingList.setVisibility(View.VISIBLE);
		imaageViewLoadingList.startAnimation(loadingAnim);
    	eventsSyncBLL = new EventsSyncBLL(context);
		listviewEventSync = (ListView) rootView.findViewById(R.id.listView_syncevents_list);

		buttonSync = (Button) rootView.findViewById(R.id.button_event_synch);
		eventList = new ArrayList<Events>();
		buttonSync.setOnClickListener(this);
		// The adapter is created here but attached only when sync starts; until then the list
		// shows whatever adapter a load installs.
		syncAdapter = new SyncEvents(eventList);
		// Applies the current orientation once so ems and eventTypeVisibility hold values before
		// any row is drawn.
		onConfigurationChanged(getActivity().getResources().getConfiguration());
        return rootView;

    }

	/**
	 * Clears the shown list and the ticked selection, restarts the spinner, and requests events
	 * for the given date. The adapter set at the end wraps the cleared list, so the list stays
	 * empty until the load handler swaps in a new adapter.
	 */
	public void resetList(String date) {
		this.date = date;
		eventList.clear();
		checkedEventList.clear();
		imaageViewLoadingList.startAnimation(loadingAnim);
		isLoading = true;
		gettingEventListFromServer();
		textviewErrorMsg.setVisibility(View.INVISIBLE);
		listviewEventSync.setAdapter(new SyncEvents(eventList));
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Portrait hides the event type block and narrows the name to 10 ems, landscape shows it
        // at 20 ems.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ems = 10;
            eventTypeVisibility = View.GONE;
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            ems = 20;
            eventTypeVisibility = View.VISIBLE;
        }
    }

	/**
	 * Updates the tick icon, tickStatus and checkedEventList together so the three stay
	 * consistent. For example, isTick 1 at position 3 for event ID 42 sets tickStatus[3] to 1 and
	 * puts key "42"; any other isTick value removes "42" and stores 0.
	 */
	public void setCheckInEventList(View view, int isTick,int position, Events event) {
 
		if (isTick == 1) {
			((ImageButton)view).setImageResource(R.drawable.image_tobesynched);
			tickStatus[position] = 1;
			checkedEventList.put(event.getEventID()+"",event);

		} else {
			((ImageButton)view).setImageResource(R.drawable.image_notsynched);
			checkedEventList.remove(event.getEventID()+"");
			tickStatus[position] = 0;

		}
	}

    /**
     * Zeroes the first size entries; size must not exceed the array length or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void initializeTickStatus(int size) {
		for (int i = 0; i < size; i++) {
			tickStatus[i] = 0;
		}

	}

	public void initializeSyncStatus(int size) {
		for (int i = 0; i < size; i++) {
			syncStatus[i] = 0;
		}
	}

	/**
	 * Sends the request with the current date and the logged-in user's permission type and chapter
	 * ID; the handler below receives the reply on the thread that created it.
	 */
	public void gettingEventListFromServer() {
		@SuppressLint("HandlerLeak") Handler handler = new Handler(){
			public void handleMessage(Message msg)
			{
	            date = "null";
	        	Handler handler = new Handler();

	        	handler.postDelayed(new Runnable(){
					public void run()
					{
					}
				}, 3000);
	            imaageViewLoadingList.clearAnimation();
	            isLoading = false;
	            imaageViewLoadingList.setVisibility(View.INVISIBLE);
	            // Compares msg.obj by reference with the literal "2"; any other object is cast to
	            // the event list, and only that identical literal shows the failure text.
	            if(msg.obj !="2")
	            {
	            	eventList.clear();
	            	eventList = (ArrayList<Events>) msg.obj;
	            	isSyncButtonPressed = false;
	    			// Arrays are sized to the new list before its adapter is attached, because
	    			// getView indexes tickStatus by position as soon as rows render.
	    			tickStatus = new int[eventList.size()];
	    			syncStatus = new int[eventList.size()];
	    			initializeSyncStatus(eventList.size());
	    			initializeTickStatus(eventList.size());
	            	syncEventsAdapter = new SyncEvents(eventList);
	            	listviewEventSync.setAdapter(syncEventsAdapter) ;
	            	if(eventList.size()==0)
	            	{
	            		textviewErrorMsg.setVisibility(View.VISIBLE);
	            		textviewErrorMsg.setText("No Events");
	            	}
	            }
	            else
	            {
	            	textviewErrorMsg.setVisibility(View.VISIBLE);
	        		textviewErrorMsg.setText("Failed to Sync.");
	            }
			}
		};
		eventsSyncBLL.getEventsFromServer(handler,date,mainClass.loginUser.getPermissionType(),mainClass.loginUser.getChapterID());
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder
	{
		RelativeLayout eventType;
		TextView eventname;
		public TextView eventTypeName;
		TextView date;
		TextView time;
		ImageButton check;
		ImageView animationView;
		TextView lastSynched;
	}

	/**
	 * Draws rows from the list passed in, not from the fragment's field, so each adapter keeps the
	 * list it was built with. getItem and getItemId return fixed values, so only getCount and
	 * getView carry data.
	 */
	class SyncEvents extends BaseAdapter{
		ArrayList<Events> eventList;
		public SyncEvents(ArrayList<Events> eventList) {
			this.eventList = eventList;
		}


		public int getCount() {
			return eventList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View Oldview, final ViewGroup parent)
		{
			// Remembered so a sync callback can call getView outside the ListView's own layout
			// pass.
			viewGroupParent = parent;
			View view;
            final ViewHolder viewholder;

            if(Oldview == null)
			{
				view = inflater.inflate(R.layout.sycn_events_list_row, null);
				viewholder = new ViewHolder();
				viewholder.eventType = (RelativeLayout) view.findViewById(R.id.layout_synceventrow_type);
				viewholder.eventname = (TextView) view.findViewById(R.id.textview_synceventrow_event_name);
				viewholder.eventTypeName = (TextView) view.findViewById(R.id.textview_synceventrow_typeName);
				viewholder.check = (ImageButton) view.findViewById(R.id.imagebutton_sync_event_row_tick);
				viewholder.date = (TextView) view.findViewById(R.id.textview_synceventrow_footer_date);
				viewholder.time = (TextView) view.findViewById(R.id.textview_synceventrow_footer_time);
				viewholder.animationView = (ImageView)view.findViewById(R.id.imageview_sync_event_row_anim);
				viewholder.eventType=(RelativeLayout)view.findViewById(R.id.layout_synceventrow_type);
                view.setTag(viewholder);
			}
			else
			{
				 view = Oldview;
				 viewholder = (ViewHolder) view.getTag();
			}
            final Events event = this.eventList.get(position);

			System.out.println("------------------"+event.getEventTypeName());

			// Only the first two words are kept and put on separate lines, so "Board Meeting
			// Annual" shows as "Board" over "Meeting"; a one-word name is shown as is.
			if (event.getEventTypeName().split(" ").length > 1) {
            	viewholder.eventTypeName.setText(event.getEventTypeName().split(" ")[0] + "\n" + event.getEventTypeName().split(" ")[1]);

			} else
				viewholder.eventTypeName.setText(event.getEventTypeName());

            viewholder.eventType.setVisibility(eventTypeVisibility);

			// Requires the start date to contain a "T": the part before it fills the date field
			// and the part after it fills the time field.
			viewholder.date.setText(event.getEventStartDate().split("T")[0]);

			viewholder.time.setText(event.getEventStartDate().split("T")[1]);
	        // The spinner starts hidden on every bind because recycled views may still carry a
	        // previous row's alpha.
	        viewholder.animationView.setAlpha(0.0f);
            // In sync mode the tick icon shows sync state from syncStatus; otherwise it shows tick
            // state and can be toggled.
            if (isSyncButtonPressed)
			{
	    		// Stores the bound view so syncEventDetails can pass it back into getView when
	    		// this position's result arrives.
	    		viewhash.put(position, view);
                try {
					 if (syncStatus[position] == 0) {
	                    viewholder.animationView.setAlpha(1.0f);
	                    viewholder.animationView.setVisibility(ImageView.VISIBLE);
	                    viewholder.check.setImageResource(R.drawable.image_tobesynched);
	                    animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
	                    viewholder.animationView.setAnimation(animRotate);
	                    animRotate.start();
	                } else if (syncStatus[position] == 1) {
	                    viewholder.animationView.setAlpha(0.0f);
	                    viewholder.check.setVisibility(ImageButton.VISIBLE);
	                    viewholder.check.setImageResource(R.drawable.image_synched);
	                } else if (syncStatus[position] == 2) {
	                    viewholder.animationView.setAlpha(0.0f);
	                    viewholder.check.setVisibility(ImageButton.VISIBLE);
	                    viewholder.check.setImageResource(R.drawable.image_errorinsynched);
	                }
                }catch(Exception e){
                    e.printStackTrace();
                }
			}
			else
			{
                // Rebinds the icon from tickStatus, which also re-puts or removes the event in
                // checkedEventList, so scrolling keeps the map matching the stored ticks.
                if (tickStatus[position] == 0)
                    setCheckInEventList(viewholder.check,0,position,event);
                 else
                    setCheckInEventList(viewholder.check,1,position,event);
				// The listener reads tickStatus at click time rather than when it was bound, so
				// each tap flips the current state.
				viewholder.check.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("ResourceAsColor")
                        public void onClick(View view) {
                            if (tickStatus[position] == 0)
                                setCheckInEventList(view,1, position, event);
                             else {
                                setCheckInEventList(view,0, position, event);
                            }
                        }
                    });
                }
            viewholder.eventname.setEms(ems);
            viewholder.eventname.setText(Html.fromHtml(event.getEventName()), TextView.BufferType.SPANNABLE);
            view.setTag(viewholder);
            return view;
        }
    }

    @Override
    public void onClick(View v) {
		if(v.getId() == R.id.button_event_synch)
        {
        			// With nothing ticked the tap is ignored and no state changes.
        			if(checkedEventList.size() == 0)
        				return;
        			// The button stays unclickable for the rest of this fragment's life; no later
        			// step here re-enables it.
        			buttonSync.setClickable(false);
        			isSyncButtonPressed = true;
        			isSynching = true;
    				imageViewArrowFinish.setVisibility(View.INVISIBLE);
					imageViewArrowSelect.setVisibility(View.INVISIBLE);
					imageViewArrowProgress.setVisibility(View.VISIBLE);
					((ImageButton) rootView.findViewById(R.id.imagebutton_eventsync_progress)).setImageResource(R.drawable.image_synceventprogressred);
					eventList.clear();

					// The shown list becomes only the ticked events, and syncStatus is rebuilt at
					// that size with all zeros so every row starts with a spinner.
					eventList = eventsSyncBLL.getArrayListEvents(checkedEventList);
        			syncStatus = new int[eventList.size()];
                    initializeSyncStatus(eventList.size());
                    syncAdapter = new SyncEvents(eventList);
					listviewEventSync.setAdapter(syncAdapter);
					syncEventDetails();
        
			}
        }

	/**
	 * The handler receives "success" once everything is saved, or a row position as a string after
	 * each event finishes; a negative position marks a failure.
	 */
	public void syncEventDetails() {
		@SuppressLint("HandlerLeak") Handler handler = new Handler(){
			public void handleMessage(Message msg)
			{
				Log.w("SyncResult", (String) msg.obj);

	        			// On success the selection and captured rows are dropped and the finish
	        			// step arrow is shown.
	        			if(((String) msg.obj).equals("success")){
	        			    isSynching = false;
                            checkedEventList.clear();
                            viewhash.clear();
	        				((ImageButton)rootView.findViewById(R.id.imagebutton_eventsync_finsh)).setImageResource(R.drawable.image_synceventfinishred);
	        				imageViewArrowProgress.setVisibility(View.INVISIBLE);
	        				imageViewArrowSelect.setVisibility(View.INVISIBLE);						
	        				imageViewArrowFinish.setVisibility(View.VISIBLE);
	        				
	                    }else {
	        			    // a plain position is a synced event, one with a leading "-" a failed event
	        			    completedEventposition = Integer.parseInt((String) msg.obj);
                            if(!((String) msg.obj).startsWith("-")) {
								syncStatus[completedEventposition] = 1;
								// Rebinds the captured row directly so the tick icon changes at
								// once, before notifyDataSetChanged redraws the list.
								syncAdapter.getView(completedEventposition, viewhash.get(completedEventposition), viewGroupParent);
							}
							else{
								// A failed row's position arrives with a leading "-", so
								// multiplying by -1 recovers the index; "-0" parses to 0.
								syncStatus[completedEventposition * -1] = 2;
								syncAdapter.getView(completedEventposition * -1, viewhash.get(completedEventposition * -1), viewGroupParent);
							}
							syncAdapter.notifyDataSetChanged();
	        			}
			}
		};
		// A fresh EventsSyncBLL instance is made for the upload instead of reusing the field.
		EventsSyncBLL eventsSyncBLL = new EventsSyncBLL(context);
		
		eventsSyncBLL.saveEventList(checkedEventList, handler);

	}

}
