package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        MainClass.eventTrace.clear();
        MainClass.eventIDTrace.clear();
        EventListActivity.eventListActivity = null;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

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
        checkIn.setCheckInDateTime("05-Mar-2026 15:30:07");
        checkIn.setCheckInSignatureImage("");
        checkIn.setModifiedDate("05-Mar-2026 15:30:07");
        checkIn.setType(1);
        checkIn.setSynched(synced);
        new CheckInDAL(AppHarness.app()).SaveCheckIn(checkIn);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersChaptersEventsWithCountsAndOpensAtToday() throws Exception {
        AppHarness.loginUser("1", "3,7");
        EventDAL dal = new EventDAL(AppHarness.app());
        dal.saveEvent(AppHarness.newEvent(104, "Cafe Night", "null", day(14) + "T18:00:00", 3));
        dal.saveEvent(AppHarness.newEvent(103, "Board Meeting", "null", day(-30) + "T09:00:00", 7));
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
        assertEquals("2/3", text(row, R.id.textview_eventrow_person_count_human));
        assertEquals("Check-in last synced on 05-Mar-2026 12:10:5 (1 pending)",
                text(row, R.id.textview_eventrow_sync_time_port));
        assertTrue(row.findViewById(R.id.imageview_eventrow_subevent_button).isEnabled());
        View next = list.getChildAt(1);
        assertEquals("Cafe Night", text(next, R.id.textview_eventrow_event_name));
        String synced = text(next, R.id.textview_eventrow_sync_time_port);
        assertTrue(synced, synced.matches("Check-in last synced on \\S+ (" + before.get(Calendar.HOUR_OF_DAY)
                + "|" + after.get(Calendar.HOUR_OF_DAY) + "):\\d+:\\d+"));
        assertFalse(next.findViewById(R.id.imageview_eventrow_subevent_button).isEnabled());
    }
}
