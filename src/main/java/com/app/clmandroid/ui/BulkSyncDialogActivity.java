/*
 * Syncs the check-ins of every event under a parent event in sequence inside a dialog-styled
 * screen, showing progress as "n/size". onCreate collects the event ids; the start button calls
 * startSync, which installs a handler on the shared application object and sends the first id to
 * checkingUnsyncedCheckInData. Each message to that handler waits two seconds, advances the
 * counter and sends the next id, and once the ids run out finishSync shows success or a retry
 * state according to mainClass.checkInError. The same button starts, retries or closes depending
 * on isComplete.
 */
package com.app.clmandroid.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;
import java.util.Iterator;

public class BulkSyncDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txtEvent, txtProgress, txtProgressMessage;
    private MainClass mainClass;
    ProgressBar pBar;
    private long parentEventId;
    private String parentEventName;
    private CheckInBLL checkInBLL;
    private ArrayList<Long> totalEvents;
    private Iterator<Long> iterator;
    /**
     * progress is the 1-based number of the event being synced and size the total count of ids.
     */
    private int progress, size;
    private boolean isSyncing, isComplete;
    private boolean interrupt;

    Button start, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_sync);

        // Keeps a touch outside the dialog from closing it mid-sync.
        setFinishOnTouchOutside(false);
        getWindow().setDimAmount(0.5f);
        setTitle("Bulk Sync");
        txtEvent = (TextView) findViewById(R.id.txt_event_name);
        txtProgress = (TextView) findViewById(R.id.txt_progress);
        txtProgressMessage = (TextView) findViewById(R.id.txt_label_count);
        pBar = (ProgressBar) findViewById(R.id.progressBar);
        start = (Button) findViewById(R.id.btn_retry);
        cancel = (Button) findViewById(R.id.btn_cancel);

        mainClass = (MainClass) getApplicationContext();
        checkInBLL = new CheckInBLL(this);

        //params
        parentEventId = getIntent().getLongExtra("parentId", -1);
        parentEventName = getIntent().getStringExtra("parentName");

        txtEvent.setText(parentEventName);

        // the event and its sessions that hold unsynced check-ins, as the bulk sync screen lists them
        totalEvents = new ArrayList<Long>();
        for (Events events : checkInBLL.getAllEventsForBaseParentId(parentEventId)) {
            totalEvents.add(events.getEventID());
        }
        // With no ids the start button stays disabled.
        start.setEnabled(totalEvents.size() > 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retry:
                // Before a successful run this button starts or retries a full sync; after one it
                // closes the screen.
                if (!isComplete) {
                    pBar.setVisibility(View.VISIBLE);
                    start.setText("Syncing..");
                    interrupt = false;
                    start.setEnabled(false);
                    if (totalEvents.size() > 0)
                        startSync();
                } else finish();
                break;

            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Example with three ids: startSync shows 1/3 and sends the first; its message shows 2/3 and
     * sends the second, the next shows 3/3 and sends the third, and the last one finds the
     * iterator empty and calls finishSync, which replaces the counter text.
     */
    @SuppressLint("HandlerLeak")
    public void initializeChekinSyncHandler() {
        mainClass.checkinSyncHAndler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The delayed runnable already runs on the main looper, so this update
                        // executes inline before the next id is sent.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress++;
                                txtProgress.setText(progress + "/" + size);
                            }
                        });
                        if (iterator.hasNext()) {
                            if (interrupt) {
                                stopSync();
                            }
                            // checkInError is reset only in startSync, so one failure anywhere in
                            // the run makes finishSync report failure.
                            checkInBLL.checkingUnsyncedCheckInData(iterator.next());
                        } else {
                            finishSync();
                        }
                    }
                }, 2000);
            }
        };

    }


    private void startSync() {
        isComplete = false;
        isSyncing = true;
        mainClass.checkInError = false;
        size = totalEvents.size();
        // Starts at 1 because the first event is shown as it is sent and each later message counts
        // the next one.
        progress = 1;
        initializeChekinSyncHandler();
        iterator = totalEvents.iterator();
        if (iterator.hasNext()) {
            txtProgressMessage.setText("Syncing ..");
            if (interrupt) {
                stopSync();
            }
            txtProgress.setText(progress + "/" + size);
            checkInBLL.checkingUnsyncedCheckInData(iterator.next());
        }
    }

    /**
     * Leaves isComplete false, so pressing Retry runs startSync again over all ids.
     */
    private void stopSync() {
        isSyncing = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pBar.setVisibility(View.GONE);
                txtProgressMessage.setText("Remaining Events to sync");
                txtProgress.setText("checking..");
                start.setText("Retry");
                start.setEnabled(true);
            }
        });
    }

    /**
     * Success turns the button into Finish and sets isComplete; a failure shows a toast and falls
     * back to the retry state.
     */
    private void finishSync() {
        if (mainClass.checkInError) {
            mainClass.setLongToast("Some of the events failed to sync . please retry..");
            stopSync();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pBar.setVisibility(View.GONE);
                    txtProgressMessage.setText("All Events are Synced");
                    txtProgress.setText("");
                    start.setText("Finish");
                    start.setEnabled(true);
                }
            });
            isComplete = true;
            isSyncing = false;
        }
    }


}
