/*
 * Tests how the two phones connect. The QR code that carries the hotspot details is scanned and
 * parsed. The MessageSender server accepts peers on port 3020. WifiConnection joins the hotspot
 * and later leaves it. HotspotCreator waits for a client, and the manual SSID and password dialog
 * checks its input. Network requests show up as ConnectivityManager network callbacks. The tests
 * reach the SSID and password that a callback holds through its enclosing object, found by
 * reflection. Singletons such as MessageSender and HotspotCreator outlive a single test, so the
 * tests close or reset them.
 */
package com.qualenor.production.switchphone.activities.updateactivities;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.google.zxing.client.android.Intents;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.listeners.MessageRecieverConnectionListener;
import com.qualenor.production.switchphone.utils.CommonVars;
import com.qualenor.production.switchphone.utils.HotspotCreator;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.qualenor.production.switchphone.utils.updateutilites.WifiConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final Phones phones = new Phones();

    @After
    public void close() {
        phones.close();
    }

    @Test
    public void theScannedQrCodeConnectsTheSenderToTheReceiver() throws Exception {
        // Phones.connect returns the QR text, which has three comma-separated parts: the SSID, the
        // password and a third field.
        String qr = phones.connect();
        String[] hotspot = qr.split(",");
        assertEquals(3, hotspot.length);
        assertTrue(hotspot[0].startsWith("AndroidShare_"));
        // The password is at least 8 characters long, the minimum for a WPA passphrase.
        assertTrue(hotspot[1].length() >= 8);
        assertTrue(phones.selection.get() instanceof SelectionActivity);
        // Both phones run in one process and share CommonVars, so the name the sender learned
        // equals this device's own name.
        assertEquals(CommonVars.deviceName, MessageSender.getInstance().getRecieverName());
    }

    @Test
    public void aSenderThatGoesToTheBackgroundWhileJoiningConnectsOnceBack() throws Exception {
        phones.connect(true);
        assertEquals(CommonVars.deviceName, MessageSender.getInstance().getRecieverName());
    }

    private static void scan(QRReader reader, String code) {
        // Takes the scanner intent that QRReader started and answers it with RESULT_OK, putting
        // the code in ZXing's Intents.Scan.RESULT extra.
        Intent scan = shadowOf(reader).getNextStartedActivity();
        shadowOf(reader).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    @Test
    public void aPasswordWithCommasIsJoinedWholeAndACodeWithoutThreePartsIsRefused() {
        // The code has five comma-separated parts. The first is the SSID, the last is dropped, and
        // the parts in between are joined back with commas, giving the password "pa,ss,word".
        scan(phones.open(QRReader.class, null).get(), "Home,pa,ss,word,1234");
        ConnectivityManager connectivity = phones.context.getSystemService(ConnectivityManager.class);
        Object join = waitFor("the network request", () -> {
            // Advances the main looper one second per try until a network callback has been
            // registered. The join object is that callback's enclosing object.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (ConnectivityManager.NetworkCallback request : shadowOf(connectivity).getNetworkCallbacks()) {
                return ReflectionHelpers.getField(request, "this$1");
            }
            return null;
        });
        assertEquals("Home pa,ss,word", ReflectionHelpers.getField(join, "val$SSID") + " " + ReflectionHelpers.getField(join, "val$pass"));

        QRReader reader = phones.open(QRReader.class, null).get();
        // Only two parts, so the code is refused: the main layout stays on screen, no progress
        // spinner appears and a toast is shown.
        scan(reader, "Home,password");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_mainLayout).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.connecting_wifi_progress).getVisibility());
        assertEquals("Not a valid QR code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePortTakenOrAPeerLeavingBeforeItsNameLeavesTheServerRunning() throws Exception {
        try (ServerSocket taken = new ServerSocket(3020)) {
            // A MessageSender created while port 3020 is already bound must still close without an
            // error.
            new MessageSender().close();
        }
        MessageSender sender = MessageSender.getInstance();
        List<String> connected = new ArrayList<>();
        sender.setConnectionListener(new MessageRecieverConnectionListener() {
            @Override
            public void onMessageRecieverConnected(String name) {
                connected.add(name);
            }

            @Override
            public void onMessageRecieverDisconnected() {
            }
        });
        // This peer leaves without sending a name. The server must keep running, and the listener
        // must not be told.
        new Socket(InetAddress.getLoopbackAddress(), 3020).close();
        try (Socket phone = new Socket(InetAddress.getLoopbackAddress(), 3020)) {
            // The next peer sends its name with writeUTF, and that name reaches the listener
            // exactly once.
            new DataOutputStream(phone.getOutputStream()).writeUTF("phone");
            waitFor("the phone", sender::getRecieverName);
        }
        assertEquals(List.of("phone"), connected);
        assertSame(sender, MessageSender.getInstance());
    }

    @Test
    public void leavingTheHotspotRejoinsTheNetworkThePhoneWasOnAndDropsTheRequest() {
        WifiManager wifi = phones.context.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        // Registers the "Home" network and makes it the current connection, so WifiConnection has
        // a network to return to.
        home.SSID = "\"Home\"";
        int homeId = wifi.addNetwork(home);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).setNetworkId(homeId).build());
        WifiConnection connection = WifiConnection.getInstance(phones.context);
        connection.connectToWPAWiFi("AndroidShare_1234", "password");
        // Joining twice must leave only one registered request, as the count of 1 below shows. The
        // 3 s of idling covers the delay before the request is made.
        connection.connectToWPAWiFi("AndroidShare_1234", "password");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ConnectivityManager connectivity = phones.context.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        connection.disconnectFromCurrentNetwork();
        // Leaving re-enables the network id that was current before the join and removes the
        // request.
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void waitingForAClientLeavesNoFileOpen() {
        HotspotCreator hotspot = HotspotCreator.getInstance(phones.context);
        // Counts this process's open file descriptors, listed in /proc/self/fd. A hundred waits
        // must add fewer than 50 of them.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            hotspot.getClientConnected(phones.context);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
        // Resets the HotspotCreator singleton so later tests get a new one.
        hotspot.setNull();
    }

    private String enterManually(QRReader reader, String ssid, String password) {
        reader.findViewById(R.id.enter_manually).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ssid_text)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.pass_text)).setText(password);
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the number of toasts shown since the reset plus the latest toast text. When no
        // toast was shown, this reads "0 null".
        return ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void manualEntryRefusesAnEmptySsidOrPasswordAndShortPasswords() throws Exception {
        QRReader reader = phones.open(QRReader.class, null).get();
        View progress = reader.findViewById(R.id.connecting_wifi_progress);
        assertEquals("1 Can't connect with empty ssid or password", enterManually(reader, "", "longenough"));
        assertEquals("2 Can't connect with empty ssid or password", enterManually(reader, "Home", ""));
        // "short" has 5 characters and is refused like an empty password, while "longenough" has
        // 10 and is accepted.
        assertEquals("2 Can't connect with empty ssid or password", enterManually(reader, "Home", "short"));
        assertEquals(View.GONE, progress.getVisibility());

        assertEquals("0 null", enterManually(reader, "Home", "longenough"));
        // Sleeps in real time and then runs what has been posted to the main looper, and only then
        // checks that the progress view is shown.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
