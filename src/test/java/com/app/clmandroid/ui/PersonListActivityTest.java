/*
 * Robolectric tests that drive PersonListActivity against a local database seeded through
 * AppHarness and EventDAL, with a server started before each test and stopped after it. The
 * helpers open the list the way the event screens do: they record the parent chain in MainClass's
 * two trace maps and pass eventid, auto-register and parentid extras. They then advance the main
 * looper past the list's own delays and wait for the loading spinner to hide before reading rows,
 * header counts, dialogs, toasts, popups, signature files or the check-in and person tables. The
 * main looper only moves when it is idled, so each helper's idle time must cover the activity's
 * delay before the next step reads state.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Attendee list, check-in/out with and without signature, undo, Back; barcode, bulk and auto-register scans. */
@RunWith(RobolectricTestRunner.class)
public class PersonListActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the login, and both static trace maps and both
        // PersonFragment sync flags are then reset, so each test begins with no recorded parents
        // and no resync pending.
        server = AppHarness.start();
        AppHarness.loginUser("0", "3,7");
        MainClass.eventTrace.clear();
        MainClass.eventIDTrace.clear();
        PersonFragment.isResync = false;
        PersonFragment.isSyncCheckin = false;
    }

    @After
    public void tearDown() { server.stop(); }

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due in that time;
     * anything scheduled later stays queued.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** What EventFragment / SubEventFragment record before opening a child (parent -1 = top level). */
    static void trace(long eventId, long parentId) {
        // Both maps get the same child-to-parent pair, so Back from a child can walk up through
        // either one.
        MainClass.eventTrace.put(eventId, parentId);
        MainClass.eventIDTrace.put(eventId, parentId);
    }

    /**
     * The parent id is a string: top-level events pass "null", and sessions pass their parent's
     * id, as in "600".
     */
    static void saveEvent(long id, String parentId, boolean signIn, boolean signOut) {
        Events event = AppHarness.newEvent(id, "Gala " + id, parentId, "2026-01-01T10:00:00", 3);
        event.setCheckInSignatureRequired(signIn);
        event.setCheckOutSignatureRequired(signOut);
        new EventDAL(AppHarness.app()).saveEvent(event);
    }

    /** A top-level event 500 with Ann Adams, Bob Baker (checked in) and Cid Carter, opened from the event list. */
    static PersonListActivity openEvent(boolean signIn, boolean signOut) throws Exception {
        // The last savePerson argument is the checked-in flag, so attendee 2 starts checked in and
        // the header reads three attendees, one in and two out.
        saveEvent(500, "null", signIn, signOut);
        AppHarness.savePerson(1, 500, "Ann", "Adams", 0);
        AppHarness.savePerson(2, 500, "Bob", "Baker", 1);
        AppHarness.savePerson(3, 500, "Cid", "Carter", 0);
        trace(500, -1);
        return open(500, false, -1);
    }

    /** Starts the list as EventFragment / SubEventFragment do and waits for the first (delayed) load. */
    static PersonListActivity open(long eventId, boolean autoRegister, long parentId) throws Exception {
        Intent intent = new Intent(AppHarness.app(), PersonListActivity.class);
        intent.putExtra("eventid", eventId);
        intent.putExtra("auto-register", autoRegister);
        // Top-level opens leave the parentid extra out entirely instead of sending -1.
        if (parentId != -1) intent.putExtra("parentid", parentId);
        // setup() runs the activity through create, start and resume, but the first list load
        // waits on the search delay, so settle is still needed.
        PersonListActivity activity = Robolectric.buildActivity(PersonListActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Lets the search box's 800 ms delay pass and waits until its thread has handed the list back. */
    static void settle(PersonListActivity a) throws Exception {
        // The 800 ms lets the search box's delay fire and start the load; the spinner becomes
        // visible while that load runs.
        idle(800);
        View spinner = a.findViewById(R.id.imageview_personSerach);
        AppHarness.waitFor(() -> spinner.getVisibility() == View.GONE);
        // A further 50 ms runs tasks posted by the finished load, so the rows are laid out before
        // any test reads them.
        idle(50);
    }

    /** The rows on screen: header letters and attendee names. */
    static String names(PersonListActivity a) {
        ListView list = a.findViewById(R.id.listview_person_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose index layout is visible is a section header, so its letter is read from
            // the index button instead of the name, giving strings such as "A|" followed by names.
            boolean header = row.findViewById(R.id.layout_person_list_row_index).getVisibility() == View.VISIBLE;
            s.append(text(row, header ? R.id.button_person_list_row_index_button : R.id.textview_person_list_row_person_name)).append('|');
        }
        return s.toString();
    }

    static View row(PersonListActivity a, String name) {
        ListView list = a.findViewById(R.id.listview_person_list);
        // Only laid-out children are searched, so a row scrolled off screen is not found, and the
        // error then lists what is shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textview_person_list_row_person_name).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + names(a));
    }

    static void click(PersonListActivity a, String name, int button) { row(a, name).findViewById(button).performClick(); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static String text(PersonListActivity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static String text(Dialog d, int id) { return text(d.getWindow().getDecorView(), id); }

    static String counts(PersonListActivity a) {
        // The heading carries the total in brackets, so ten attendees with one checked in read
        // "Gala 500 (10)(1)(9)".
        return text(a, R.id.textview_person_heading) + text(a, R.id.textview_person_subheader_checkedincount)
                + text(a, R.id.textview_person_subheader_notcheckedincount);
    }

    /**
     * Whatever dialog was shown last, so ok() acts on the most recent confirm dialog even after
     * other dialogs closed.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static void ok() { dialog().findViewById(R.id.button_confirmdialog_ok).performClick(); }

    static String toast() { return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString(); }

    static void tab(PersonListActivity a, int item) throws Exception {
        // The tab menu must be opened first, because the item buttons sit in it, and each switch
        // reloads the list.
        a.findViewById(R.id.layout_person_tab_list_button).performClick();
        a.findViewById(item).performClick();
        settle(a);
    }

    /** A row button that asks for a signature: the popup opens 300 ms later. */
    static ViewGroup signaturePopup(PersonListActivity a, String name, int button) {
        click(a, name, button);
        idle(300);
        // The popup is taken from the application's most recent popup window, since it is not part
        // of the activity's view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView();
    }

    /**
     * For example, signFile("check-in", "1500.txt") points to
     * CLM_SignFiles/CLM_SignFiles500check-in/1500.txt. In these tests the file name is the person
     * id followed by the event id.
     */
    static File signFile(String type, String name) { return new File(Environment.getExternalStorageDirectory(), "CLM_SignFiles/CLM_SignFiles500" + type + "/" + name); }

    /**
     * This takes the event first, while person() below takes the person first, following the DAL's
     * argument order.
     */
    static CheckIn checkIn(long eventId, long personId) { return new CheckInDAL(AppHarness.app()).getCheckInByEventAndPerson(eventId, personId); }

    /**
     * Fixed to event 500 and attendee 2, the attendee the check-out test uses.
     */
    static CheckIn checkOut() { return new CheckInDAL(AppHarness.app()).getCheckOutByEventAndPerson(500, 2); }

    static Person person(long personId, long eventId) { return new PersonDAL(AppHarness.app()).getPersonByEventAndPersonID(personId, eventId); }

    @Test
    public void tabsShowCountsAndSwitchListAndIndexJumpsToLetter() throws Exception {
        saveEvent(500, "null", false, false);
        // The last surname starts with a digit, and the list sorts it under a "3" header ahead of
        // the letters.
        String[] last = {"Adams", "Baker", "Carter", "Dixon", "Evans", "Fox", "Green", "Hill", "Zeller", "3M"};
        // Only i == 1 is saved as checked in, which gives the counts of one in and nine out.
        for (int i = 0; i < last.length; i++) AppHarness.savePerson(i + 1, 500, "P" + i, last[i], i == 1 ? 1 : 0);
        trace(500, -1);
        PersonListActivity a = open(500, false, -1);
        assertEquals("Gala 500 (10)(1)(9)", counts(a));
        assertTrue(names(a).startsWith("3|P9 3M|A|P0 Adams|B|P1 Baker|"));

        tab(a, R.id.layout_person_checkedin_button);
        assertEquals("B|P1 Baker|", names(a));
        tab(a, R.id.layout_person_notcheckedin_button);
        assertTrue(names(a).startsWith("3|P9 3M|A|P0 Adams|C|P2 Carter|"));
        tab(a, R.id.layout_person_allguest_button);

        ListView list = a.findViewById(R.id.listview_person_list);
        // Tapping any header letter opens the index dialog.
        list.getChildAt(0).findViewById(R.id.button_person_list_row_index_button).performClick();
        Dialog index = dialog();
        // Digit buttons sit on the dialog's seventh line, apart from the letter lines.
        ViewGroup digits = index.findViewById(R.id.layout_dialog_personindex_line7);
        assertEquals("3", text(digits.getChildAt(0), R.id.button_person_index_button));
        ViewGroup line1 = index.findViewById(R.id.layout_dialog_personindex_line1);
        // The fifth button of the first line is the letter the list then jumps to, E.
        line1.getChildAt(4).findViewById(R.id.button_person_index_button).performClick();
        // 1300 ms lets the dialog close itself and the list scroll to that letter.
        idle(1300);
        assertFalse(index.isShowing());
        assertTrue(names(a).startsWith("E|P4 Evans|"));

        // With the event traced at parent -1, Back starts the event list.
        a.onBackPressed();
        assertEquals(EventListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersByNameAfterItsDelayAndClearingBringsBackAll() throws Exception {
        PersonListActivity a = openEvent(false, false);
        TextView box = a.findViewById(R.id.edittext_person_subheader_search_portrait);
        box.setText("Bak");
        // The spinner is shown at once after typing, while the filter itself still waits for the
        // delay.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageview_personSerach).getVisibility());
        // a tap on the list after keys were typed (a scanner is a keyboard) lays its rows out again
        ((ListView) a.findViewById(R.id.listview_person_list)).onTouchModeChanged(true);
        settle(a);
        assertEquals("Bob Baker|", names(a));
        box.setText("");
        settle(a);
        assertEquals("A|Ann Adams|B|Bob Baker|C|Cid Carter|", names(a));
    }

    @Test
    public void listRecreatedBySystemStillGoesBack() throws Exception {
        saveEvent(500, "null", false, false);
        trace(500, -1);
        ActivityController<PersonListActivity> list = Robolectric.buildActivity(PersonListActivity.class,
                new Intent(AppHarness.app(), PersonListActivity.class).putExtra("eventid", 500L)).setup();
        list.recreate(); // as after a change the screen does not handle itself
        // After the rebuild, Back still finds its way from the traced parent -1 to the event list.
        list.get().onBackPressed();
        assertEquals(EventListActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInWithoutSignatureStoresUnsyncedCheckInAndUndoTakesItBack() throws Exception {
        PersonListActivity a = openEvent(false, false);
        click(a, "Ann Adams", R.id.button_person_list_row_checkin);
        // The counts change right away, before the list reload that follows the check-in.
        assertEquals("Gala 500 (3)(2)(1)", counts(a));
        CheckIn stored = checkIn(500, 1);
        // Type 1 marks a check-in; the check-out test reads type 2 from the same table.
        assertEquals(1, stored.getType());
        assertFalse(stored.isSynched());
        assertEquals(9001, stored.getModifiedBy());
        assertEquals("", stored.getCheckInSignatureImage());
        // The stored time has a two-digit day, a three-letter month, a four-digit year and a time
        // of day with seconds.
        assertTrue(stored.getCheckInDateTime().matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(ShadowLog.getLogsForTag("CheckinLog").stream().anyMatch(l -> l.msg.startsWith("CI event 500 person 1 ")));

        // The list reloads 1 s after a check-in, and that reload hides the row's check-in button.
        idle(1000);
        settle(a);
        assertEquals(View.GONE, row(a, "Ann Adams").findViewById(R.id.layout_person_list_row_checkin).getVisibility());
        click(a, "Ann Adams", R.id.button_person_list_row_uncheck);
        assertEquals("Check in will be cancelled.", text(dialog(), R.id.textview_confirmdialog_message));
        ok();
        idle(1000);
        assertNull(checkIn(500, 1));
        // Undo also clears the person's checked-in flag, not only the check-in row.
        assertEquals(0, person(1, 500).getIsCheckIn());
        assertEquals("Gala 500 (3)(1)(2)", counts(a));
    }

    @Test
    public void checkInWithDrawnSignatureWritesBase64PngFileAndStoresItsName() throws Exception {
        PersonListActivity a = openEvent(true, false);
        // Bulk mode is refused while the event needs a check-in signature.
        a.findViewById(R.id.layout_person_barcode_bulk_button).performClick();
        assertEquals("Cannot enable Bulk Checkin for events required signature", toast());

        ViewGroup popup = signaturePopup(a, "Ann Adams", R.id.button_person_list_row_checkin);
        // Closing the popup asks for confirmation; once that is accepted the popup closes and
        // nothing is stored.
        popup.findViewById(R.id.imageButton_signature_close).performClick();
        ok();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(checkIn(500, 1));

        popup = signaturePopup(a, "Ann Adams", R.id.button_person_list_row_checkin);
        // The popup's second child is the drawing pad, and the down, move and up events draw one
        // stroke on it.
        View pad = popup.getChildAt(1);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 20, 0));
        popup.findViewById(R.id.button_signature_getsign).performClick();
        // Submitting the signature runs the save, and 500 ms lets the result dialog appear.
        idle(500);
        assertEquals("Check in Saved", text(dialog(), R.id.textview_dialog_heading));
        assertEquals("1500.txt", checkIn(500, 1).getCheckInSignatureImage());
        assertEquals("Gala 500 (3)(2)(1)", counts(a));
        byte[] png = Base64.getDecoder().decode(Files.readString(signFile("check-in", "1500.txt").toPath()).trim());
        // A PNG file starts with a fixed signature whose bytes 1 to 3 spell "PNG", so this checks
        // the decoded content is a PNG image.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void checkOutWithSignatureAndUndoRemovesRowAndFile() throws Exception {
        PersonListActivity a = openEvent(false, true);
        ViewGroup popup = signaturePopup(a, "Bob Baker", R.id.button_person_list_row_checkout);
        // The popup's label shows it was opened for a check-out, not a check-in.
        assertEquals(" Check out", text(popup, R.id.textview_signature_getsign));
        popup.findViewById(R.id.button_signature_getsign).performClick();
        idle(500);
        assertEquals("Check Out Saved", text(dialog(), R.id.textview_dialog_heading));
        CheckIn out = checkOut();
        // The check-out is stored as type 2, and its file name goes in the same signature field as
        // a check-in's.
        assertEquals(2, out.getType());
        assertEquals("2500.txt", out.getCheckInSignatureImage());
        File file = signFile("check-out", "2500.txt");
        assertTrue(file.exists());

        // Waits for the reload after the check-out, so the undo button shows on the row.
        idle(500);
        settle(a);
        click(a, "Bob Baker", R.id.button_person_list_row_undocheckout);
        assertEquals("Check out will be cancelled.", text(dialog(), R.id.textview_confirmdialog_message));
        ok();
        idle(1000);
        assertNull(checkOut());
        // Undoing the check-out deletes the signature file as well as the table row.
        assertFalse(file.exists());
        assertEquals(0, person(2, 500).getIsCheckOut());
    }

    // Barcode scans

    /**
     * Barcode tab, then single or bulk, then the Bluetooth dialog's "Already Connected" and its 2 s.
     * That button clears the search box, so this also waits for the list reload it starts.
     */
    static void arm(PersonListActivity a, int item) throws Exception {
        a.findViewById(R.id.layout_person_tab_barcode_button).performClick();
        a.findViewById(item).performClick();
        Dialog bluetooth = dialog();
        // Closing the dialog, as the Bluetooth prompt's "Already Connected" does, arms the
        // scanner.
        bluetooth.findViewById(R.id.button_confirmdialog_cancel).performClick();
        // 2 s covers that button's delay before the scanner field takes over.
        idle(2000);
        View spinner = a.findViewById(R.id.imageview_personSerach);
        AppHarness.waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    /** The scanner types the id and a newline into the focused field; the app reads it 1 s later. */
    static void scan(PersonListActivity a, String id) {
        TextView reader = a.findViewById(R.id.textview_barcodeReader);
        // Scanner input goes to the focused field, so a scan typed elsewhere would never reach the
        // app.
        assertTrue(reader.hasFocus());
        reader.setText(id + "\n");
        // The app reads the field 1 s after the text changes.
        idle(1000);
    }

    @Test
    public void singleScanChecksInTheAttendeeAndReportsUnknownIds() throws Exception {
        PersonListActivity a = openEvent(false, false);
        arm(a, R.id.layout_person_barcodeSingle_button);
        // Both "1000001" and plain "1" find attendee 1 in this test, while "77" and "AB-77" find
        // no one.
        scan(a, "1000001");
        assertEquals("Ann Adams sucessfully checked in", toast());
        assertEquals(1, checkIn(500, 1).getType());
        assertEquals("Gala 500 (3)(2)(1)", counts(a));
        // Without this reload the second scan of attendee 1 would still see the row as it was
        // before the check-in.
        idle(1000); // the list reloads 1 s after a check-in
        settle(a);
        scan(a, "1");
        assertEquals("Ann Adams already checked in", toast());
        scan(a, "77");
        assertEquals("No person Found", toast());
        scan(a, "AB-77");
        assertEquals("No person Found", toast());
    }

    @Test
    public void bulkSubmitChecksInTheListedAttendeesAndSkipsUnknownIds() throws Exception {
        PersonListActivity a = openEvent(false, false);
        arm(a, R.id.layout_person_barcode_bulk_button);
        Dialog bulk = dialog();
        ((TextView) bulk.findViewById(R.id.edittext_idlist)).setText("1\n\n99\n1000003\n"); // with an empty line
        idle(1000);
        ListView found = bulk.findViewById(R.id.listview_idlist);
        // The id list is filled by a background lookup, so the test waits for its adapter to
        // appear.
        AppHarness.waitFor(() -> found.getAdapter() != null);
        assertEquals(2, found.getAdapter().getCount());

        bulk.findViewById(R.id.button_confirmdialog_ok).performClick();
        AppHarness.waitFor(() -> !bulk.isShowing());
        assertEquals("Bulk Check in pocess Completed", toast());
        // Attendees 1 and 3 are checked in here and attendee 2 already was, so all three are in
        // and none out.
        assertEquals("Gala 500 (3)(3)(0)", counts(a));
        assertEquals(1, checkIn(500, 3).getType());
        assertNull(checkIn(500, 99));
        // About 2 s after the bulk run, the app asks whether to sync now.
        idle(2000);
        assertEquals("Do you want to sync check in now ?", text(dialog(), R.id.textview_confirmdialog_message));
    }

    @Test
    public void scanInSessionRegistersBaseEventAttendeeWithPlaceholderInParentSession() throws Exception {
        saveEvent(600, "null", false, false);
        // Events 600, 601 and 602 form a chain, with 602 a session inside 601 and 601 a session
        // inside 600.
        saveEvent(601, "600", false, false);
        saveEvent(602, "601", false, false);
        AppHarness.savePerson(1, 600, "Ann", "Adams", 0);
        // Attendee 3 is registered, and checked in, only in base event 600, so scanning in 602 has
        // to register them.
        AppHarness.savePerson(3, 600, "Cid", "Carter", 1);
        AppHarness.savePerson(1, 602, "Ann", "Adams", 0);
        trace(600, -1); // event list -> sessions of 600 -> sessions of 601 -> attendees of 602
        trace(601, 600);
        trace(602, 601);
        // Auto-register is on, and 601 is passed as the parent of 602.
        PersonListActivity a = open(602, true, 601);
        arm(a, R.id.layout_person_barcodeSingle_button);
        scan(a, "3");
        assertEquals("Cid Carter sucessfully checked in", toast());

        assertEquals(1, person(3, 602).getIsCheckIn());
        // The new attendee is marked as a new registration both on the person and on the check-in.
        assertEquals(1, person(3, 602).getIsNewRegistration());
        assertEquals("true", checkIn(602, 3).getIsNewRegistration());
        assertEquals(5, person(3, 601).getIsCheckIn()); // placeholder registration in the parent session
        assertEquals("null", checkIn(601, 3).getCheckInDateTime());
        // The base event's own check-in stays as it was.
        assertEquals(1, person(3, 600).getIsCheckIn());
        idle(1000);
        settle(a);
        assertTrue(names(a).contains("Cid Carter"));

        a.onBackPressed();
        // Back goes to the parent session list, not the event list, and drops 602 from the trace.
        assertEquals(601, shadowOf(a).getNextStartedActivity().getLongExtra("eventid", -1));
        assertFalse(MainClass.eventIDTrace.containsKey(602L));
    }
}
