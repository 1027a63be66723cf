package com.app.clmandroid.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.app.clmandroid.stubs.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Joins the app to its surroundings as an install and the program's start do: grants the
 * manifest's permissions, starts the stand-in server (stubs/) and points MainClass at it.
 */
public class AppHarness {

    public static StandInServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        StandInServer server = StandInServer.start();
        MainClass mainClass = (MainClass) app;
        mainClass.requestUrl = System.getProperty("clm.requestUrl", server.url());
        mainClass.registrationBaseUrl = System.getProperty("clm.registrationBaseUrl", server.registrationUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (work done on the app's own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
