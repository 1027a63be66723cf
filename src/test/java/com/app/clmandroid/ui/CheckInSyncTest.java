/*
 * Drives check-in sync under Robolectric against the StandInServer from AppHarness. setUp logs a
 * user in for chapters 3 and 7, stores event 101 with session check-in required and persons 1 to
 * 5, and pins the default zone to UTC; tearDown stops the server and restores the zone. Each test
 * records check-ins through CheckInBLL the way the person screen does, then triggers a sync from
 * the person list tab, the event row or CheckInBLL directly. It waits on the main looper with
 * waitWithClock, then checks local person states, the server's check-ins and check-outs, and the
 * last-synced text. The server already lists person 6 as checked in for event 101, so server rows
 * start with 6.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.businesslogiclayer.Signature;
import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.stubs.StandInServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Check-in sync, force sync and refresh of an event, from the person list and the event row. */
@RunWith(RobolectricTestRunner.class)
public class CheckInSyncTest {

    /**
     * Replaced in forceSyncSendsAgainWhatWasSynced, so tearDown stops whichever instance is
     * current.
     */
    private StandInServer server;
    /**
     * The default zone from before setUp, put back in tearDown so later test classes see their own
     * zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // local time = GMT, so the shown hour is checkable
        server = AppHarness.start();
        // Permission type "0" with chapters "3,7"; event 101 is created in chapter 3, the last
        // newEvent argument, so it is one of the user's events.
        AppHarness.loginUser("0", "3,7");
        Events event = AppHarness.newEvent(101, "Old name", "null", "2026-01-01T09:00:00", 3);
        // Set before saveEvent so the stored row carries the session check-in flag.
        event.setSessionCheckedRequired(true);
        new EventDAL(AppHarness.app()).saveEvent(event);
        // Persons 1 to 5 attend event 101; tests check in only 1 and 2, so only those appear among
        // uploads.
        for (int id = 1; id <= 5; id++) {
            AppHarness.savePerson(id, 101, "P" + id, "L" + id, 0);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** As PersonFragment does: checkInPerson set, the signature pad saved, then the BLL save. */
    private static void checkIn(long personId, boolean out, boolean sign) {
        // MainClass.checkInPerson is shared state read by CheckInBLL, so it must be set before the
        // save call below.
        MainClass app = AppHarness.app();
        app.checkInPerson = new PersonDAL(app).getPersonByEventAndPersonID(personId, 101);
        if (sign) {
            // Laid out at 8 by 8 pixels so the pad has a size to draw when saved; the first test
            // reads the stored text back from under CLM_SignFiles.
            Signature pad = new Signature(app, null);
            pad.layout(0, 0, 8, 8);
            pad.save(pad, "check-in");
        }
        CheckInBLL bll = new CheckInBLL(app);
        // out picks check-out instead of check-in, sign tells the BLL whether a signature was
        // saved, and either call must report success.
        assertTrue(out ? bll.saveCheckOutDataToDB(sign) : bll.saveCheckInDataToDB(sign));
    }

    private static Person person(long id) {
        return new PersonDAL(AppHarness.app()).getPersonByEventAndPersonID(id, 101);
    }

