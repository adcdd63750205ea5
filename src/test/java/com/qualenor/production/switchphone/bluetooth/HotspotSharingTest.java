/*
 * Tests the nearby-connection handoff of hotspot details. HotspotBroadcast on the old phone
 * advertises an SSID and password. HotspotDiscovery on the new phone connects to it and receives
 * the pair, and WifiConnection then asks to join that network. The test wraps the discovery's
 * payload and lifecycle callbacks so that it can record what arrives while still passing payloads
 * and connection starts on to the real handlers. The confirmation dialog and the code toast are
 * the steps a user would otherwise go through.
 */
package com.qualenor.production.switchphone.bluetooth;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.qualenor.production.switchphone.utils.updateutilites.WifiConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotspotSharingTest {

    @Test
    public void theDiscoveryReceivesTheAdvertisedSsidAndPasswordAndJoinsThatNetwork() {
        // Both phones live in one process. The new phone's context is a ContextWrapper around the
        // same application, so the two are separate Context objects.
        Context oldPhone = RuntimeEnvironment.getApplication(), newPhone = new ContextWrapper(oldPhone);
        new HotspotBroadcast(oldPhone, "AndroidShare_4242", "k3y-pass");
        HotspotDiscovery discovery = new HotspotDiscovery(newPhone);
        List<String> heard = new ArrayList<>();
        PayloadCallback payloads = discovery.mPayLoadCallback;
        discovery.mPayLoadCallback = new PayloadCallback() {
            @Override
            public void onPayloadReceived(String endpoint, Payload payload) {
                // Each payload is recorded as UTF-8 text and then passed on, so the discovery
                // still acts on it.
                heard.add(new String(payload.asBytes(), StandardCharsets.UTF_8));
                payloads.onPayloadReceived(endpoint, payload);
            }

            @Override
            public void onPayloadTransferUpdate(String endpoint, PayloadTransferUpdate update) {
            }
        };
        ConnectionLifecycleCallback lifecycle = discovery.mConnectionLifecycleCallback;
        discovery.mConnectionLifecycleCallback = new ConnectionLifecycleCallback() {
            @Override
            public void onConnectionInitiated(String endpoint, ConnectionInfo info) {
                // Only the connection start is passed on, and the disconnect is recorded as
                // "disconnected". Results are ignored.
                lifecycle.onConnectionInitiated(endpoint, info);
            }

            @Override
            public void onConnectionResult(String endpoint, ConnectionResolution resolution) {
            }

            @Override
            public void onDisconnected(String endpoint) {
                heard.add("disconnected");
            }
        };
        // the old phone's user accepts once the new phone shows the same code
        AlertDialog confirm = (AlertDialog) waitFor("the connection request", ShadowDialog::getLatestDialog);
        // The toast reads "Code " followed by the code. The dialog message must contain the same
        // code with a space on each side.
        String code = ShadowToast.getTextOfLatestToast().replace("Code ", "");
        assertTrue(shadowOf(confirm).getMessage().toString().contains(" " + code + " "));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the payload and the end", () -> heard.size() == 2);
        // The payload is "SSID,password", the same layout as the first two parts of the QR code.
        assertEquals(List.of("AndroidShare_4242,k3y-pass", "disconnected"), heard);

        // WifiConnection asks for the network 2 s later; its callback sits in the Runnable that holds the SSID
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ConnectivityManager connectivity = oldPhone.getSystemService(ConnectivityManager.class);
        // There is exactly one request, so the first network callback is the one made for the
        // received SSID.
        ConnectivityManager.NetworkCallback request = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        assertEquals("AndroidShare_4242", ReflectionHelpers.getField(ReflectionHelpers.getField(request, "this$1"), "val$SSID"));
        // Clears the static WifiConnection instance so later tests do not inherit this test's
        // network request.
        ReflectionHelpers.setStaticField(WifiConnection.class, "instance", null);
    }
}
