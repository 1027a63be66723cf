/*
 * Tests LoginActivity against the server: the version and device id shown at start, a good login,
 * a wrong password, and a login whose server has gone. A good login saves the user to the
 * CLMANDROID preferences, opens EventListActivity and is refilled on the next start. loginAs
 * builds the screen, lets its one-second refill run, types the credentials and clicks login. Tests
 * then wait on the background result with AppHarness.waitFor.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.clmandroid.stubs.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CLMANDROID", Context.MODE_PRIVATE);
    }

    private static LoginActivity loginAs(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refill from prefs
        ((TextView) activity.findViewById(R.id.textview_login_username)).setText(user);
        ((TextView) activity.findViewById(R.id.textview_login_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    @Test
    public void startShowsVersionAndDeviceId() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version 3.7", ((TextView) activity.findViewById(R.id.textview_version)).getText().toString());
        assertEquals("AppDeviceID : " + AppHarness.ANDROID_ID, // no IMEI and no real serial here
                ((TextView) activity.findViewById(R.id.textview_appId)).getText().toString());
    }

    @Test
    public void goodLoginSavesUserOpensEventListAndIsRefilledOnNextStart() throws Exception {
        final LoginActivity activity = loginAs("staff@example.org", "staff123");
        // The preference write marks the end of the background login.
        AppHarness.waitFor(() -> prefs().contains("personid"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9001, prefs().getLong("personid", -1));
        assertEquals("staff123", prefs().getString("password", ""));
        assertEquals("3,7", prefs().getString("chapterId", ""));
        assertEquals("0", prefs().getString("permissionType", ""));

        // Clearing loginUser acts as a fresh start: the next login screen must fill both fields
        // and the user from the saved preferences.
        MainClass mainClass = (MainClass) RuntimeEnvironment.getApplication();
        mainClass.loginUser = new com.app.clmandroid.domain.User();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("staff@example.org", ((TextView) again.findViewById(R.id.textview_login_username)).getText().toString());
        assertEquals("staff123", ((TextView) again.findViewById(R.id.textview_login_password)).getText().toString());
        assertEquals("Sam", mainClass.loginUser.getFirstName());
        assertEquals(9001, mainClass.loginUser.getPersonID());
    }

    @Test
    public void wrongPasswordShowsErrorAndSavesNothing() throws Exception {
        final LoginActivity activity = loginAs("staff@example.org", "wrong");
        final View error = activity.findViewById(R.id.textview_login_errormessage);
        AppHarness.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing was written, so the preferences are empty.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void loginThatCannotReachTheServerKeepsTheUserAndShowsError() throws Exception {
        loginAs("staff@example.org", "staff123");
        AppHarness.waitFor(() -> prefs().contains("personid"));
        MainClass app = AppHarness.app();
        // The first server's address is kept and that server stopped; a new one starts for
        // tearDown to stop, while requestUrl points at the dead address.
        String gone = server.url();
        server.stop();
        server = StandInServer.start();
        app.requestUrl = gone; // the server went away after the first login
        com.app.clmandroid.domain.User before = app.loginUser;
        final LoginActivity activity = loginAs("staff@example.org", "staff123");
        final View error = activity.findViewById(R.id.textview_login_errormessage);
        AppHarness.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertSame(before, app.loginUser); // not the first login's answer read again
    }
}