    /**
     * Collects PersonID from each JSON row in order, so assertions compare the upload order as
     * well as which persons were sent.
     */
    private static List<Long> ids(JSONArray rows) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.getJSONObject(i).getLong("PersonID"));
        }
        return ids;
    }

    private static PersonListActivity personList() {
        // setup() runs the lifecycle through resume; the looper is then drained so work posted
        // during start-up runs before the test touches the views.
        PersonListActivity activity = Robolectric.buildActivity(PersonListActivity.class,
                new Intent().putExtra("eventid", 101L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Like AppHarness.waitFor, also moving the clock on for the screens' delayed refresh (not to the 60 s timeouts). */
    static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds of 50 ms real sleep plus 100 ms of looper time: about 7.5 s of wall
        // clock and 15 s of looper clock, so the background thread can answer and delayed
        // main-thread refreshes run.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop so a condition that never became true fails with a
        // message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String syncedText() {
        // Reads event 101's stored sync time back in the form the screens show it.
        return AppHarness.app().getEventBll(AppHarness.app()).getLastCheckInSyncedOn(101);
    }

    private static String stamp(Date now) {
        // Only date and hour are compared, since minutes and seconds move during the sync; H has
        // no zero padding, matching the shown text.
        return "Check-in last synced on " + new SimpleDateFormat("dd-MMM-yyyy H:").format(now);
    }

    @Test
    public void syncTabSendsCheckInsWithSignatureAndCheckOutsAndBringsBackTheServerCheckIn() throws Exception {
        AppHarness.savePerson(6, 101, "Finn", "Foster", 0); // checked in on the server only
        // Person 1 is checked in with a signature, person 2 checked in and then out without one.
        checkIn(1, false, true);
        // The text the pad wrote for person 1 and event 101, compared below with what the server
        // received.
        String signature = new String(Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory().getPath(),
                "CLM_SignFiles", "CLM_SignFiles101check-in", "1101.txt"))).trim();
        checkIn(2, false, false);
        checkIn(2, true, false);
        PersonListActivity activity = personList();
        // Taken before the click so the stamp check passes whichever of the two hours the sync
        // lands in.
        Date before = new Date();

        activity.findViewById(R.id.layout_person_SyncCheckin_button).performClick();
        waitWithClock(() -> !PersonFragment.isSyncCheckin); // the tab's handler ran

        // 2 is the settled state: the server's check-in of person 6 was brought down and person
        // 2's check-out was sent.
        assertEquals(2, person(6).getIsCheckIn());
        assertEquals(2, person(2).getIsCheckOut());
        // The server's own row for 6 comes first, then the uploads in local order.
        assertEquals(Arrays.asList(6L, 1L, 2L), ids(server.checkIns(101)));
        // Index 1 is person 1's upload, which must carry the signature text unchanged.
        assertEquals(signature, server.checkIns(101).getJSONObject(1).getString("CheckInSignatureImage"));
        assertEquals(Arrays.asList(2L), ids(server.checkOuts(101)));
        assertEquals(2, person(1).getIsCheckIn());
        String text = syncedText();
        assertTrue(text, text.startsWith(stamp(before)) || text.startsWith(stamp(new Date())));
    }

    @Test
    public void eventRowSyncSendsAnUndoOfAServerCheckIn() throws Exception {
        // Person 6 starts at 0 locally but checked in on the server; the first row sync brings
        // that check-in down.
        AppHarness.savePerson(6, 101, "Finn", "Foster", 0);
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is event 101, the only stored event.
        View row = ((ListView) activity.findViewById(R.id.listview_event_list)).getChildAt(0);
        View progress = activity.findViewById(R.id.layout_checkin_progres);
        row.findViewById(R.id.button_eventrow_synccheckin).performClick();
        waitWithClock(() -> progress.getVisibility() == View.GONE); // the row's handler ran
        assertEquals(2, person(6).getIsCheckIn());

        assertTrue(new CheckInBLL(activity).deleteIndividualCheckInFromDB(person(6))); // the undo dialog's call
        checkIn(6, false, false); // checked in again before the undo is synced (state 4), then undone
        assertTrue(new CheckInBLL(activity).deleteIndividualCheckInFromDB(person(6)));
        // After check-in, undo, check-in and undo, the test expects 3 with no local check-in row
        // left, so the next sync must tell the server.
        assertEquals(3, person(6).getIsCheckIn());
        assertNull(new CheckInDAL(activity).getCheckInByEventAndPerson(101, 6));
        row.findViewById(R.id.button_eventrow_synccheckin).performClick();
        waitWithClock(() -> progress.getVisibility() == View.GONE);

        // After the second sync the undo has reached the server: it lists no check-ins and the
        // person is back at 0.
        assertEquals(0, person(6).getIsCheckIn());
        assertEquals(0, server.checkIns(101).length());
        assertTrue(((TextView) row.findViewById(R.id.textview_eventrow_sync_time_port)).getText().toString()
                .startsWith("Check-in last synced on "));
    }

    @Test
    public void forceSyncSendsAgainWhatWasSynced() throws Exception {
        // Person 1 is synced first, reaching state 2, so a plain sync would have nothing left to
        // send.
        checkIn(1, false, false);
        PersonListActivity activity = personList();
        activity.findViewById(R.id.layout_person_SyncCheckin_button).performClick();
        waitWithClock(() -> !PersonFragment.isSyncCheckin);
        assertEquals(2, person(1).getIsCheckIn());
        server.stop();
        server = AppHarness.start(); // a server that lost the device's check-in

        // Force sync sends synced records again to the new server.
        activity.findViewById(R.id.layout_Force_Sync_button).performClick();
        // AppHarness.waitFor suffices since no delayed main-thread work is needed; 2 rows are the
        // new server's own row plus the resend.
        AppHarness.waitFor(() -> server.checkIns(101).length() == 2);
        assertEquals(Arrays.asList(6L, 1L), ids(server.checkIns(101)));
    }

    @Test
    public void uploadIsRefusedWithoutTheDeviceIdAndCarriesItOnceGranted() throws Exception {
        // An empty device id with the phone-state permission denied leaves the upload without an
        // id to send.
        MainClass.appDeviceId = "";
        shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        checkIn(1, false, false);
        PersonListActivity activity = personList();
        activity.findViewById(R.id.layout_person_SyncCheckin_button).performClick();
        waitWithClock(() -> !PersonFragment.isSyncCheckin);
        // The refusal shows as a toast and as MainClass.checkInError, and only the server's own
        // row remains.
        assertEquals("Cannot access Device ID , please restart app", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.app().checkInError);
        assertEquals(Arrays.asList(6L), ids(server.checkIns(101)));

        // With the permission granted the next sync reads the id, and the upload carries
        // AppHarness.ANDROID_ID as AppID.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.layout_person_SyncCheckin_button).performClick();
        AppHarness.waitFor(() -> server.checkIns(101).length() == 2);
        assertEquals(AppHarness.ANDROID_ID, server.checkIns(101).getJSONObject(1).getString("AppID"));
    }

    @Test
    public void eventRowRefreshBringsEventSessionsAndAttendeesUpToDate() throws Exception {
        AppHarness.savePerson(99, 101, "Gone", "Person", 0); // no longer listed by the server
        AppHarness.savePerson(99, 102, "Gone", "Person", 0); // still attends another event
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View progress = activity.findViewById(R.id.layout_checkin_progres);
        ((ListView) activity.findViewById(R.id.listview_event_list)).getChildAt(0)
                .findViewById(R.id.button_eventrow_syncevents).performClick();
        waitWithClock(() -> progress.getVisibility() == View.GONE);

        // -1 is the id returned once person 99 no longer attends 101 after the refresh, while 99's
        // row for event 102 is kept.
        assertEquals(-1, person(99).getPersonID());
        assertEquals(99, new PersonDAL(activity).getPersonByEventAndPersonID(99, 102).getPersonID());
        assertEquals(6, person(6).getPersonID());
        // Persons 1 to 5 plus person 6 from the server give 6, with 99 removed.
        assertEquals(6, new PersonDAL(activity).GetAllPersonByEvent(101).size());
        // Event name, sessions 201 and 202, and session 202's 3 attendees all come from the
        // server's reply.
        assertEquals("Annual Conference", new EventDAL(activity).getEventDetails(101).getEventName());
        assertEquals(Arrays.asList(201L, 202L), new EventDAL(activity).getSubEventsIDs(101));
        assertEquals(3, new PersonDAL(activity).GetAllPersonByEvent(202).size());
    }

    @Test
    public void lastSyncedTextIsLocalTimeAndAnUnreadableStampIsShownAsStored() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // January: GMT-5, no summer time
        EventDAL events = new EventDAL(AppHarness.app());
        // Stored time is GMT: 02:30:07 on 10 Jan minus 5 hours is 21:30:07 on 9 Jan, shown with
        // unpadded seconds as 21:30:7.
        events.updateTheCheckInSyncTime(101, "10-Jan-2026 02:30:07");
        assertEquals("Check-in last synced on 09-Jan-2026 21:30:7", syncedText());
        events.updateTheCheckInSyncTime(101, "10-janv.-2026 02:30:07"); // written under French month names
        // A stamp that fails to parse is shown after the prefix exactly as stored.
        assertEquals("Check-in last synced on 10-janv.-2026 02:30:07", syncedText());
    }

    @Test
    public void aReplyThatComesAfterItsTimeoutIsDropped() throws Exception {
        checkIn(1, false, false);
        checkIn(2, false, false);
        MainClass app = AppHarness.app();
        // A main-looper handler takes the sync's messages, which the test drives by idling the
        // looper.
        app.checkinSyncHAndler = new Handler(Looper.getMainLooper());
        synchronized (server) { // the server answers nothing until this block ends
            // Started inside the lock, so the first request waits at the server while the 61 s
            // idle moves past its timeout.
            new CheckInBLL(app).checkingUnsyncedCheckInData(101);
            Thread.sleep(300); // person 1's request is on its way
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // it times out, person 2 is sent
        }
        // Three rows once the lock is released: the server's own plus persons 1 and 2.
        waitWithClock(() -> server.checkIns(101).length() == 3);
        for (int i = 0; i < 20; i++) { // the late reply for person 1 comes in
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The late reply does not mark person 1 synced, and the error flag stays set.
        assertTrue(app.checkInError);
        List<CheckIn> unsynced = new CheckInDAL(app).GetAllNotSynchCheckIn(101);
        assertEquals(1, unsynced.size()); // timed out, so sent again next time
        assertEquals(1, unsynced.get(0).getPersonID());
    }

    @Test
    public void syncTappedOnTwoEventRowsWhileTheListScrollsRefreshesEachRowWithItsOwnEvent() throws Exception {
        EventDAL events = new EventDAL(AppHarness.app());
        // Eleven more events, 102 to 112, dated 2 to 12 Jan, so the list is long enough to scroll
        // rows out of view.
        for (int day = 2; day <= 12; day++) {
            events.saveEvent(AppHarness.newEvent(100 + day, "Event " + day, "null", String.format("2026-01-%02dT09:00:00", day), 3));
        }
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rows' entry slide
        ListView list = activity.findViewById(R.id.listview_event_list);
        View progress = activity.findViewById(R.id.layout_checkin_progres);
        // Rows 0 and 1 are events 101 and 102.
        list.getChildAt(0).findViewById(R.id.button_eventrow_synccheckin).performClick();
        list.getChildAt(1).findViewById(R.id.button_eventrow_synccheckin).performClick();
        list.scrollListBy(list.getHeight()); // the user scrolls on: the tapped rows' views are reused further down
        list.scrollListBy(list.getHeight());
        waitWithClock(() -> progress.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the second row's report

        // From position 1 on, position p shows Event p+1; each visible row must match, so a late
        // sync result has not written into a reused view.
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("Event " + (first + i + 1), ((TextView) list.getChildAt(i)
                    .findViewById(R.id.textview_eventrow_event_name)).getText().toString());
        }
        // Scrolled back to the top, row 1 (event 102) shows its own sync stamp.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.textview_eventrow_sync_time_port)).getText()
                .toString().startsWith("Check-in last synced on "));
    }
}
