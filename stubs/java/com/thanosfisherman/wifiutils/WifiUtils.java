/*
 * Only scanning and turning Wi-Fi off exist here; the real library also turns Wi-Fi on and
 * connects to networks.
 */
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Stand-in for the WifiUtils library (not served by the registry), over WifiManager: a scan whose
 * results go to a listener, and turning Wi-Fi off.
 */
public final class WifiUtils {
    private final Context context;
    private final WifiManager wifiManager;
    private ScanResultsListener scanListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        scanListener = listener;
        return this;
    }

    /**
     * Starts a scan and hands the results over when the system says they are ready, or at once
     * when no scan could start.
     */
    public void start() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                scanListener.onScanResults(wifiManager.getScanResults());
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            receiver.onReceive(context, null);
        }
    }

    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public interface ScanResultsListener {
        void onScanResults(List<ScanResult> scanResults);
    }
}
