/*
 * Setup runs on the UI thread in onCreate: views and bars first, then discovery and the broadcast
 * receiver, and only then the hotspot, whose creation callback shows the QR code and starts
 * discovery for the same number. The first broadcast that carries an address starts one background
 * thread. That thread performs the handshake, opens the message connection and reads frames until
 * the activity leaves or the stream fails. It shares the per-category arrays with FileReceiver's
 * callbacks, and all of them are indexed by position in TYPES. onDestroy stops the thread by
 * setting leaving and closing both sockets, then turns the hotspot off.
 */
package com.qualenor.production.switchphone.activities;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.WriterException;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.datatransfer.FileReceiver;
import com.qualenor.production.switchphone.interfaces.HotspotCreationListener;
import com.qualenor.production.switchphone.utils.Commands;
import com.qualenor.production.switchphone.utils.CommonVars;
import com.qualenor.production.switchphone.utils.Constants;
import com.qualenor.production.switchphone.utils.Consts;
import com.qualenor.production.switchphone.utils.HelperClass;
import com.qualenor.production.switchphone.utils.HotspotCreator;
import com.qualenor.production.switchphone.utils.updateutilites.BroadcastActions;
import com.qualenor.production.switchphone.utils.updateutilites.NsdDiscovery;
import com.qualenor.production.switchphone.utils.updateutilites.TestFileReceiver;

import net.futuredrama.jomaceld.circularpblib.CircularProgressBarView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * The new phone. It turns a hotspot on and shows its SSID, password and a random NSD service name
 * as a QR code; once the old phone has joined and advertised that service, it connects, hears the
 * sizes of what is selected, measures the transfer rate, receives the files with FileReceiver and
 * restores the contacts and the calendar.
 */
