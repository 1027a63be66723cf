/*
 * Checks EventListActivity under Robolectric: which events are listed and where the list opens,
 * the row texts, the back and menu exits, the update prompt after the version check, and refilling
 * the user from saved preferences. setUp starts the server and pins the default zone to GMT, and
 * tearDown restores both. day builds dates relative to today, saveCheckIn stores check-ins
 * straight through CheckInDAL, and text reads a TextView inside a row or window.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.clmandroid.Services.VersionCheckService;
import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

    private StandInServer server;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        zone = TimeZone.getDefault();
        // With GMT as local time, stored GMT stamps read back unchanged in the row texts.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /**
     * Date offset days from today as yyyy-MM-dd, e.g. day(-1) is yesterday; joined with a time for
     * newEvent.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A check-in as CheckInBLL stores it (type 1 = check-in). */
    static void saveCheckIn(long eventId, long personId, boolean synced) {
        CheckIn checkIn = new CheckIn();
        checkIn.setEventID(eventId);
        checkIn.setPersonID(personId);
        // Times are fixed since these tests count check-ins; synced decides whether a row counts
        // one as pending.
        checkIn.setCheckInDateTime("05-Mar-2026 15:30:07");
        checkIn.setCheckInSignatureImage("");
        checkIn.setModifiedDate("05-Mar-2026 15:30:07");
        checkIn.setType(1);
        checkIn.setSynched(synced);
        new CheckInDAL(AppHarness.app()).SaveCheckIn(checkIn);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersChaptersEventsWithCountsAndOpensAtToday() throws Exception {
        // Permission type "1" with chapters 3 and 7.
        AppHarness.loginUser("1", "3,7");
        EventDAL dal = new EventDAL(AppHarness.app());
        dal.saveEvent(AppHarness.newEvent(104, "Cafe Night", "null", day(14) + "T18:00:00", 3));
        dal.saveEvent(AppHarness.newEvent(103, "Board Meeting", "null", day(-30) + "T09:00:00", 7));
        // Chapter 5 is not the user's, so 105 is left out and five events are listed: 101, 103,
        // 104, 106 and 107.
        dal.saveEvent(AppHarness.newEvent(105, "Other Chapter", "null", day(1) + "T10:00:00", 5));
        dal.saveEvent(AppHarness.newEvent(106, "Yesterday", "null", day(-1) + "T09:00:00", 3));
        dal.saveEvent(AppHarness.newEvent(107, "Later", "null", day(20) + "T09:00:00", 3));
        Events today = AppHarness.newEvent(101, "Annual Conference", "null", day(0) + "T15:45:00", 3);
        today.setSessionCheckedRequired(true);
        dal.saveEvent(today);
        for (long p = 1; p <= 3; p++) {
            AppHarness.savePerson(p, 101, "First" + p, "Last" + p, 0);
        }
        saveCheckIn(101, 1, true);
        saveCheckIn(101, 2, false);
        dal.updateTheCheckInSyncTime(101, "05-Mar-2026 12:10:05");
        // written as a check-in sync writes it, read back as the row shows it
        Calendar before = Calendar.getInstance();
        // Written as a sync writes it; the hours taken before and after bracket the write, so the
        // regex accepts either.
        dal.updateTheCheckInSyncTime(104, AppHarness.app().getCurrentGMTDateTime());
        Calendar after = Calendar.getInstance();

        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5 Events Listed", text(activity.getWindow().getDecorView(), R.id.textview_event_heading_count));
        ListView list = activity.findViewById(R.id.listview_event_list);
        assertEquals(2, list.getFirstVisiblePosition()); // 103, 106 before today; 105 is chapter 5
        View row = list.getChildAt(0);
        assertEquals("Annual Conference", text(row, R.id.textview_eventrow_event_name));
        assertEquals("15:45", text(row, R.id.textview_event_row_footer_time));
        // Two check-ins, synced or not, out of three attendees.
        assertEquals("2/3", text(row, R.id.textview_eventrow_person_count_human));
        // 12:10:05 shows as 12:10:5, and the one unsynced check-in is counted as pending.
        assertEquals("Check-in last synced on 05-Mar-2026 12:10:5 (1 pending)",
                text(row, R.id.textview_eventrow_sync_time_port));
        // Enabled for 101, saved with session check-in required, and disabled below for 104, which
        // was not.
        assertTrue(row.findViewById(R.id.imageview_eventrow_subevent_button).isEnabled());
        View next = list.getChildAt(1);
        assertEquals("Cafe Night", text(next, R.id.textview_eventrow_event_name));
        String synced = text(next, R.id.textview_eventrow_sync_time_port);
        assertTrue(synced, synced.matches("Check-in last synced on \\S+ (" + before.get(Calendar.HOUR_OF_DAY)
                + "|" + after.get(Calendar.HOUR_OF_DAY) + "):\\d+:\\d+"));
        assertFalse(next.findViewById(R.id.imageview_eventrow_subevent_button).isEnabled());
    }

    @Test
    public void backAsksBeforeClosingAndMenuHasNoAboutAndExitsTheApp() throws Exception {
        // A login screen is started and stopped first, so the later Exit can be checked to finish
        // it too.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its refill from prefs
        login.pause().stop();
        AppHarness.loginUser("0", "3,7");
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();

        // Back opens a confirm dialog; cancel closes it and keeps the activity, ok finishes it.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.button_confirmdialog_cancel).performClick();
        assertFalse(exit.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirmdialog_ok).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // The menu button turns the pager to page 1, where About is hidden and Exit finishes the
        // activity.
        activity.findViewById(R.id.imagebutton_event_heading_menu).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.textview_menu_about).getVisibility());
        activity.findViewById(R.id.textview_menu_exit).performClick();
        assertTrue(activity.isFinishing());
        // The stopped login screen, restarted after Exit, finishes too.
        login.restart().start().resume();
        assertTrue(login.get().isFinishing());
    }

    /** VersionCheckService as LoginActivity.onCreate starts it when the app starts; then a login. */
    private static void startApp() {
        // LoginActivity start-up queues VersionCheckService; the test takes that intent and
        // creates the service itself, since Robolectric does not run started services.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its refill from prefs
        Intent started = shadowOf(AppHarness.app()).getNextStartedService();
        assertEquals(VersionCheckService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(VersionCheckService.class, started).create();
        AppHarness.loginUser("0", "3,7");
    }

    @Test
    public void eventListPromptsForUpdateOnlyWhenTheServerHasAnotherVersion() throws Exception {
        MainClass app = AppHarness.app();
        startApp();
        // version is filled by the check's reply; with the installed version unchanged no dialog
        // appears.
        AppHarness.waitFor(() -> app.version != null);
        Robolectric.buildActivity(EventListActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // The installed versionName becomes 3.6, so the next check reports the app as not the
        // latest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.6";
        startApp();
        AppHarness.waitFor(() -> !app.isLatestVersion);
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Update", ((TextView) update.findViewById(R.id.textview_dialog_heading)).getText().toString());
        update.findViewById(R.id.button_confirmdialog_ok).performClick();
        // Ok starts an ACTION_VIEW intent for the app's store page and closes the dialog.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.example/store/apps/details?id=com.app.clmandroid.ui"), store.getData());
        assertFalse(update.isShowing());
    }

    @Test
    public void eventListOfARestoredAppRefillsTheUserFromItsLogin() throws Exception {
        AppHarness.app().getSharedPreferences("CLMANDROID", Context.MODE_PRIVATE).edit() // as a login left them
                .putLong("personid", 9001).putString("emailAddress", "staff@example.org")
                .putString("chapterId", "3,7").putString("permissionType", "0").commit();
        AppHarness.app().loginUser = new com.app.clmandroid.domain.User(); // the process was restarted
        new EventDAL(AppHarness.app()).saveEvent(AppHarness.newEvent(104, "Cafe Night", "null", day(14) + "T18:00:00", 3));
        ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class).setup();
        // The user is refilled from the preferences, so chapter 3's event 104 is listed.
        assertEquals("1 Event Listed", text(list.get().getWindow().getDecorView(), R.id.textview_event_heading_count));
        list.recreate(); // as after a change the screen does not handle itself
        // The recreated activity's menu still turns the pager.
        list.get().findViewById(R.id.imagebutton_event_heading_menu).performClick();
        assertEquals(1, ((ViewPager) list.get().findViewById(R.id.pager)).getCurrentItem());
    }
}
