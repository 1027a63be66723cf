/*
 * Robolectric tests for the event sync screen (SynchActivity) against the server object that
 * AppHarness.start returns for each test: listing server events with an optional start-date
 * filter, downloading ticked events with their nested sessions and attendees, showing a failed
 * download, and deleting a stored event tree locally. setUp starts the server, logs a user in and
 * resets the static SyncEventFragment flags. The tests then poll those flags with
 * AppHarness.waitFor to know when a background load or sync has ended. tearDown stops the server.
 * Helpers lay out list rows before reading them, because ListView children exist only after
 * layout.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.stubs.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading events from the stand-in; browsing and deleting downloaded events. */
@RunWith(RobolectricTestRunner.class)
public class SyncEventsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        AppHarness.loginUser("0", "3,7");
        // These static flags outlive each test in the same JVM, so they are reset here; otherwise
        // a flag left true by an earlier test would make this test's waitFor calls wait on a load
        // that is not running.
        SyncEventFragment.isSynching = false;
        SyncEventFragment.isLoading = false;
        MainClass.eventSyncTrace.clear();
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so stopping it here keeps one test's posted
        // data from reaching the next.
        server.stop();
    }

    /** The rows' texts (view id) of a list, after laying them out. */
    private static List<String> rows(ListView list, int textId) {
        // Running the main looper first applies adapter updates that were posted from background
        // work. populateItems then creates the row views, so getChildAt finds them. Only rows laid
        // out this way are counted, and the texts come back in row order.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static int image(View row, int id) {
        // Gives the drawable resource id that the row's ImageView was created from, so a test can
        // compare a row's state icon with an R.drawable constant.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** SynchActivity, on its "add events" tab with the server's list loaded. */
    private static SynchActivity addEventsTab(Intent intent) throws Exception {
        // setup() drives the activity through create, start and resume. Idling the looper then
        // runs work posted during startup before the tab button is clicked.
        SynchActivity sync = Robolectric.buildActivity(SynchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sync.findViewById(R.id.button_syncevent_list_syncevents).performClick();
        // The click starts an asynchronous fetch, and the list is read only after
        // SyncEventFragment.isLoading falls back to false.
        AppHarness.waitFor(() -> !SyncEventFragment.isLoading);
        return sync;
    }

    /** The "add events" tab with its first row, Annual Conference (with sessions), ticked. */
    private static SynchActivity addEventsTabWithFirstRowTicked() throws Exception {
        SynchActivity sync = addEventsTab(new Intent(AppHarness.app(), SynchActivity.class));
        ListView list = sync.findViewById(R.id.listView_syncevents_list);
        // Lays out the rows so that getChildAt(0) is not null when the tick button is clicked.
        rows(list, R.id.textview_synceventrow_event_name);
        list.getChildAt(0).findViewById(R.id.imagebutton_sync_event_row_tick).performClick();
        return sync;
    }

    /** Map of local event id to its number of attendees. */
    private static TreeMap<Long, Integer> stored() {
        // Event ids as keys, each with the number of people PersonDAL holds for that event; a map
        // of 5 entries means 5 events were stored. assertEquals compares two such maps by content,
        // not by insertion order.
        TreeMap<Long, Integer> stored = new TreeMap<Long, Integer>();
        for (Events e : new EventDAL(AppHarness.app()).getAllEvents()) {
            stored.put(e.getEventID(), new PersonDAL(AppHarness.app()).GetAllPersonByEvent(e.getEventID()).size());
        }
        return stored;
    }

    @Test
    public void downloadsTickedEventsForPickedDateWithSessionsAndAttendees() throws Exception {
        EventListActivity eventList = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // The header's add/remove button must start SynchActivity. The captured intent is used to
        // build the sync screen, so it runs with whatever extras the event list put in.
        eventList.findViewById(R.id.button_event_header_addremovebutton).performClick();
        Intent intent = shadowOf(eventList).getNextStartedActivity();
        assertEquals(SynchActivity.class.getName(), intent.getComponent().getClassName());
        SynchActivity sync = addEventsTab(intent);
        ListView list = sync.findViewById(R.id.listView_syncevents_list);
        int name = R.id.textview_synceventrow_event_name;
        // Without a date filter, all four top-level events are listed, in the order the server
        // sends them.
        assertEquals(Arrays.asList("Annual Conference", "Member Mixer", "Board Meeting", "Café Night"), rows(list, name));

        // Date picker: from today on, so the past Board Meeting drops out.
        sync.findViewById(R.id.button_date_picker).performClick();
        Calendar today = Calendar.getInstance();
        ((DatePicker) sync.findViewById(R.id.datePicker_event_synch_datepicker))
                .updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        sync.findViewById(R.id.button_datepicker_ok).performClick();
        // Idling for 600 ms lets delayed main-looper work run after OK; only then is the filtered
        // reload awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHarness.waitFor(() -> !SyncEventFragment.isLoading);
        assertEquals(Arrays.asList("Annual Conference", "Member Mixer", "Café Night"), rows(list, name));

        // After filtering, rows 0 and 1 are Annual Conference and Member Mixer; these two are
        // ticked and Café Night is not.
        list.getChildAt(0).findViewById(R.id.imagebutton_sync_event_row_tick).performClick();
        list.getChildAt(1).findViewById(R.id.imagebutton_sync_event_row_tick).performClick();
        sync.findViewById(R.id.button_event_synch).performClick();
        AppHarness.waitFor(() -> !SyncEventFragment.isSynching);

        // 101 with its sessions 201, 202 and 202's session 301, and 102; each with its attendees.
        TreeMap<Long, Integer> expected = new TreeMap<Long, Integer>();
        expected.put(101L, 6);
        expected.put(102L, 3);
        expected.put(201L, 3);
        expected.put(202L, 3);
        expected.put(301L, 1);
        // The five entries must match exactly. A missing nested session (301) or an extra event
        // such as Café Night fails the test, and so does a wrong attendee count.
        assertEquals(expected, stored());
        // The rows are laid out again so the icons shown after the sync are the ones read.
        rows(list, name);
        for (int i = 0; i < 2; i++) {
            assertEquals(R.drawable.image_synched, image(list.getChildAt(i), R.id.imagebutton_sync_event_row_tick));
        }
        // The finish button lives outside the list, so it is looked up from the activity's content
        // view.
        assertEquals(R.drawable.image_synceventfinishred, image(sync.findViewById(android.R.id.content), R.id.imagebutton_eventsync_finsh));

        sync.onBackPressed();
        Intent back = shadowOf(sync).getNextStartedActivity();
        // Pressing back must start the event list again rather than only finishing the sync
        // screen.
        assertEquals(EventListActivity.class.getName(), back.getComponent().getClassName());
        eventList = Robolectric.buildActivity(EventListActivity.class, back).setup().get();
        // The rebuilt event list shows only the two downloaded top-level events; sessions 201, 202
        // and 301 are stored but are not listed at this level.
        assertEquals(Arrays.asList("Annual Conference", "Member Mixer"),
                rows(eventList.findViewById(R.id.listview_event_list), R.id.textview_eventrow_event_name));
    }

    @Test
    public void downloadedSessionListsItsOwnSessionsAtOnce() throws Exception {
        SynchActivity sync = addEventsTabWithFirstRowTicked();
        sync.findViewById(R.id.button_event_synch).performClick();
        AppHarness.waitFor(() -> !SyncEventFragment.isSynching);

        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // Opens the sessions of Annual Conference, then the sessions of its second session (202),
        // with no further sync in between.
        SubEventListActivityTest.row(events, 0).findViewById(R.id.imageview_eventrow_subevent_button).performClick();
        SubEventListActivity sessions = SubEventListActivityTest.open(SubEventListActivity.class, events);
        SubEventListActivityTest.row(sessions, 1).findViewById(R.id.imageview_eventrow_subevent_button).performClick();
        SubEventListActivity nested = SubEventListActivityTest.open(SubEventListActivity.class, sessions);
        View workshop = SubEventListActivityTest.row(nested, 0);
        assertEquals("Workshop A", EventListActivityTest.text(workshop, R.id.textview_eventrow_event_name));
        workshop.findViewById(R.id.imageview_eventrow_person_button).performClick();
        PersonListActivity people = SubEventListActivityTest.open(PersonListActivity.class, nested);
        // -1 is the default when the extra is missing, so this checks that the person list was
        // opened for the nested session 301.
        assertEquals(301, people.getIntent().getLongExtra("eventid", -1));
    }

    /** The first ticked row, Annual Conference with sessions, fails: the server is gone. */
    @Test
    public void failedDownloadOfFirstTickedRowShowsAsFailed() throws Exception {
        // The event list loads while the server is still up, so rows exist. The server is stopped
        // only after that, so the failure hits the download itself.
        SynchActivity sync = addEventsTabWithFirstRowTicked();
        ListView list = sync.findViewById(R.id.listView_syncevents_list);
        server.stop();
        sync.findViewById(R.id.button_event_synch).performClick();
        AppHarness.waitFor(() -> !SyncEventFragment.isSynching);
        rows(list, R.id.textview_synceventrow_event_name);
        assertEquals(R.drawable.image_errorinsynched, image(list.getChildAt(0), R.id.imagebutton_sync_event_row_tick));
        // The finish button shows the same image after a failed download as after a successful
        // one.
        assertEquals(R.drawable.image_synceventfinishred, image(sync.findViewById(android.R.id.content), R.id.imagebutton_eventsync_finsh));
    }

    @Test
    public void deleteIsRefusedWhileCheckInsAreUnsyncedThenDeletesTheWholeTree() throws Exception {
        EventDAL events = new EventDAL(AppHarness.app());
        // Builds a local tree with no server involved: event 101 requires session check-ins,
        // session 201 is under it, person 1 is saved for both, and there is one check-in at 201.
        Events conference = AppHarness.newEvent(101, "Annual Conference", "null", "2026-01-01T09:00", 3);
        conference.setSessionCheckedRequired(true);
        events.saveEvent(conference);
        events.saveEvent(AppHarness.newEvent(201, "Opening Keynote", "101", "2026-01-01T09:30", 3));
        AppHarness.savePerson(1, 101, "Anna", "Adams", 0);
        AppHarness.savePerson(1, 201, "Anna", "Adams", 1);
        CheckIn checkIn = new CheckIn();
        checkIn.setEventID(201);
        checkIn.setPersonID(1);
        checkIn.setCheckInDateTime("01-Jan-2026 09:35:00");
        checkIn.setCheckInSignatureImage("");
        checkIn.setModifiedDate("01-Jan-2026 09:35:00");
        checkIn.setCheckInSource(1);
        checkIn.setType(1);
        checkIn.setIsNewRegistration("0");
        CheckInDAL checkIns = new CheckInDAL(AppHarness.app());
        assertTrue(checkIns.SaveCheckIn(checkIn));

        SynchActivity sync = Robolectric.buildActivity(SynchActivity.class).setup().get();
        ListView list = sync.findViewById(R.id.listView_alreadysyncevents_list);
        // The already-synced tab lists only the top-level event, not its session.
        assertEquals(Arrays.asList("Annual Conference"), rows(list, R.id.textview_alreadysyncrow_event_name));
        list.getChildAt(0).findViewById(R.id.imagebutton_sync_eventrow_subevent_button).performClick();
        // The sub-event button opens another SynchActivity through an intent; building it from
        // that intent shows the session list for 101.
        SynchActivity sessions = Robolectric.buildActivity(SynchActivity.class, shadowOf(sync).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Opening Keynote"),
                rows(sessions.findViewById(R.id.listView_alreadysyncevents_list), R.id.textview_alreadysyncrow_event_name));

        // A fresh top-level sync screen is built, because the first one was left after starting
        // the session screen.
        sync = Robolectric.buildActivity(SynchActivity.class).setup().get();
        list = sync.findViewById(R.id.listView_alreadysyncevents_list);
        rows(list, R.id.textview_alreadysyncrow_event_name);
        // Captured once, so the lambdas below can poll its visibility; waiting until it is GONE
        // marks the end of each delete attempt.
        View deleting = sync.findViewById(R.id.layout_deletingLayout);

        list.getChildAt(0).findViewById(R.id.imagebutton_sync_eventrow_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirmdialog_ok).performClick();
        // The first delete is refused: the toast names the session whose check-in is blocking, and
        // both stored events remain.
        AppHarness.waitFor(() -> deleting.getVisibility() == View.GONE);
        assertEquals("Please sync check in of Opening Keynote",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(2, stored().size());

        // After the check-in is edited with a later time, the same delete and confirm go through.
        checkIns.EditCheckIn(checkIn, "01-Jan-2026 09:40:00");
        list.getChildAt(0).findViewById(R.id.imagebutton_sync_eventrow_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirmdialog_ok).performClick();
        AppHarness.waitFor(() -> deleting.getVisibility() == View.GONE);
        // The whole tree is removed: the event and its session, every stored person, the session's
        // check-ins, and the row in the on-screen list.
        assertEquals(0, stored().size());
        assertEquals(0, new PersonDAL(AppHarness.app()).GetAllPerson().size());
        assertEquals(0, checkIns.getCheckInCountByEvents(201));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void syncScreenRecreatedBySystemStillLoadsItsTabAndOpensItsMenu() throws Exception {
        ActivityController<SynchActivity> screen = Robolectric.buildActivity(SynchActivity.class).setup();
        // recreate() destroys the activity and builds a new instance, as the system does after a
        // configuration change; get() then returns the new instance, which must still work.
        screen.recreate(); // as after a change the screen does not handle itself
        SynchActivity sync = screen.get();
        sync.findViewById(R.id.button_syncevent_list_syncevents).performClick();
        AppHarness.waitFor(() -> !SyncEventFragment.isLoading);
        // Four rows means the full, unfiltered server list loaded in the recreated screen.
        assertEquals(4, rows(sync.findViewById(R.id.listView_syncevents_list), R.id.textview_synceventrow_event_name).size());
        sync.findViewById(R.id.imagebutton_syncevent_heading_menu).performClick();
        // The heading menu button must switch the pager to page 1.
        assertEquals(1, ((ViewPager) sync.findViewById(R.id.pager_syncpager)).getCurrentItem());
    }
}
