package com.qualenor.production.switchphone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Controls the Wi-Fi hotspot through hidden WifiManager methods called by reflection. A missing
 * method or a thrown exception makes a call return false.
 */
public class ApManager {
    // Hotspot Variables
    private final WifiManager mWifiManager;
    private Context context;
    // Hotspot Logcat Tag
    public static final String TAG = "ApManager";

    public ApManager(final Context context) {
        this.context = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    /**
     * Below API 23 there is no write-settings screen to show. From 23 on, it opens when force is
     * true or WRITE_SETTINGS is not granted.
     */
    public void showWritePermissionSettings(final boolean force) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (force || !Settings.System.canWrite(context)) {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // Required because startActivity may be called from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }



    /**
     * Verification function to check if WiFi Hotspot is enabled
     * @return true if WiFi Hotspot is enabled
     */
    public boolean isApOn() {
        try {
            // getDeclaredMethod looks only at the runtime class itself. If the method is absent,
            // this returns false.
            final Method method = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Turn on WiFi Hotspot.
     * @return true, if access point has been set up
     */
    public boolean turnWifiApOn() {
        try {
            final Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Returns true once invoke does not throw, whatever the hidden method itself returned.
            method.invoke(mWifiManager, (WifiConfiguration) null, true);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turn off WiFi Hotspot.
     * @return true, if access point has been disabled
     */
    public boolean turnWifiApOff() {
        try {
            final Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(mWifiManager, (WifiConfiguration) null, false);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reflection to create a new Wi-Fi Hotspot, turning off a running one first.
     * @param networkSSID New Wi-Fi SSID
     * @param networkPass New Wi-Fi Passphrase
     * @return true, if everything goes well
     */
    public boolean createNewNetwork(final String networkSSID, final String networkPass) {
        // Station Wi-Fi is switched off first and is not turned back on here.
        mWifiManager.setWifiEnabled(false);
        if (isApOn()) {
            turnWifiApOff();
            try {
                // After the 2 s pause, isApOn is asked every 100 ms, for at most 10 s more, until
                // it reports false. A reflection failure also yields false and ends it.
                Thread.sleep(2000);
                for (int i = 0; i < 100 && isApOn(); i++) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "WifiAp is turned off");
        }
        final WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = networkSSID;
        wifiConfig.preSharedKey = networkPass;

        // 4 = WPA2_PSK key management
        wifiConfig.allowedKeyManagement.set(4);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        try {

            final Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Unlike turnWifiApOn, this returns the hidden method's own result.
            return (Boolean) method.invoke(mWifiManager, wifiConfig, true);
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * BSSID of the current station connection, which can be null when not connected.
     */
    public String getBssid()
    {
        return mWifiManager.getConnectionInfo().getBSSID();
    }
}
