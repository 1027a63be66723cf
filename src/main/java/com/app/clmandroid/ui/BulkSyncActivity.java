/*
 * Lists the events returned for a parent event id and syncs their check-ins, either one row at a
 * time or all of them in order. onCreate reads the parent id and name from the intent, and
 * EventsCollector loads the events on a background thread into totalEvents, the same list the
 * adapter shows. Sync results arrive as messages to the Handler kept on the shared application
 * object (mainClass.checkinSyncHAndler), so the row or bulk handler must be installed before each
 * checkingUnsyncedCheckInData call. Each message marks the current row synced (2) or failed (3)
 * from mainClass.checkInError, and successes are recorded in statusMap. When statusMap covers
 * every event, finishSync stamps the parent's sync time and returns to the event list.
 */
package com.app.clmandroid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BulkSyncActivity extends Activity {

    private TextView txtEvent;
    public MainClass mainClass;
    public Context context;
    public Events events;
    /**
     * Holds -1 when the intent has no "parentId"; then nothing is loaded and the sync button stays
     * disabled.
     */
    private long parentEventId;
    private String parentEventName;

    EventDAL eventDAL;
    private ArrayList<Events> totalEvents;
    private RecyclerView mRecyclerView;
    private EventSyncAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar pBarLoading, pBarMain;
    private ImageButton btnSync;
    ArrayList<Long> syncedIds = new ArrayList<Long>();
    /**
     * Keys are ids of events that synced successfully and values are their row positions; its size
     * compared with totalEvents.size() decides when the whole set is done, across single-row and
     * bulk runs.
     */
    HashMap<Long, Integer> statusMap = new HashMap<>();

    /**
     * Advanced one event per handler message during a bulk sync; syncingPos is kept equal to the
     * index of the event it last returned, so status updates land on the matching row.
     */
    private Iterator<Events> iterator;
    private int syncingPos;
    /**
     * Checked before each next event of a bulk run; when set, the run calls finishSync.
     */
    private boolean interrupt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_sync2);

        // Pins the screen to its current orientation family so a rotation does not recreate the
        // activity and drop the sync state held in these fields.
        lockOrientation();

        // Getting the application context
        context = getApplicationContext();
        // The cast requires the manifest's application class to be MainClass; the sync handler,
        // error flag and CheckInBLL shared with the sync code all live on it.
        mainClass = (MainClass) context;

        btnSync = (ImageButton) findViewById(R.id.btn_main_sync);
        pBarMain = (ProgressBar) findViewById(R.id.pBar_main);
        pBarLoading = (ProgressBar) findViewById(R.id.pBar_loading);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_sync);
        txtEvent = (TextView) findViewById(R.id.txt_base_event_name);

        eventDAL = new EventDAL(context);

        // Rebuilt with this activity so that every sync call below goes through this instance.
        mainClass.checkInBLL = new CheckInBLL(this);
        //params
        parentEventId = getIntent().getLongExtra("parentId", -1);
        parentEventName = getIntent().getStringExtra("parentName");

        // Enabled only once EventsCollector has loaded at least one event.
        btnSync.setEnabled(false);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Built with the application context because onBindViewHolder casts it to MainClass and
        // opens a CheckInDAL with it.
        mAdapter = new EventSyncAdapter(this.context);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        mAdapter.setOnclick(new EventSyncAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // A row sync would take over the handler that drives a running bulk sync
                if (pBarMain.getVisibility() == View.VISIBLE)
                    return;
                // Installing the row handler replaces any earlier one, so only the latest clicked
                // row receives the result; the row is shown as syncing and the error flag is
                // cleared first so the handler reads this sync's outcome.
                initializeChekinSyncHandler(pos);
                long eventId = totalEvents.get(pos).getEventID();
                mAdapter.updateStatus(pos, 1);
                mainClass.checkInError = false;
                mainClass.checkInBLL.checkingUnsyncedCheckInData(eventId);
            }
        });

        txtEvent.setText(parentEventName);
        // With no parent id, the list stays empty and syncing is never enabled.
        if (parentEventId > -1) {
            pBarLoading.setVisibility(View.VISIBLE);
            new EventsCollector().execute(parentEventId);
        }

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSync();
            }
        });
    }

    /**
     * Lock the orientation based on the current mode of the screen
     */
    private void lockOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    /**
     * Binds the result to one fixed row. Example: with three events where two already succeeded, a
     * successful single sync of the third brings statusMap to 3 entries, equal to
     * totalEvents.size(), and finishSync runs.
     */
    @SuppressLint("HandlerLeak")
    public void initializeChekinSyncHandler(final int pos) {
        mainClass.checkinSyncHAndler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The outer handler is created on the UI thread, so this Handler uses the main
                // looper too and the delayed adapter updates run there, one second after the
                // message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainClass.checkInError)
                            mAdapter.updateStatus(pos, 3);
                        else {
                            mAdapter.updateStatus(pos, 2);
                            statusMap.put(totalEvents.get(pos).getEventID(), pos);
                        }
                        if (statusMap.size() == totalEvents.size()) {
                            finishSync();
                        }
                    }
                }, 1000);
            }
        };

    }

    /**
     * Drives the bulk run by chaining each event off the previous result. Example: events A, B, C
     * with B already in statusMap: A's message marks row 0, moves to B at position 1 and, since B
     * is done, sends message 1 to itself instead of syncing; that marks nothing new, moves to C,
     * and C's result ends the run.
     */
    @SuppressLint("HandlerLeak")
    public void initializeBulkChekinSyncHandler() {
        mainClass.checkinSyncHAndler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainClass.checkInError)
                            mAdapter.updateStatus(syncingPos, 3);
                        else {
                            mAdapter.updateStatus(syncingPos, 2);
                            statusMap.put(totalEvents.get(syncingPos).getEventID(), syncingPos);
                        }
                        if (iterator.hasNext()) {
                            if (interrupt)
                                finishSync();
                            syncingPos++;
                            long eventId = iterator.next().getEventID();
                            // Cleared before each event so a failure is charged only to the event
                            // being synced.
                            mainClass.checkInError = false;
                            if (!statusMap.containsKey(eventId))
                                mainClass.checkInBLL.checkingUnsyncedCheckInData(eventId);
                            else
                                mainClass.checkinSyncHAndler.sendEmptyMessage(1);

                        } else {
                            // A run that left any event failed ends in stopSync, so Sync can be
                            // pressed again; the retry skips every event already in statusMap.
                            if (statusMap.size() == totalEvents.size())
                                finishSync();
                            else stopSync();
                        }
                    }
                }, 1000);
            }
        };

    }


    /**
     * Records the current GMT time as the parent event's check-in sync time and passes the same
     * time to getSubEventsForEvent, then leaves for EventListActivity. Also reached straight from
     * EventsCollector when no events were found.
     */
    private void finishSync() {
        String currentDateTime = mainClass.getCurrentGMTDateTime();
        eventDAL.updateTheCheckInSyncTime(parentEventId, currentDateTime);
        eventDAL.getSubEventsForEvent(parentEventId, currentDateTime);
        mainClass.setLongToast("All Events are Synced");
        btnSync.setImageResource(R.drawable.ic_action_check);
        btnSync.setVisibility(View.VISIBLE);
        pBarMain.setVisibility(View.INVISIBLE);
        btnSync.setEnabled(false);
        startActivity(new Intent(BulkSyncActivity.this, EventListActivity.class));
        finish();
    }

    /**
     * Row statuses are left as they are, so failed rows (3) keep their own retry button.
     */
    private void stopSync() {
        btnSync.setVisibility(View.VISIBLE);
        pBarMain.setVisibility(View.INVISIBLE);
        btnSync.setEnabled(true);
    }

    /**
     * Starts the chain with the first event; every later event is sent from the bulk handler. The
     * handler is installed before the first call so that result cannot reach an earlier row
     * handler.
     */
    private void startSync() {
        btnSync.setVisibility(View.INVISIBLE);
        pBarMain.setVisibility(View.VISIBLE);
        mainClass.checkInError = false;
        syncingPos = 0;
        // Rows already at 2 keep their synced state; every other row shows its spinner.
        mAdapter.setStateForAll(1);
        initializeBulkChekinSyncHandler();
        iterator = totalEvents.iterator();
        if (iterator.hasNext()) {
            if (interrupt)
                finishSync();
            long eventId = iterator.next().getEventID();
            if (!statusMap.containsKey(eventId))
                mainClass.checkInBLL.checkingUnsyncedCheckInData(eventId);
            else
                mainClass.checkinSyncHAndler.sendEmptyMessage(1);

        }
    }

    /**
     * Loads the events off the UI thread; onPostExecute, on the UI thread, either finishes at once
     * for an empty list or hands the list to the adapter and enables syncing.
     */
    class EventsCollector extends AsyncTask<Long, Long, String> {

        @Override
        protected String doInBackground(Long... args) {
            // Uses its own CheckInBLL for the query rather than the shared instance that carries
            // the sync calls.
            CheckInBLL checkInBLL = new CheckInBLL(BulkSyncActivity.this);
            totalEvents = checkInBLL.getAllEventsForBaseParentId(args[0]);
            return "" + totalEvents.size();
        }

        @Override
        protected void onPostExecute(String result) {
            pBarLoading.setVisibility(View.GONE);
            if (totalEvents.size() == 0) {
                finishSync();
                return;
            }
            mAdapter.setData(totalEvents);
            btnSync.setEnabled(true);
        }
    }


    /**
     * Shows each event with its count of unsynced check-ins and a button or spinner for its sync
     * status. The status lives on the Events objects, and setData keeps the caller's list
     * reference, so status changes made here are seen by the activity and the reverse.
     */
    public static class EventSyncAdapter extends RecyclerView.Adapter<EventSyncAdapter.SyncViewHolder> {

        private ArrayList<Events> itemList = new ArrayList<>();
        Context context;
        MainClass mainClass;
        CheckInDAL checkInDAL = null;
        private OnItemClickListener listener;

        class SyncViewHolder extends RecyclerView.ViewHolder {

            TextView txtEventName;
            ProgressBar pBar;
            ImageButton btnSync;

            SyncViewHolder(View view) {
                super(view);
                txtEventName = (TextView) view.findViewById(R.id.event_sync_name);
                pBar = (ProgressBar) view.findViewById(R.id.progress);
                btnSync = (ImageButton) view.findViewById(R.id.btn_sync_event);
            }
        }

        public EventSyncAdapter(Context context) {
            this.context = context;
        }

        public EventSyncAdapter(ArrayList<Events> events) {
            itemList = events;
        }

        public void setData(ArrayList<Events> events) {
            itemList = events;
            notifyDataSetChanged();
        }

        /**
         * A row at 2 is final: any later status, including 3 or a repeated 1, is ignored for it.
         */
        public void updateStatus(int position, int status) {
            if (itemList.get(position).getSyncStatus() != 2) {
                itemList.get(position).setSyncStatus(status);
                notifyItemChanged(position);
            }
        }

        /**
         * Applies the same rule to every row, then redraws the whole list.
         */
        public void setStateForAll(int status) {
            for (Events event : itemList) {
                if (event.getSyncStatus() != 2)
                    event.setSyncStatus(status);
            }
            notifyDataSetChanged();
        }

        @Override
        public BulkSyncActivity.EventSyncAdapter.SyncViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.event_sync_row, parent, false);
            return new BulkSyncActivity.EventSyncAdapter.SyncViewHolder(view);
        }

        /**
         * Queries CheckInDAL on every bind to show the unsynced check-in count as "name (count)".
         */
        @Override
        public void onBindViewHolder(final BulkSyncActivity.EventSyncAdapter.SyncViewHolder holder, final int position) {

            Events event = itemList.get(position);
            long eventId = event.getEventID();
            Log.e("eventid", String.valueOf(eventId));
            // Needs the adapter built with the context constructor and an application context that
            // is a MainClass.
            mainClass = (MainClass) context;
            checkInDAL = new CheckInDAL(context);
            int count = checkInDAL.GetAllNotSynchCheckIn(eventId).size();
            holder.txtEventName.setText(event.getEventName() + " (" + count + ")");

            // Hidden by default; only status 1 shows it.
            holder.pBar.setVisibility(View.INVISIBLE);

            // Captures the bind-time position, which the activity uses to index totalEvents.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            };

            // 0 = not synced, 1 = syncing, 2 = synced, 3 = failed
            int status = event.getSyncStatus();
            // Holders are recycled, so the listener is cleared first; otherwise a view reused from
            // a status 0 row would stay clickable while showing a spinner or a check mark.
            holder.btnSync.setOnClickListener(null);
            if (status == 0) {
                holder.btnSync.setOnClickListener(clickListener);
                holder.btnSync.setVisibility(View.VISIBLE);
                holder.btnSync.setImageResource(R.drawable.ic_action_sync);
                holder.btnSync.setBackgroundResource(R.drawable.sync_green);
            } else if (status == 1) {
                holder.pBar.setVisibility(View.VISIBLE);
                holder.btnSync.setVisibility(View.INVISIBLE);
            } else if (status == 2) {
                holder.btnSync.setVisibility(View.VISIBLE);
                holder.btnSync.setImageResource(R.drawable.ic_action_check);
                holder.btnSync.setBackgroundResource(R.drawable.sync_green);
            } else if (status == 3) {
                // Failed rows are clickable again for a single-row retry, marked by the red
                // background.
                holder.btnSync.setOnClickListener(clickListener);
                holder.btnSync.setVisibility(View.VISIBLE);
                holder.btnSync.setImageResource(R.drawable.ic_action_sync);
                holder.btnSync.setBackgroundResource(R.drawable.sync_red);
            }

        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        public void setOnclick(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