public class RecieverActivity extends BaseActivity implements HotspotCreationListener {
    String TAG = "RecieverActivity";
    /**
     * The categories in TestActivity's bar order: photos, video, music, documents, app, calendar,
     * contacts; their wire types, the frames that announce them, and their views.
     */
    static final String[] TYPES = {Consts.pictures, Consts.videos, Consts.audios, Consts.documents,
            Consts.applications, Consts.calendarData, Consts.contacts};
    /**
     * readFrame uses indexOf on this list to get the category, so its order must stay in step with
     * TYPES: NumberOfContacts sits at 6, the same slot as Consts.contacts.
     */
    static final List<Commands> SIZE_FRAMES = Arrays.asList(Commands.ImagesSize, Commands.VideosSize,
            Commands.AudiosSize, Commands.NumberOfDocuments, Commands.NumberOfApplications,
            Commands.NumberOfCalenderEvents, Commands.NumberOfContacts);
    /**
     * onCreate pairs these with TYPES by index, so the order must match.
     */
    static final int[] VIEWS = {R.id.rcv_photos, R.id.rcv_videos, R.id.rcv_music, R.id.rcv_documents,
            R.id.rcv_apps, R.id.rcv_calendar, R.id.rcv_contacts};
    /**
     * The event columns that an insert into CalendarContract.Events takes.
     */
    static final List<String> EVENT_COLUMNS = Arrays.asList(CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.DURATION,
            CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.EVENT_END_TIMEZONE,
            CalendarContract.Events.ALL_DAY, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE,
            CalendarContract.Events.EXRULE, CalendarContract.Events.EXDATE, CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.EVENT_COLOR, CalendarContract.Events.HAS_ALARM);
    /**
     * What the old phone announced per category, written by the connection thread in readFrame and
     * read on the UI thread by showCategory and setProgressTo.
     */
    final long[] announcedSizes = new long[TYPES.length];
    final int[] announcedCounts = new int[TYPES.length];
    /**
     * Raised by one per file in updateReceivedOthersNb, or set straight to the announced count by
     * writeCsv.
     */
    final int[] receivedCounts = new int[TYPES.length];
    final TextView[] categoryTexts = new TextView[TYPES.length];
    /**
     * Display names in TYPES order, built in onCreate from Constants.
     */
    String[] labels;
    /**
     * The NSD service name that the old phone registers, read from the QR code.
     */
    final int serviceName = new Random().nextInt(1000000);
    HotspotCreator hotspotCreator;
    NsdDiscovery nsdDiscovery;
    ImageView qrCode;
    TextView statusText, rateText;
    CircularProgressBarView progressBar;
    /**
     * Volatile because the connection thread assigns them while onDestroy, on the UI thread,
     * closes them.
     */
    volatile Socket handshakeSocket, messageSocket;
    /**
     * Set only by onDestroy; both loops in connect check it.
     */
    volatile boolean leaving;
    /**
     * Stays null until the first broadcast with an address; since it is then set, later broadcasts
     * are ignored and only one connection thread is ever started.
     */
    String ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciever_modified);
        qrCode = findViewById(R.id.qr_code);
        statusText = findViewById(R.id.reciever_status);
        rateText = findViewById(R.id.transfer_rate);
        labels = new String[]{Constants.pictures, Constants.videos, Constants.audios, Constants.documents,
                Constants.applications, Constants.calendarData, Constants.contacts};
        // Each category text is shown at once with zero sizes and counts, before any frame
        // arrives.
        for (int i = 0; i < TYPES.length; i++) {
            categoryTexts[i] = findViewById(VIEWS[i]);
            showCategory(i);
        }
        progressBar = findViewById(R.id.total_progress);
        // One bar per category; setProgressTo passes its fractions in this same order, and the
        // colors below follow it too.
        progressBar.setNumberOfBars(TYPES.length);
        progressBar.setBarsColors(new int[]{getResources().getColor(R.color.Photos), getResources().getColor(R.color.Video),
                getResources().getColor(R.color.Music), getResources().getColor(R.color.Documents),
                getResources().getColor(R.color.App), getResources().getColor(R.color.Calendar),
                getResources().getColor(R.color.Contacts)});
        progressBar.setPbBackgroundColor(getResources().getColor(R.color.QRCodeWhiteColor));

        // Created before the hotspot is requested, because onHotspotCreated calls discoverServices
        // on it.
        nsdDiscovery = new NsdDiscovery(this);
        // Registered before discovery can start, so a found device is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceConnected,
                new IntentFilter(BroadcastActions.device_connected.name()));
        hotspotCreator = HotspotCreator.getInstance(this);
        hotspotCreator.addHotspotCreationListener(this);
        // Android 8 and later take the Oreo path; older versions get an SSID built from
        // serviceName and a random long written in hex, up to 16 digits, as the password.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hotspotCreator.turnOnOreoHotspot(this);
        } else {
            hotspotCreator.turnOnPreOreoHotspot("AndroidShare_" + serviceName, Long.toHexString(new Random().nextLong()));
        }
    }

    /**
     * The QR code carries "SSID,PASSWORD,N", which QRReader splits on commas.
     */
    @Override
    public void onHotspotCreated() {
        // Read back from hotspotCreator rather than built here, so both hotspot paths feed the QR
        // code the same way.
        WifiConfiguration config = hotspotCreator.getConfiguration();
        try {
            // For example, SSID AndroidShare_42, key 1f3a and serviceName 42 give the text
            // AndroidShare_42,1f3a,42. If encoding fails, the error is only logged and discovery
            // still starts.
            qrCode.setImageBitmap(HelperClass.TextToImageEncode(this, config.SSID + "," + config.preSharedKey + "," + serviceName));
        } catch (WriterException e) {
            Log.e(TAG, e.toString());
        }
        // Discovery begins only after the QR code is set, since the old phone learns the service
        // name from it.
        nsdDiscovery.discoverServices(serviceName);
    }

    /**
     * NsdDiscovery found the old phone. The old phone's own Wi-Fi join sends the same action with
     * no address, which is not for this screen.
     */
    BroadcastReceiver deviceConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra(Consts.IP);
            if (address != null && ip == null) {
                ip = address;
                int port = intent.getIntExtra(Consts.PORT, 0);
                // Sockets are opened on a new thread because Android forbids network calls on the
                // main thread; a missing port extra reads as 0.
                new Thread(() -> connect(port)).start();
            }
        }
    };

    /**
     * QRReader listens one port above the one it advertises. After its handshake, the old phone's
     * MessageSender (port 3020) may not listen yet, so the connection is tried again until it does.
     */
    void connect(int port) {
        try {
            // With an advertised port 5000, the handshake goes to 5001.
            handshakeSocket = new Socket(ip, port + 1);
            new DataOutputStream(handshakeSocket.getOutputStream()).writeBoolean(true);
            // The old phone's answer decides; false ends the thread with no message connection.
            if (!new DataInputStream(handshakeSocket.getInputStream()).readBoolean()) {
                return;
            }
            runOnUiThread(() -> statusText.setText("Connected"));
            // Only a refused connection is retried; any other IOException ends the thread through
            // the catch below. The loop also stops early if the activity leaves.
            while (messageSocket == null && !leaving) {
                try {
                    messageSocket = new Socket(ip, 3020);
                } catch (ConnectException e) {
                    Thread.sleep(500);
                }
            }
            DataInputStream dis = new DataInputStream(messageSocket.getInputStream());
            DataOutputStream dos = new DataOutputStream(messageSocket.getOutputStream());
            // The device name goes out first, before any frame is read.
            dos.writeUTF(CommonVars.deviceName);
            // A closed or ended stream makes a read throw, which ends this loop through the catch
            // as well.
            while (!leaving) {
                readFrame(dis, dos);
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * One frame: the Commands ordinal, a size and a count.
     */
    void readFrame(DataInputStream dis, DataOutputStream dos) throws IOException {
        // The first int is the enum ordinal, so both phones must declare Commands in the same
        // order.
        Commands command = Commands.values()[dis.readInt()];
        // Size and count are read for every frame, even for commands that ignore them, to keep the
        // stream aligned.
        long size = dis.readLong();
        int count = dis.readInt();
        if (command == Commands.CalculateTransfferTime) {
            // The sender's clock goes back once the test file is here; it answers with the rate.
            long startTime = dis.readLong();
            // The start time is echoed only after this constructor returns.
            new TestFileReceiver(this, InetAddress.getByName(ip));
            dos.writeLong(startTime);
            float rate = dis.readFloat();
            // Locale.US keeps a dot as the decimal mark: a rate of 3.456 shows as 3.46 MB/s.
            runOnUiThread(() -> rateText.setText(String.format(Locale.US, "%.2f MB/s", rate)));
        } else if (command == Commands.StartReciever) {
            // Starts the file transfer against port 3078 of the old phone's address.
            FileReceiver.getInstance(this, ip, 3078);
        } else if (SIZE_FRAMES.contains(command)) {
            int category = SIZE_FRAMES.indexOf(command);
            announcedSizes[category] = size;
            announcedCounts[category] = count;
            // The arrays are written on this thread and read on the UI thread inside the posted
            // call.
            runOnUiThread(() -> showCategory(category));
        }
    }

    void showCategory(int category) {
        // Produces label: size, received/announced, for example a photos row with 3 of 10 files
        // in. It sets a TextView, so it must run on the UI thread.
        categoryTexts[category].setText(labels[category] + ": " + HelperClass.getFileSizeIntoProperString(announcedSizes[category])
                + ", " + receivedCounts[category] + "/" + announcedCounts[category]);
    }

    /**
     * Draws each category's received bytes as its share of all that the size frames announced;
     * called by FileReceiver in the bar order.
     */
    public void setProgressTo(long received, long... categoryBytes) {
        // The total is summed again on each call, so a size frame that arrives late still counts.
        long announced = 0;
        for (long size : announcedSizes) {
            announced += size;
        }
        float[] bars = new float[TYPES.length];
        // With nothing announced, every bar stays at zero and no division happens. With 200 MB
        // announced and 50 MB of photos, the first bar is 0.25. Once a size is announced,
        // categoryBytes needs an entry for each of the seven categories.
        for (int i = 0; i < bars.length && announced > 0; i++) {
            bars[i] = (float) categoryBytes[i] / announced;
        }
        progressBar.setProgressWithAnimation(bars);
        // Done shows only when something was announced and received has reached it; otherwise both
        // sizes are shown, such as received over total.
        statusText.setText(announced > 0 && received >= announced ? "Done"
                : HelperClass.getFileSizeIntoProperString(received) + "/" + HelperClass.getFileSizeIntoProperString(announced));
    }

    public void updateReceivedAppNb() {
        // Apps are counted like any other category, through their Consts type.
        updateReceivedOthersNb(Consts.applications);
    }

    public void updateReceivedOthersNb(String type) {
        // A type not found in TYPES leaves every count as it was.
        int category = Arrays.asList(TYPES).indexOf(type);
        if (category >= 0) {
            receivedCounts[category]++;
            showCategory(category);
        }
    }

    /**
     * Restores a received contacts CSV or calendar.txt from PhoneCloneCSVs.
     */
    public void writeCsv(String type) {
        // The restored data is read from fixed file names in PhoneCloneCSVs on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "PhoneCloneCSVs");
        try {
            if (type.equals(Consts.contacts)) {
                importContacts(new File(dir, "my_test_contact.csv"));
            } else if (type.equals(Consts.calendarData)) {
                importCalendar(new File(dir, "calendar.txt"));
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        int category = Arrays.asList(TYPES).indexOf(type);
        if (category >= 0) {
            // The whole category is restored from one file, so its count jumps to the announced
            // value, for example from 0/250 to 250/250.
            receivedCounts[category] = announcedCounts[category];
            showCategory(category);
        }
    }

    /**
     * The rows that CSVWriter wrote (name, phone) after their header, each as a raw contact with a
     * name and a mobile number.
     */
    void importContacts(File csv) throws FileNotFoundException {
        // Row 0 is the header and is skipped. A row with fewer than two values is skipped too, and
        // any values after the second are ignored.
        String[] lines = readText(csv).split("\n");
        for (int i = 1; i < lines.length; i++) {
            List<String> values = parseCsvLine(lines[i]);
            if (values.size() < 2) {
                continue;
            }
            ContentValues rawContact = new ContentValues();
            // A null account type and name keep the contact on the device, not tied to any
            // account.
            rawContact.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
            rawContact.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
            Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, rawContact);
            // This id links the name row and the phone row below to the new contact.
            long rawContactId = ContentUris.parseId(rawContactUri);

            ContentValues name = new ContentValues();
            name.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, values.get(0));
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);

            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, values.get(1));
            // Every number is stored as a mobile number.
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        }
    }

    /**
     * Splits one CSVWriter row: commas part values, except inside quotes, where a doubled quote
     * stands for one.
     */
    static List<String> parseCsvLine(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Inside quotes, two quotes in a row add one quote and skip the second. For example,
            // "Smith, J",555 gives Smith, J and 555, and "a""b",c gives a"b and c.
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                value.append(c);
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        // The last value is added after the loop, so n commas outside quotes always give n + 1
        // values, and a trailing comma gives an empty last value.
        values.add(value.toString());
        return values;
    }

    /**
     * The events that HelperClass.getCalendarEvent wrote: rows end with Constants.EOL and a line
     * break, columns with Constants.Col_SEPERATOR, and a column is its name, Cursor type code and
     * value parted by Constants.Col_DATA_SEPERATOR.
     */
    void importCalendar(File txt) throws FileNotFoundException {
        // Pattern.quote makes each separator match literally, even if it holds regex characters.
        for (String row : readText(txt).split(Pattern.quote(Constants.EOL))) {
            ContentValues event = new ContentValues();
            // The line break that followed the previous row's EOL is stripped from the start of
            // the row.
            for (String column : row.replaceFirst("^\\R", "").split(Pattern.quote(Constants.Col_SEPERATOR))) {
                // Limit 3 keeps any further data separators inside the value. Columns with fewer
                // parts, or with names outside EVENT_COLUMNS, are dropped.
                String[] parts = column.split(Pattern.quote(Constants.Col_DATA_SEPERATOR), 3);
                if (parts.length == 3 && EVENT_COLUMNS.contains(parts[0])) {
                    int cursorType = Integer.parseInt(parts[1]);
                    // Integer codes are stored as long and float codes as double; any other code
                    // stores the text as it stands.
                    if (cursorType == Cursor.FIELD_TYPE_INTEGER) {
                        event.put(parts[0], Long.parseLong(parts[2]));
                    } else if (cursorType == Cursor.FIELD_TYPE_FLOAT) {
                        event.put(parts[0], Double.parseDouble(parts[2]));
                    } else {
                        event.put(parts[0], parts[2]);
                    }
                }
            }
            // A row with no usable column, such as the text after the last EOL, inserts nothing.
            if (event.size() > 0) {
                getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            }
        }
    }

    static String readText(File file) throws FileNotFoundException {
        // The \A delimiter matches only at the start of the input, so next returns the whole file
        // as one token. An empty file has no token, hence the check.
        try (Scanner scanner = new Scanner(file, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so the retry loop stops and the frame loop ends once its socket is closed
        // below.
        leaving = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceConnected);
        nsdDiscovery.stopdiscoverService();
        // Closing the sockets makes a blocked read on the connection thread throw, which ends that
        // thread.
        for (Socket socket : new Socket[]{handshakeSocket, messageSocket}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        // The hotspot is turned off only after the connection is torn down.
        hotspotCreator.disable();
        super.onDestroy();
    }
}
