/*
 * Robolectric tests of bulk check-in sync for top-level event 101 with sessions 201 and 202. They
 * cover BulkSyncActivity opened from the event list, syncing one row and then the whole list, a
 * session the server refuses, and BulkSyncDialogActivity. Before each test, setUp logs in and
 * stores the three events. Check-ins are saved locally through CheckInBLL, and
 * CheckInSyncTest.waitWithClock then waits until the UI shows the outcome. The tests compare that
 * outcome with what StandInServer received, and tearDown stops the server.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bulk sync of an event and its sessions; the bulk sync dialog. */
@RunWith(RobolectricTestRunner.class)
public class BulkSyncTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        // The user's chapter list includes 3, the chapter that event() gives every event.
        AppHarness.loginUser("0", "3,7");
        event(101, "Annual Conference", "null", "09:00");
        // Sessions 201 and 202 name 101 as their parent, so both appear under it in the bulk sync
        // screen.
        event(201, "Opening Keynote", "101", "09:30");
        event(202, "Afternoon Workshops", "101", "13:00");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void event(long id, String name, String parent, String time) {
        Events event = AppHarness.newEvent(id, name, parent, "2026-01-01T" + time + ":00", 3);
        // Only the top-level event has session check-in marked as required.
        event.setSessionCheckedRequired(parent.equals("null"));
        new EventDAL(AppHarness.app()).saveEvent(event);
    }

    /** As PersonFragment does: checkInPerson set, then the BLL save. */
    private static void checkIn(long personId, long eventId) {
        MainClass app = AppHarness.app();
        // The attendee is stored with isCheckIn 0 and read back, so checkInPerson is the stored
        // row.
        AppHarness.savePerson(personId, eventId, "P" + personId, "L", 0);
        app.checkInPerson = new PersonDAL(app).getPersonByEventAndPersonID(personId, eventId);
        // The save must return true, or the test stops here before any sync is tried.
        assertTrue(new CheckInBLL(app).saveCheckInDataToDB(false));
    }

    private static BulkSyncActivity open(Intent intent) throws Exception {
        BulkSyncActivity activity = Robolectric.buildActivity(BulkSyncActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_sync);
        // The rows fill in after the activity's own loading, so the test waits for at least one
        // child before returning.
        AppHarness.waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    private static View row(BulkSyncActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.list_sync)).getChildAt(position);
    }

    private static View button(BulkSyncActivity activity) {
        return row(activity, 0).findViewById(R.id.btn_sync_event);
    }

    private static int icon(View row) {
        // Identifies the row's current icon by the drawable resource it came from: ic_action_sync
        // before a good sync and ic_action_check after one.
        return shadowOf(((ImageButton) row.findViewById(R.id.btn_sync_event)).getDrawable()).getCreatedFromResId();
    }

    private static String synced(long eventId) {
        return AppHarness.app().getEventBll(AppHarness.app()).getLastCheckInSyncedOn(eventId);
    }

    @Test
    public void eventRowSyncIconOpensBulkSyncWhichSyncsOneSessionThenAllAndReturnsToTheEventList() throws Exception {
        // One check-in in 201 and two in 202 give the row labels "(1)" and "(2)" asserted below.
        checkIn(1, 201);
        checkIn(2, 202);
        checkIn(4, 202);
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // Idling lets the event list draw its rows. The first row's sync icon opens bulk sync for
        // Annual Conference, as the heading assertion confirms.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) events.findViewById(R.id.listview_event_list)).getChildAt(0)
                .findViewById(R.id.imageview_eventrow_sync_button).performClick();
        BulkSyncActivity activity = open(shadowOf(events).getNextStartedActivity());

        assertEquals("Annual Conference", ((TextView) activity.findViewById(R.id.txt_base_event_name)).getText().toString());
        // Only the two sessions are rows; the parent appears in the heading instead.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.list_sync)).getAdapter().getItemCount());
        assertEquals("Opening Keynote (1)", ((TextView) row(activity, 0).findViewById(R.id.event_sync_name)).getText().toString());
        assertEquals("Afternoon Workshops (2)", ((TextView) row(activity, 1).findViewById(R.id.event_sync_name)).getText().toString());

        // Syncing one row uploads only that session's check-in: 201 gets 1 and 202 stays at 0.
        row(activity, 0).findViewById(R.id.btn_sync_event).performClick();
        CheckInSyncTest.waitWithClock(() -> icon(row(activity, 0)) == R.drawable.ic_action_check);
        assertEquals(1, server.checkIns(201).length());
        assertEquals(0, server.checkIns(202).length());

        // The main button syncs the rest. When it is done, the activity starts the event list and
        // finishes, so the test waits on isFinishing.
        activity.findViewById(R.id.btn_main_sync).performClick();
        CheckInSyncTest.waitWithClock(activity::isFinishing);
        assertEquals(2, server.checkIns(202).length());
        assertEquals(EventListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each event in the tree, parent included, has its last-synced text set after the bulk
        // sync.
        for (long id : new long[] {101, 201, 202}) {
            assertTrue(synced(id), synced(id).startsWith("Check-in last synced on "));
        }
    }

    @Test
    public void aSessionTheServerRefusesIsMarkedFailedWithoutFailingTheNextOne() throws Exception {
        // Its 09:10 start puts it before 201 at 09:30, which makes it row 0 and 201 row 1.
        event(200, "Unknown Session", "101", "09:10"); // not on the server: its upload is refused
        checkIn(1, 200);
        checkIn(1, 201);
        BulkSyncActivity activity = open(new Intent(AppHarness.app(), BulkSyncActivity.class)
                .putExtra("parentId", 101L).putExtra("parentName", "Annual Conference"));
        View sync = activity.findViewById(R.id.btn_main_sync);

        sync.performClick();
        // The row's button hides while its upload runs and comes back when that upload fails,
        // after which the bulk sync moves on to the next session.
        CheckInSyncTest.waitWithClock(() -> button(activity).getVisibility() == View.INVISIBLE); // syncing
        CheckInSyncTest.waitWithClock(() -> button(activity).getVisibility() == View.VISIBLE); // failed, next one runs
        button(activity).performClick(); // a retry tapped while the bulk sync runs is not taken
        // The main button becomes visible and enabled again only when the whole run has ended.
        CheckInSyncTest.waitWithClock(() -> sync.getVisibility() == View.VISIBLE && sync.isEnabled());

        // The refused row keeps its sync icon and its click listener, while 201 shows a check and
        // its one check-in reached the server.
        assertEquals(R.drawable.ic_action_sync, icon(row(activity, 0)));
        assertTrue(row(activity, 0).findViewById(R.id.btn_sync_event).hasOnClickListeners()); // can be retried
        assertEquals(R.drawable.ic_action_check, icon(row(activity, 1)));
        assertEquals(1, server.checkIns(201).length());
        // With a session failed, the screen does not finish and return to the event list.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bulkSyncDialogShowsTheParentSyncsItsSessionsAndCancelCloses() throws Exception {
        checkIn(1, 201);
        checkIn(2, 202);
        BulkSyncDialogActivity activity = Robolectric.buildActivity(BulkSyncDialogActivity.class, new Intent()
                .putExtra("parentId", 101L).putExtra("parentName", "Annual Conference")).setup().get();
        assertTrue(activity.getWindow().isFloating()); // the AppCompat dialog theme
        assertEquals("Annual Conference", ((TextView) activity.findViewById(R.id.txt_event_name)).getText().toString());
        // btn_retry is the dialog's start button, and it is enabled before any sync has run.
        View start = activity.findViewById(R.id.btn_retry);
        assertTrue(start.isEnabled());
        start.performClick();
        TextView message = activity.findViewById(R.id.txt_label_count);
        // The run is over when this message shows, and by then each session has exactly one
        // uploaded check-in.
        CheckInSyncTest.waitWithClock(() -> message.getText().toString().equals("All Events are Synced"));
        assertEquals(1, server.checkIns(201).length());
        assertEquals(1, server.checkIns(202).length());
        // Cancel finishes the dialog.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
