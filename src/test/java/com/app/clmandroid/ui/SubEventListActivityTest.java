/*
 * Robolectric tests of SubEventListActivity, opened from EventListActivity's session button and
 * from a session's own session button. Events are saved for today through
 * EventListActivityTest.day(0), with a status and a flag for whether they have sessions. open
 * reads the intent the previous activity started, checks its class and builds the next screen from
 * it, so each test walks the screens as the app does. Status 1 shows as "Open" and 2 as "Closed".
 * The tests cover the open/close knob, delete refusals, nested sessions and Back walking up the
 * parent chain.
 */
package com.app.clmandroid.ui;

import static com.app.clmandroid.ui.EventListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubEventListActivityTest {

    /**
     * Started in setUp and stopped in tearDown; unlike the other classes, setUp here does not log
     * in, so each test logs in itself.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        MainClass.eventTrace.clear();
        MainClass.eventIDTrace.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Events saveEvent(long id, String name, String parentId, String start, int status, boolean sessions) {
        // The start string is appended to today's date, so "T09:30:00" gives a start time of 09:30
        // today.
        Events event = AppHarness.newEvent(id, name, parentId, EventListActivityTest.day(0) + start, 3);
        event.setEventStatus(status);
        event.setSessionCheckedRequired(sessions);
        new EventDAL(AppHarness.app()).saveEvent(event);
        return event;
    }

    static View row(Activity activity, int position) {
        // Waits 100 ms first, because a change in status or a delete lays the list out again, and
        // a row read before that may be stale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list's next layout
        return ((ListView) activity.findViewById(R.id.listview_event_list)).getChildAt(position);
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    static <T extends Activity> T open(Class<T> type, Activity from) {
        // The intent is read from the activity that started it, and the class check fails the test
        // if the app went elsewhere.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger's tap where the view shows on the screen. */
    private static void tap(Activity activity, View view) {
        // For example, a view at (40, 100) that is 80 by 60 is tapped at (80, 130).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go through the activity's dispatchTouchEvent, so hit testing picks the view
        // under the point instead of a direct performClick.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click the touch events posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnTheKnobClosesAndReopensASession() throws Exception {
        AppHarness.loginUser("0", "3,7");
        // Event 101 is saved with sessions, so its row shows the session button.
        saveEvent(101, "Annual Conference", "null", "T09:00:00", 1, true);
        saveEvent(201, "Opening Keynote", "101", "T09:30:00", 1, false);
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        row(events, 0).findViewById(R.id.imageview_eventrow_subevent_button).performClick();
        SubEventListActivity sessions = open(SubEventListActivity.class, events);

        tap(sessions, row(sessions, 0).findViewById(R.id.imagebutton_eventrow_switchbutton));
        assertEquals("Closed", text(row(sessions, 0), R.id.textview_eventrow_switchtext));
        // Closing writes status 2 to the database and makes the session's attendee button
        // unclickable.
        assertEquals(2, new EventDAL(AppHarness.app()).getEventDetails(201).getEventStatus());
        assertFalse(row(sessions, 0).findViewById(R.id.imageview_eventrow_person_button).isClickable());
        tap(sessions, row(sessions, 0).findViewById(R.id.imagebutton_eventrow_switchbutton));
        assertEquals("Open", text(row(sessions, 0), R.id.textview_eventrow_switchtext));
    }

    @Test
    public void sessionsOpenCloseDeleteAndNestWithBackWalkingUp() throws Exception {
        AppHarness.loginUser("0", "3,7");
        saveEvent(101, "Annual Conference", "null", "T09:00:00", 1, true);
        saveEvent(201, "Opening Keynote", "101", "T09:30:00", 1, false);
        saveEvent(202, "Afternoon Workshops", "101", "T13:00:00", 2, true);
        saveEvent(301, "Workshop A", "202", "T14:00:00", 1, false);
        AppHarness.savePerson(4, 201, "Dan", "Davis", 0);
        // Session 201 gets an unsynced check-in, which later blocks its delete.
        EventListActivityTest.saveCheckIn(201, 4, false);

        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        row(events, 0).findViewById(R.id.imageview_eventrow_subevent_button).performClick();
        SubEventListActivity sessions = open(SubEventListActivity.class, events);
        assertEquals("Annual Conference (2 events)", text(sessions.findViewById(android.R.id.content), R.id.textview_event_heading));
        View keynote = row(sessions, 0);
        assertEquals("09:30", text(keynote, R.id.textview_event_row_footer_time));
        // One attendee with one check-in reads "1/1".
        assertEquals("1/1", text(keynote, R.id.textview_eventrow_person_count_human));
        assertEquals("Check-in not Synced (1 pending)", text(keynote, R.id.textview_eventrow_sync_time_port));
        View workshops = row(sessions, 1);
        // Session 202 was saved closed, so both of its buttons are disabled.
        assertEquals("Closed", text(workshops, R.id.textview_eventrow_switchtext));
        assertFalse(workshops.findViewById(R.id.imageview_eventrow_person_button).isClickable());
        assertFalse(workshops.findViewById(R.id.imageview_eventrow_subevent_button).isClickable());

        workshops.findViewById(R.id.imagebutton_eventrow_switchbutton).performClick();
        // The row is read again, because reopening rebuilt the list.
        workshops = row(sessions, 1);
        assertEquals("Open", text(workshops, R.id.textview_eventrow_switchtext));
        assertEquals(1, new EventDAL(AppHarness.app()).getEventDetails(202).getEventStatus());
        assertTrue(workshops.findViewById(R.id.imageview_eventrow_subevent_button).isClickable());

        keynote.findViewById(R.id.imagebutton_eventrow_delete).performClick();
        // A session with unsynced check-ins cannot be deleted.
        assertEquals("Please Sync Check-in before delete.", toast());
        workshops.findViewById(R.id.imagebutton_eventrow_delete).performClick();
        // A session with sessions of its own cannot be deleted, so both rows remain.
        assertEquals("Please delete subevents first.", toast());
        assertEquals(2, ((ListView) sessions.findViewById(R.id.listview_event_list)).getCount());

        workshops.findViewById(R.id.imageview_eventrow_subevent_button).performClick();
        SubEventListActivity nested = open(SubEventListActivity.class, sessions);
        assertEquals("Workshop A", text(row(nested, 0), R.id.textview_eventrow_event_name));
        // Workshop A has no sessions or check-ins, so its delete goes through and empties the
        // nested list.
        row(nested, 0).findViewById(R.id.imagebutton_eventrow_delete).performClick();
        assertEquals(0, ((ListView) nested.findViewById(R.id.listview_event_list)).getCount());

        nested.onBackPressed();
        // Back from the nested list starts the sessions of 101 again, and Back from there starts
        // the event list.
        sessions = open(SubEventListActivity.class, nested);
        assertEquals(101, sessions.getIntent().getLongExtra("eventid", -1));
        sessions.onBackPressed();
        open(EventListActivity.class, sessions);
    }
}
