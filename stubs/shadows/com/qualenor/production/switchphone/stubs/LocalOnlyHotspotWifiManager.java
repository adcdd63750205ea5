/*
 * Gives each start a random configuration and posts onStarted to the handler's looper, or the main
 * looper.
 */
package com.qualenor.production.switchphone.stubs;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Random;

/**
 * Stand-in for the phone's Wi-Fi radio starting a local-only hotspot, for runs under Robolectric,
 * whose WifiManager shadow never answers startLocalOnlyHotspot. Here the hotspot starts at once,
 * with a generated SSID and WPA2 password, and stopping it has nothing to undo.
 */
@Implements(WifiManager.class)
public class LocalOnlyHotspotWifiManager extends ShadowWifiManager {
    private static final Random random = new Random();
    @RealObject
    private WifiManager wifiManager;

    @Implementation
    protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        // Setting the top bit makes the passphrase always 16 hex digits.
        SoftApConfiguration config = new SoftApConfiguration.Builder()
                .setSsid("AndroidShare_" + (1000 + random.nextInt(9000)))
                .setPassphrase(Long.toHexString(random.nextLong() | Long.MIN_VALUE), SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build();
        WifiManager.LocalOnlyHotspotReservation reservation = wifiManager.new LocalOnlyHotspotReservation(config);
        new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.onStarted(reservation));
    }

    @Implementation
    protected void stopLocalOnlyHotspot() {
    }
}
