/*
 * Drives two phones' screens in one Robolectric process. A test builds Phones and calls
 * fillOldPhone to fill the fake providers, the package manager and external storage. It then calls
 * openSelection for the selection screen alone, or connect, which runs the receiver's QR code, the
 * sender's scan, the Wi-Fi join and the handshake until both ends share the message link. Every
 * screen goes through open, so that close, which a test must call afterwards, can end them all and
 * clear the singletons and static lists that would leak into the next test. waitFor lets the main
 * looper run until a background step is done.
 */
package com.qualenor.production.switchphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.client.android.Intents;
import com.qualenor.production.switchphone.activities.RecieverActivity;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.activities.updateactivities.QRReader;
import com.qualenor.production.switchphone.activities.updateactivities.Scanner;
import com.qualenor.production.switchphone.datatransfer.FileReceiver;
import com.qualenor.production.switchphone.stubs.LoopbackNsdManager;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.qualenor.production.switchphone.utils.updateutilites.WifiConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import dalvik.system.CloseGuard;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Two phones in one test: their content providers, and the receiver, sender and selection screens
 * once connected on loopback. The test stands in for the camera's scan and the Wi-Fi join.
 */
public class Phones {
    /**
     * Registered at construction, so each Phones object gets its own empty media, contacts and
     * calendar providers.
     */
    public final FakeProvider media = FakeProvider.register("media");
    public final FakeProvider contacts = FakeProvider.register("com.android.contacts");
    public final FakeProvider calendar = FakeProvider.register("com.android.calendar");
    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Newest first, because open inserts at index 0; close ends the screens in that order.
     */
    public final List<ActivityController<?>> screens = new ArrayList<>();
    public ActivityController<RecieverActivity> receiver;
    public ActivityController<QRReader> qrReader;
    public ActivityController<SelectionActivity> selection;
    public final File root = Environment.getExternalStorageDirectory();
    /**
     * Set by fillOldPhone, and null before it runs.
     */
    public File photo, video, song, report, apk;

    public Phones() {
        root.mkdirs();
        // the first commit's code leaves its cursors open
        CloseGuard.setEnabled(false);
    }

