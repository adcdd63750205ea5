/*
 * Tests the selection screen on the old phone: its rows, its ties to the receiver, the exported
 * contacts and calendar files, the leave dialog and the send button. Each test gets a fresh
 * Phones, whose selection and receiver references reach the two activities it opened, and the
 * @After method closes it. Selection state lives in static SelectedFiles fields on
 * SelectionActivity, so the tests read those fields directly and put back any they replace.
 */
package com.qualenor.production.switchphone.activities;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.models.SelectedFiles;
import com.qualenor.production.switchphone.utils.Constants;
import com.qualenor.production.switchphone.utils.FileTypes;
import com.qualenor.production.switchphone.utils.HelperClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The tall screen qualifier gives the RecyclerView room to lay out rows down to position 6,
 * because findViewHolderForAdapterPosition returns null for a row that has not been laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SelectionActivityTest {
    private final Phones phones = new Phones();

    @After
    public void close() {
        phones.close();
    }

    /**
     * A row's count and size, as shown.
     */
    private static String row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // The count and size are joined with one space, so a row with two items reads "2 "
        // followed by the formatted size.
        return ((TextView) holder.itemView.findViewById(R.id.total_items)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.f_size)).getText();
    }

    private static String size(long bytes) {
        // Expected strings go through the app's own formatter, so the tests never depend on which
        // unit or rounding it picks.
        return HelperClass.getFileSizeIntoProperString(bytes);
    }

    private String received(int view) {
        // Reads a label on the receiver activity, whose text has the form "label: size,
        // received/announced".
        return ((TextView) phones.receiver.get().findViewById(view)).getText().toString();
    }

    @Test
    public void rowsShowWhatIsSelectedAndEveryChangeReachesTheReceiver() throws Exception {
        phones.fillOldPhone();
        phones.connect();
        RecyclerView rows = phones.selection.get().findViewById(R.id.main_recycler);
        long contactsSize = new File(HelperClass.csvpath, "my_test_contact.csv").length();
        // Waiting on the last row, the apps row, ensures every list has been filled before the
        // other rows are checked.
        waitFor("the rows", () -> row(rows, 6).equals("2 " + size(SelectionActivity.appFiles.getSize())));
        assertEquals("2 " + size(contactsSize), row(rows, 0));
        assertEquals("1 " + size(5000), row(rows, 2));
        assertEquals("1 " + size(4000), row(rows, 3));
        assertEquals("1 " + size(3000), row(rows, 4));
        // The receiver shows 5000 bytes in one announced video and none received yet, which proves
        // the sizes crossed the connection.
        waitFor("the videos on the receiver", () -> received(R.id.rcv_videos).equals(Constants.videos + ": " + size(5000) + ", 0/1"));
        waitFor("the contacts on the receiver", () -> received(R.id.rcv_contacts)
                .equals(Constants.contacts + ": " + size(contactsSize) + ", 0/2"));

        // Unticking row 2 drops its only video, so the row and the receiver both fall to a count
        // of 0 and a size of 0.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selection_checkbox).performClick();
        assertEquals(0, SelectionActivity.videoFiles.getNumOfSelecFile());
        assertEquals("0 " + size(0), row(rows, 2));
        waitFor("no videos on the receiver", () -> received(R.id.rcv_videos).equals(Constants.videos + ": " + size(0) + ", 0/0"));

        // one row unticked unticks "select all"; ticking it selects everything again
        View selectAll = phones.selection.get().findViewById(R.id.selection_checkbox_all);
        selectAll.performClick();
        assertEquals(1, SelectionActivity.videoFiles.getNumOfSelecFile());
        waitFor("the videos on the receiver again", () -> received(R.id.rcv_videos).equals(Constants.videos + ": " + size(5000) + ", 0/1"));
        selectAll.performClick();
        assertEquals(0, SelectionActivity.imageFiles.getNumOfSelecFile());
        waitFor("no pictures on the receiver", () -> received(R.id.rcv_photos).equals(Constants.pictures + ": " + size(0) + ", 0/0"));
    }

    @Test
    public void contactsAndCalendarAreExportedInTheFormatsThatTheListsCount() throws Exception {
        phones.fillOldPhone();
        phones.openSelection();
        // The name with a comma is wrapped in quotes, and every line ends with a trailing comma.
        // The header line is not counted, which is why there are 2 entries.
        List<String> contacts = Files.readAllLines(new File(HelperClass.csvpath, "my_test_contact.csv").toPath());
        assertEquals(List.of("Name,Phone,", "Ann,555-0100,", "\"Bob, Jr.\",555-0101,"), contacts);
        assertEquals(2, SelectionActivity.contactsFiles.getNumberOfEntries());
        String calendar = new String(Files.readAllBytes(new File(HelperClass.csvpath, "calendar.txt").toPath()));
        // Each column is written as its name, a number and its value joined by ":)", and each
        // column ends with "-)". The event lasts 3600000 ms, that is, one hour.
        assertEquals("_id:)1:)7-)title:)3:)Dentist-)dtstart:)1:)1767600000000-)dtend:)1:)1767603600000"
                + "-)eventTimezone:)3:)UTC-)calendar_id:)1:)1-)" + Constants.EOL, calendar);
        assertEquals(1, SelectionActivity.calendarsFiles.getNumberOfEntries());
    }

    @Test
    public void leavingAsksFirstNoStaysAndYesGoesBackToTheRoleScreen() {
        SelectionActivity selection = phones.openSelection();
        // Going back only shows a confirmation dialog with custom yes and no views; it does not
        // finish the activity.
        selection.onBackPressed();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        // "No" closes the dialog, leaves the screen open and starts no activity.
        assertTrue(!dialog.isShowing() && !selection.isFinishing());
        assertNull(shadowOf(selection).getNextStartedActivity());

        selection.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(RoleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void sendWaitsForEveryListAndSendingAgainListsEachFileOnce() throws Exception {
        phones.fillOldPhone();
        SelectionActivity selection = phones.openSelection();
        SelectedFiles docs = SelectionActivity.docFiles;
        // the documents are still being listed
        SelectionActivity.docFiles = new SelectedFiles();
        View send = selection.findViewById(R.id.proceed_button1);
        send.performClick();
        assertNull(shadowOf(selection).getNextStartedActivity());

        SelectionActivity.docFiles = docs;
        // With the real list back, the send button starts SenderActivity.
        send.performClick();
        assertEquals(SenderActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        int listed = SelectionActivity.allList.size();
        // A second press must not add the same files to allList again.
        send.performClick();
        assertEquals(listed, SelectionActivity.allList.size());
    }

    @Test
    public void aContactsFileThatCannotBeReadCountsNoContactYetTheListGetsReady() {
        File contacts = new File(HelperClass.csvpath, "my_test_contact.csv");
        // Putting an empty directory in place of the CSV makes reading it fail.
        contacts.delete();
        contacts.mkdirs();
        SelectedFiles list = new SelectedFiles(phones.context, FileTypes.ContactsCsv);
        waitFor("the contacts list", list::isReady);
        assertEquals(0, list.getNumberOfEntries());
        // Removes the directory, which is possible because it is empty, so later tests can write
        // the CSV.
        contacts.delete();
    }
}
