/*
 * Robolectric tests of swapping an attendee, starting from PersonListActivity's long-press and
 * Swap button and going through PersonSwapActivity's search, pick and confirm. setUp stores
 * top-level event 101 with attendees 1 and 2 on the device and records it in eventTrace with
 * parent -1. The assertions show the server holding attendees 1 to 6 for that event. swapAnnaFor
 * performs the whole flow and returns once a toast has appeared, and the tests then compare the
 * toast, the server's attendee ids and the device's attendee ids.
 */
package com.app.clmandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.stubs.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Swapping an attendee of a downloaded top-level event for a person found on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonSwapTest {

    /**
     * Started in setUp and stopped in tearDown; the tests read its attendee ids for event 101.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        AppHarness.loginUser("0", "3,7");
        new EventDAL(AppHarness.app()).saveEvent(AppHarness.newEvent(101, "Annual Conference", "null", "2026-01-01T09:00", 3));
        AppHarness.savePerson(1, 101, "Anna", "Adams", 0);
        AppHarness.savePerson(2, 101, "Ben", "Baker", 0);
        MainClass.eventTrace.clear();
        // Without this entry the person list would have no parent recorded for event 101.
        MainClass.eventTrace.put(101L, -1L); // as EventFragment leaves it when it opens the person list
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The person list, once its start-up reload (after the search box's 800 ms debounce) has run. */
    private static PersonListActivity personList(Intent intent) throws Exception {
        PersonListActivity list = Robolectric.buildActivity(PersonListActivity.class, intent).setup().get();
        // One second covers the 800 ms search delay, so the first load has started before the
        // spinner check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View loading = list.findViewById(R.id.imageview_personSerach);
        AppHarness.waitFor(() -> loading.getVisibility() == View.GONE);
        return list;
    }

    /** The names on a list's rows (header rows have an empty name). */
    private static List<String> names(ListView list, int nameId) {
        // populateItems lays out the rows, so getChildAt returns real views.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString();
            // Header rows are skipped by their empty name, so only attendee names are returned.
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /** Long-press Anna Adams (row 1, after the "A" header), Swap, search, pick the only result, confirm. */
    private static PersonSwapActivity swapAnnaFor(String search) throws Exception {
        PersonListActivity list = personList(new Intent(AppHarness.app(), PersonListActivity.class)
                .putExtra("eventid", 101L).putExtra("auto-register", false));
        ListView persons = list.findViewById(R.id.listview_person_list);
        shadowOf(persons).populateItems();
        // The long-click listener is called directly, at position 1, because position 0 holds the
        // header.
        persons.getOnItemLongClickListener().onItemLongClick(persons, persons.getChildAt(1), 1, 0);
        list.findViewById(R.id.button_personSwap).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonSwapActivity.class.getName(), intent.getComponent().getClassName());
        // The app records the long-pressed attendee in swapPerson before it starts the swap
        // screen.
        assertEquals(1, AppHarness.app().swapPerson.getPersonID());

        PersonSwapActivity swap = Robolectric.buildActivity(PersonSwapActivity.class, intent).setup().get();
        ((TextView) swap.findViewById(R.id.edittext_person_swap_search)).setText(search);
        swap.findViewById(R.id.layout_person_swap_search).performClick();
        final ListView found = swap.findViewById(R.id.listview_person_swap_list);
        // The search result arrives through the adapter, so the test waits for its count to rise
        // above zero.
        AppHarness.waitFor(() -> found.getAdapter().getCount() > 0);
        shadowOf(found).populateItems();
        assertEquals(1, found.getChildCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirmdialog_ok).performClick();
        // The outcome is only reported by a toast, so the test waits for one to exist.
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
        return swap;
    }

    private static String toast() {
        // The message is read from the toast view's R.id.text child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static List<Long> localAttendees() {
        List<Long> ids = new ArrayList<Long>();
        // The ids come back in the order the DAL returns them, which the tests compare exactly.
        for (Person p : new PersonDAL(AppHarness.app()).GetAllPersonByEvent(101)) {
            ids.add(p.getPersonID());
        }
        return ids;
    }

    @Test
    public void swapReplacesTheAttendeeOnServerAndDevice() throws Exception {
        PersonSwapActivity swap = swapAnnaFor("KAR");
        assertEquals("Swapping completed ", toast());
        // On the server the new id 11 takes the old attendee's place, while on the device it ends
        // up after attendee 2.
        assertEquals(Arrays.asList(11L, 2L, 3L, 4L, 5L, 6L), server.attendeeIds(101));
        assertEquals(Arrays.asList(2L, 11L), localAttendees());
        // The swap screen starts the person list again, and building it from that intent shows the
        // new names.
        PersonListActivity back = personList(shadowOf(swap).getNextStartedActivity());
        assertEquals(Arrays.asList("Ben Baker", "Karl King"),
                names(back.findViewById(R.id.listview_person_list), R.id.textview_person_list_row_person_name));
    }

    @Test
    public void swapWithAnAttendeeOfTheEventIsRefused() throws Exception {
        // "baker" finds attendee 2, who already belongs to event 101, so the swap is refused and
        // nothing changes on either side.
        PersonSwapActivity swap = swapAnnaFor("baker");
        assertEquals("Person already exists in the same event", toast());
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L), server.attendeeIds(101));
        assertEquals(Arrays.asList(1L, 2L), localAttendees());
        assertNull(shadowOf(swap).getNextStartedActivity());
    }
}