    /**
     * A file of that many bytes, which differ from file to file.
     */
    public static File file(File dir, String path, int size) throws IOException {
        // Missing parent directories are created, and an existing file is overwritten.
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes start at the path's hash and step by 31, so two files of equal size still
            // differ: byte i is the low 8 bits of i * 31 + hash.
            bytes[i] = (byte) (i * 31 + path.hashCode());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The old phone's content: a photo, a video, a song, a document, an app, two contacts and a
     * calendar event.
     */
    public void fillOldPhone() throws IOException {
        // Each media table gets only a path column and a title column, served for the matching
        // Uri.
        String[] mediaColumns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE};
        photo = file(root, "DCIM/Camera/beach.jpg", 3000);
        media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, new Object[]{photo.getPath(), "beach"});
        video = file(root, "Movies/trip.mp4", 5000);
        media.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, new Object[]{video.getPath(), "trip"});
        song = file(root, "Music/song.mp3", 4000);
        media.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, new Object[]{song.getPath(), "song"});
        report = file(root, "Documents/report.pdf", 1500);

        // The APK sits beside the storage root rather than inside it, so it is not among the
        // storage files.
        apk = file(root.getParentFile(), "apps/notes.apk", 6000);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // Both source paths point at the same APK file.
        notes.applicationInfo.sourceDir = notes.applicationInfo.publicSourceDir = apk.getPath();
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // Installed into Robolectric's package manager with the label Notes.
        shadowOf(context.getPackageManager()).installPackage(notes);

        // One of the names holds a comma, which the contacts export must quote to keep it in one
        // field.
        contacts.rows(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                new Object[]{1L, "Ann", "ann"}, new Object[]{2L, "Bob, Jr.", "bob"});
        // The phone rows carry contact_id, so a query with the selection "contact_id = N" returns
        // only that contact's number through FakeProvider's filter.
        contacts.rows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"contact_id", ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                new Object[]{1L, "555-0100", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE},
                new Object[]{2L, "555-0101", ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
        // Start and end are epoch milliseconds 3,600,000 ms (one hour) apart, and the description
        // is null.
        calendar.rows(Uri.parse("content://com.android.calendar/events"),
                new String[]{"_id", "title", "dtstart", "dtend", "eventTimezone", "calendar_id", "description"},
                new Object[]{7L, "Dentist", 1767600000000L, 1767603600000L, "UTC", 1L, null});
    }

    /**
     * Opens the selection screen alone and waits for its lists.
     */
    public SelectionActivity openSelection() {
        selection = open(SelectionActivity.class, null);
        // areAllListsReady is polled while the main looper runs, so the list loading can finish.
        waitFor("the lists", SelectionActivity::areAllListsReady);
        return selection.get();
    }

    /**
     * Runs the main looper until the value is there (not null, not false), for up to 30 s.
     */
    public static <T> T waitFor(String what, Supplier<T> value) {
        // The deadline is wall-clock time, because the awaited work runs on other threads too.
        long end = System.currentTimeMillis() + 30_000;
        T result;
        // A Boolean supplier ends on true; any other supplier ends on its first non-null value,
        // which is returned.
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs whatever has been posted to the main looper, such as results handed back from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Pauses briefly between polls so that background threads can make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    public static Intent nextStarted(Activity activity) {
        // getNextStartedActivity pops the intent, so each call returns the next screen started and
        // never the same one twice.
        return waitFor("a screen started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).getNextStartedActivity());
    }

    public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume with the given intent, which may
        // be null.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller;
    }

    /**
     * Reads the QR text back from the pixels of the view's bitmap; the drawable must be a
     * BitmapDrawable.
     */
    public static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells the reader that the image holds only the code, so it does not search
        // for it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * The receiver shows its QR code; the sender scans it, joins the hotspot, registers the
     * service and, after the handshake, opens the selection screen, whose MessageSender the
     * receiver then joins. Returns the QR code's content.
     */
    public String connect() throws Exception {
        return connect(false);
    }

    /**
     * The same, with the sender's screen in the background while it joins the Wi-Fi network.
     */
    public String connect(boolean joinInBackground) throws Exception {
        receiver = open(RecieverActivity.class, null);
        ImageView qrCode = receiver.get().findViewById(R.id.qr_code);
        // The drawable is not there right after setup, so it is awaited.
        waitFor("the QR code", () -> qrCode.getDrawable());
        String qr = decodeQr(qrCode);

        qrReader = open(QRReader.class, null);
        // QRReader starts Scanner at once. The test answers that request with the QR text as the
        // scan result, as the camera would.
        Intent scan = shadowOf(qrReader.get()).getNextStartedActivity();
        assertEquals(Scanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(qrReader.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
        if (joinInBackground) {
            // Stopping the sender's screen here puts it in the background before the join.
            qrReader.pause().stop();
        }

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Each round advances the looper's clock by a second, so delayed posts run, until the
        // sender has registered a network callback.
        waitFor("the Wi-Fi network request", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !shadowOf(connectivity).getNetworkCallbacks().isEmpty();
        });
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // The first comma-separated field of the QR text is reported as the current network's
        // SSID, with network id 1.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(qr.split(",")[0].getBytes()).setNetworkId(1).build());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Every registered callback is told that network 1 is available. Network's constructor
            // is called through reflection.
            callback.onAvailable(ReflectionHelpers.callConstructor(Network.class, ReflectionHelpers.ClassParameter.from(int.class, 1)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (joinInBackground) {
            // The sender's screen returns to the foreground once the join is done.
            qrReader.restart().resume();
        }
        // the service is registered 1.5 s after the join
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The intent that the sender started is opened as a real SelectionActivity, so its extras
        // reach that screen.
        Intent selectionIntent = nextStarted(qrReader.get());
        assertEquals(SelectionActivity.class.getName(), selectionIntent.getComponent().getClassName());
        selection = open(SelectionActivity.class, selectionIntent);
        // Returns once the receiver has connected and MessageSender knows its name.
        waitFor("the receiver on the message link", () -> MessageSender.getInstance().getRecieverName());
        return qr;
    }

    /**
     * Ends every screen and what they leave open, since sockets, singletons and statics outlive a
     * test.
     */
    public void close() {
        // Each screen is paused, stopped and destroyed once, newest first.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Read from the static field, so nothing is created when no MessageSender exists.
        MessageSender open = ReflectionHelpers.getStaticField(MessageSender.class, "instance");
        if (open != null) {
            // its size senders wait for a receiver without end: one joins, so that they end
            if (open.getRecieverName() == null) {
                // A loopback client sends a name with writeUTF, and the loop then waits until
                // MessageSender records it.
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 3020)) {
                    new DataOutputStream(socket.getOutputStream()).writeUTF("nobody");
                    waitFor("a receiver", open::getRecieverName);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            open.close();
        }
        // Cleared so that the next test starts without this test's FileReceiver and
        // WifiConnection.
        ReflectionHelpers.setStaticField(FileReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiConnection.class, "instance", null);
        // The loopback NSD stub is reset too, so the services registered here are gone.
        LoopbackNsdManager.reset();
        // These static lists outlive the activity, so they are set back to null.
        SelectionActivity.contactsFiles = SelectionActivity.calendarsFiles = SelectionActivity.videoFiles = null;
        SelectionActivity.imageFiles = SelectionActivity.audioFiles = SelectionActivity.docFiles = SelectionActivity.appFiles = null;
    }
}
