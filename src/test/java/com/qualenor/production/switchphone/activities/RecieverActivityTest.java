/*
 * Exercises the receiver's imports without a network. Each test writes the file the sender would
 * produce, hands it to importContacts or importCalendar, and checks the values that reached the
 * fake contacts or calendar provider. The receiver is built but never set up, so no screen
 * lifecycle runs. Phones supplies the providers and the storage root, and is closed after each
 * test.
 */
package com.qualenor.production.switchphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.utils.CSVWriter;
import com.qualenor.production.switchphone.utils.HelperClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecieverActivityTest {
    private final Phones phones = new Phones();
    /**
     * get() without setup creates the activity object but runs no lifecycle method.
     */
    private final RecieverActivity receiver = Robolectric.buildActivity(RecieverActivity.class).get();

    @After
    public void close() {
        phones.close();
    }

    @Test
    public void contactsWithCommasAndQuotesComeBackWhole() throws Exception {
        File csv = new File(phones.root, "contacts.csv");
        CSVWriter writer = new CSVWriter(new FileWriter(csv));
        writer.writeColumnNames();
        // A name with both a comma and quotes, which CSVWriter writes quoted, with its quotes
        // doubled.
        writer.writeNext(new String[]{"Lee, \"Annie\"", "+1 555 0100", "\n"});
        writer.writeNext(new String[]{"Bo", "0100", "\n"});
        writer.close();
        receiver.importContacts(csv);
        List<Object> names = new ArrayList<>();
        for (ContentValues row : phones.contacts.inserted) {
            // Collects data1 from each insert, in insert order; an insert without it adds null.
            names.add(row.get("data1"));
        }
        // Each contact gives three inserts: one without data1, then the name, then the number. The
        // header row gives none, and the name keeps its comma and quotes.
        assertEquals(Arrays.asList(null, "Lee, \"Annie\"", "+1 555 0100", null, "Bo", "0100"), names);
    }

    @Test
    public void eventsComeBackWithTheirTypesAndOnlyTheColumnsAnInsertTakes() throws Exception {
        // _id and calendar_displayName are columns the insert must drop; eventColor is a Double,
        // and the description holds a line break.
        phones.calendar.rows(Uri.parse("content://com.android.calendar/events"),
                new String[]{"_id", "title", "dtstart", "eventTimezone", "calendar_displayName", "eventColor", "description"},
                new Object[]{1L, "Run", 1000L, "UTC", "Home", 2.5, "5 km\nby the river"},
                new Object[]{2L, "Swim", 2000L, "UTC", "Home", null, null});
        // Exports the events to calendar.txt under HelperClass.csvpath, the file that
        // importCalendar then reads.
        HelperClass.getCalendarEvent(phones.context);
        receiver.importCalendar(new File(HelperClass.csvpath, "calendar.txt"));

        assertEquals(2, phones.calendar.inserted.size());
        ContentValues run = phones.calendar.inserted.get(0), swim = phones.calendar.inserted.get(1);
        assertEquals("Run", run.get(CalendarContract.Events.TITLE));
        assertEquals(1000L, run.get(CalendarContract.Events.DTSTART));
        // Still a Double after the round trip, not text.
        assertEquals(2.5, run.get(CalendarContract.Events.EVENT_COLOR));
        assertEquals("5 km\nby the river", run.get(CalendarContract.Events.DESCRIPTION));
        assertFalse(run.containsKey("_id") || run.containsKey("calendar_displayName"));
        assertEquals("Swim", swim.get(CalendarContract.Events.TITLE));
        // Only title, dtstart and eventTimezone remain: _id and calendar_displayName are dropped,
        // and the null color and description are left out.
        assertEquals(3, swim.size());
    }
}
