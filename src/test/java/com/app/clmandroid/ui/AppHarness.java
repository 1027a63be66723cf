package com.app.clmandroid.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.stubs.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Joins the app to its surroundings as a device, an install and the program's start do: gives the
 * device its Android ID, grants the manifest's permissions, starts the stand-in server (stubs/)
 * and points MainClass at it.
 */
public class AppHarness {

    /** The device's Android ID (a device without an IMEI is identified by it). */
    public static final String ANDROID_ID = "5f3a9c0e7b21d4a6";

    public static StandInServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        StandInServer server = StandInServer.start();
        MainClass mainClass = (MainClass) app;
        mainClass.requestUrl = System.getProperty("clm.requestUrl", server.url());
        mainClass.registrationBaseUrl = System.getProperty("clm.registrationBaseUrl", server.registrationUrl());
        return server;
    }

    public static MainClass app() {
        return (MainClass) RuntimeEnvironment.getApplication();
    }

    /** The user a good login leaves in MainClass (staff@example.org of the stand-in's data). */
    public static void loginUser(String permissionType, String chapterIds) {
        MainClass mainClass = app();
        mainClass.loginUser.setPersonID(9001);
        mainClass.loginUser.setEmail("staff@example.org");
        mainClass.loginUser.setFirstName("Sam");
        mainClass.loginUser.setLastName("Staff");
        mainClass.loginUser.setPermissionType(permissionType);
        mainClass.loginUser.setChapterID(chapterIds);
    }

    /**
     * An event as the download stores it, not yet saved (set its flags, then save it with
     * new EventDAL(app()).saveEvent(event)); parentId is "null" for a top-level event and start is
     * yyyy-MM-ddTHH:mm:ss.
     */
    public static Events newEvent(long id, String name, String parentId, String start, int chapter) {
        Events event = new Events(id, name, parentId);
        event.setEventTypeID(1);
        event.setEventStartDate(start);
        event.setEventEndDate(start);
        event.setEventLocation("Main Hall");
        event.setEventTypeName("Chapter Meeting");
        event.setSyncDateTime("");
        event.setShortDescription("");
        event.setEventStatus(1);
        event.setCheckInSynchDateTime("");
        event.setPermissionType(1);
        event.setLocalChapterId(chapter);
        return event;
    }

    /** Saves an attendee of an event with the app's own DAL. */
    public static Person savePerson(long personId, long eventId, String firstName, String lastName, int isCheckIn) {
        Person person = new Person();
        person.setPersonID(personId);
        person.setEventID(eventId);
        person.setPersonSalutation("");
        person.setFirstName(firstName);
        person.setLastName(lastName);
        person.setPosition("");
        person.setCompanyName(lastName + " Ltd");
        person.setSynchDateTime("");
        person.setPhone("");
        person.setAlias("");
        person.setEmail("");
        person.setIsCheckIn(isCheckIn);
        new PersonDAL(app()).SavePerson(person);
        return person;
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
