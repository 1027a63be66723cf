/*
 * Robolectric tests of AboutActivity in its two roles, the registration form and the About page,
 * each opened from a stored top-level event's attendee list. A further test checks that
 * BarCodeReaderActivity shows an overflow menu in its action bar. Each test starts the
 * StandInServer through AppHarness and clears MainClass's static event traces, which outlive a
 * single test.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        // The traces are static, so entries left by an earlier test would change where Back leads.
        MainClass.eventTrace.clear();
        MainClass.eventIDTrace.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The attendee list of a stored top-level event 101, as the event list opens it. */
    private static PersonListActivity attendeeList() {
        AppHarness.loginUser("0", "3,7");
        // Chapter 3 is in the user's list "3,7". The event must be stored on the device, or
        // MenuFragment hides About.
        new EventDAL(AppHarness.app()).saveEvent(AppHarness.newEvent(101, "Annual Conference", "null", "2026-03-05T09:00:00", 3));
        // Marks 101 as top-level, with -1 as its parent.
        MainClass.eventTrace.put(101L, -1L);
        return Robolectric.buildActivity(PersonListActivity.class,
                new Intent().putExtra("eventid", 101L).putExtra("auto-register", false)).setup().get();
    }

    @Test
    public void registerLoadsTheFormOfTheUserAndEventAndBackReturnsToThePersonList() throws Exception {
        PersonListActivity persons = attendeeList();
        // The add/remove button starts the Register screen, and the intent it started is then
        // built into a real AboutActivity.
        persons.findViewById(R.id.button_person_addremovebutton).performClick();
        AboutActivity register = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(persons).getNextStartedActivity()).setup().get();

        assertEquals("Register", ((TextView) register.findViewById(R.id.textview_about_heading)).getText().toString());
        WebView form = register.findViewById(R.id.webView_registration);
        // RegistrationBLL builds base + personId + "/" + eventId, so login person 9001 and event
        // 101 give 9001/101.
        assertEquals(server.registrationUrl() + "9001/101", shadowOf(form).getLastLoadedUrl());
        View spinner = register.findViewById(R.id.imageview_register_page_loading);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Robolectric's WebView loads nothing, so onPageFinished is called directly. Idling the
        // main looper then lets queued UI work run before the spinner is checked.
        shadowOf(form).getWebViewClient().onPageFinished(form, shadowOf(form).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());

        register.onBackPressed();
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(101, back.getLongExtra("eventid", -1));
    }

    @Test
    public void aboutFromTheAttendeeListsMenuReturnsThereOnBack() throws Exception {
        PersonListActivity persons = attendeeList();
        // With no active network, the About page shows its offline message.
        shadowOf((ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // This view is clickable only because event 101 is stored, which is what MenuFragment's
        // check requires.
        persons.findViewById(R.id.textview_menu_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(persons).getNextStartedActivity()).setup().get();
        assertEquals("About", ((TextView) about.findViewById(R.id.textview_about_heading)).getText().toString());
        assertEquals("No network connection", ((TextView) about.findViewById(R.id.textview_network_message)).getText().toString());

        about.onBackPressed();
        Intent back = shadowOf(about).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(101, back.getLongExtra("eventid", -1));
        // Building from the returned intent shows that the attendee list can be reopened from it
        // without an exception.
        Robolectric.buildActivity(PersonListActivity.class, back).setup();
    }

    @Test
    public void barCodeReaderShowsItsMenuInTheActionBar() {
        BarCodeReaderActivity reader = Robolectric.buildActivity(BarCodeReaderActivity.class).setup().get();
        // The overflow button exists only after the action bar has drawn, which the 100 ms of
        // looper time allows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the action bar's first frame
        ArrayList<View> overflow = new ArrayList<View>();
        // The overflow button is found by its content description rather than by an id.
        reader.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(overflow.isEmpty());
    }
}
