/*
 * Tests a whole transfer between the two phones and the receiving of a test file. Phones fills the
 * old phone and connects the two. The selection screen announces the sizes, SenderActivity sends,
 * and the receiver stores files by category and restores contacts and calendar rows. The tests
 * check the results through the shown labels, the saved files and the rows that the fake contacts
 * and calendar providers recorded. TestFileReceiver is tested on its own against a fake sender
 * that sends less than it announces, or that sends a file the receiver cannot save.
 */
package com.qualenor.production.switchphone.datatransfer;

import static com.qualenor.production.switchphone.Phones.nextStarted;
import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.RecieverActivity;
import com.qualenor.production.switchphone.activities.SenderActivity;
import com.qualenor.production.switchphone.activities.SendingFinished;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.utils.HelperClass;
import com.qualenor.production.switchphone.utils.SharedPrefs;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.qualenor.production.switchphone.utils.updateutilites.TestFileReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private final Phones phones = new Phones();

    @After
    public void close() {
        phones.close();
    }

    private static String text(android.app.Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        // The failure message is the received file's path, so a mismatch names the file.
        assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /**
     * The contact data rows inserted, as the end of their type and their value.
     */
    private List<String> contactData() {
        List<String> data = new ArrayList<>();
        for (ContentValues row : phones.contacts.inserted) {
            if (row.containsKey(ContactsContract.Data.MIMETYPE)) {
                // Keeps the part of the MIME type after the last slash. For example,
                // "vnd.android.cursor.item/phone_v2" becomes "phone_v2", followed by the row's
                // data1 value.
                data.add(row.getAsString(ContactsContract.Data.MIMETYPE).replaceAll(".*/", "") + " " + row.get("data1"));
            }
        }
        return data;
    }

    @Test
    public void theSelectedFilesContactsAndEventArriveWhereTheSettingsSay() throws Exception {
        phones.fillOldPhone();
        new SharedPrefs(phones.context).setSaveToOriginalPath(false);
        phones.connect();
        RecieverActivity receiver = phones.receiver.get();
        // A one-element array lets the listener lambda store the measured rate. It stays NaN until
        // a measurement arrives.
        float[] rate = {Float.NaN};
        MessageSender.getInstance().addTranferRateListener(measured -> rate[0] = measured);
        String shownRate = waitFor("the transfer rate", () -> text(receiver, R.id.transfer_rate).isEmpty() ? null : text(receiver, R.id.transfer_rate));
        // The rate shown on the receiver equals the sender's measurement, formatted with two
        // decimals in US style.
        assertEquals(String.format(Locale.US, "%.2f MB/s", rate[0]), shownRate);

        // the app itself is unticked and stays on this phone
        waitFor("the lists", SelectionActivity::areAllListsReady);
        // The app's own APK is found through publicSourceDir, and every other app stays selected.
        String self = new File(phones.context.getApplicationInfo().publicSourceDir).getAbsolutePath();
        for (FileToBeSent app : SelectionActivity.appFiles.getFilesList()) {
            app.setSelected(!app.getPath().equals(self));
        }
        // Sizes are announced again so the receiver sees the changed app selection.
        MessageSender.getInstance().sendAllSizes();
        waitFor("one app announced", () -> text(receiver, R.id.rcv_apps).endsWith("0/1"));

        phones.selection.get().findViewById(R.id.proceed_button1).performClick();
        SenderActivity sender = phones.open(SenderActivity.class, nextStarted(phones.selection.get())).get();
        // By the time SenderActivity is open, it has already started SendingFinished.
        assertEquals(SendingFinished.class.getName(), nextStarted(sender).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sender.findViewById(R.id.send_anim_photos_img).getVisibility());
        assertEquals("100%", text(sender, R.id.percent_sending));
        waitFor("the receiver's end", () -> text(receiver, R.id.reciever_status).equals("Done"));
        float[] bars = ReflectionHelpers.getField(receiver.findViewById(R.id.total_progress), "progress");
        float full = 0;
        for (float bar : bars) {
            full += bar;
        }
        // At the end, the seven progress bars add up to a full ring of 1.
        assertEquals(1f, full, 0.001f);
        // The single 3000-byte photo is shown as received out of one announced.
        assertEquals(HelperClass.getFileSizeIntoProperString(3000) + ", 1/1", text(receiver, R.id.rcv_photos).split(": ")[1]);

        File root = phones.root;
        assertSameBytes(phones.photo, new File(root, "ClonerMedia/beach.jpg"));
        assertSameBytes(phones.video, new File(root, "ClonerMedia/trip.mp4"));
        assertSameBytes(phones.song, new File(root, "ClonerMedia/song.mp3"));
        assertSameBytes(phones.report, new File(root, "ClonerDocuments/report.pdf"));
        assertSameBytes(phones.apk, new File(root, "ClonerApps/Notes.apk"));
        // Only Notes.apk arrives, which shows that the unticked app itself was not sent.
        assertEquals(Arrays.asList("Notes.apk"), Arrays.asList(new File(root, "ClonerApps").list()));
        assertSameBytes(new File(HelperClass.csvpath, "my_test_contact.csv"), new File(root, "PhoneCloneCSVs/my_test_contact.csv"));
        assertSameBytes(new File(HelperClass.csvpath, "calendar.txt"), new File(root, "PhoneCloneCSVs/calendar.txt"));

        waitFor("the restored event", () -> !phones.calendar.inserted.isEmpty());
        // The rows keep the CSV order. "Bob, Jr." comes back whole because his name was quoted.
        assertEquals(Arrays.asList("name Ann", "phone_v2 555-0100", "name Bob, Jr.", "phone_v2 555-0101"), contactData());
        ContentValues event = phones.calendar.inserted.get(0);
        assertEquals("Dentist", event.get(CalendarContract.Events.TITLE));
        assertEquals(1767600000000L, event.get(CalendarContract.Events.DTSTART));
        // The event is inserted without its old _ID.
        assertFalse(event.containsKey(CalendarContract.Events._ID));
    }

    @Test
    public void aTestFileCutShortOrWithNowhereToGoIsNotReceived() throws Exception {
        // A directory named taken.tst means that file cannot be created. cut.tst gets only 10 of
        // the 100 announced bytes.
        new File(phones.root, "taken.tst").mkdirs();
        for (String name : new String[]{"cut.tst", "taken.tst"}) {
            try (ServerSocket server = new ServerSocket(6584)) {
                // the old phone's test file: 100 bytes announced, 10 sent
                Thread sender = new Thread(() -> {
                    try (Socket socket = server.accept()) {
                        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                        dos.writeUTF(name);
                        dos.writeUTF(name);
                        dos.writeUTF(name);
                        dos.writeLong(100);
                        dos.write(new byte[10]);
                    } catch (IOException e) {
                        // the receiver may have closed first
                    }
                });
                sender.start();
                // The flag is read right after the constructor, so the constructor has already
                // finished receiving by then. Neither file may count as received.
                assertFalse(name, new TestFileReceiver(null, InetAddress.getLoopbackAddress()).isFileReceived);
                sender.join();
            }
        }
    }
}
