/*
 * Switches the device's Wi-Fi to a WPA network given by SSID and password, and later takes it back
 * to the network it was on before. A shared object from getInstance holds the WifiManager, the
 * SSID left behind, a high-performance Wi-Fi lock and the registered listeners. connectToWPAWiFi
 * remembers the current SSID, disconnects, finds or adds a saved profile, enables it, takes the
 * lock and reports the result to the listeners. disconnectFromCurrentNetwork then rejoins the
 * remembered SSID or just disconnects, releases the lock and drops the shared object.
 */
package com.qualenor.production.switchphone.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.qualenor.production.switchphone.interfaces.WifiConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class WifiConnection {

    /**
     * Cleared by disconnectFromCurrentNetwork, so the next getInstance call builds a fresh object.
     */
    private static WifiConnection instance;
    Context context;
    WifiManager wifiManager;
    /**
     * Created once per object in connectToWPAWiFi and not reference counted, so a single release
     * frees it.
     */
    WifiManager.WifiLock mWifiLock = null;
    WifiConfiguration wifiConfig;
    List<WifiConnectionListener> wifiConnectionListeners = new ArrayList<>();
    /**
     * Unquoted SSID that was active before connectToWPAWiFi disconnected, or null if no network
     * was active.
     */
    String prevSSid;

    public WifiConnection(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Only the context passed while instance is null is kept; contexts passed in later calls are
     * ignored.
     */
    public static WifiConnection getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConnection(context);
        }
        return instance;
    }

    public void addListener(WifiConnectionListener wifiConnectionListener) {
        wifiConnectionListeners.add(wifiConnectionListener);
    }

    /**
     * Listeners run synchronously on the thread that called connectToWPAWiFi.
     */
    void invokeWifiConnListener(boolean isConnected) {
        if (wifiConnectionListeners.size() > 0) {
            for (WifiConnectionListener wl : wifiConnectionListeners) {
                wl.onWifiConnected(isConnected);
            }
        }
    }

    void sleepForSec(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for about five seconds when not already on the target network.
     * Listeners are told whether the device is on the target network three seconds after
     * reconnect() was accepted.
     */
    public void connectToWPAWiFi(String ssid, String pass) {
        // Already on the target, so nothing changes: prevSSid keeps its old value and listeners
        // are not called.
        if (isConnectedTo(ssid)) {
            return;
        }
        if (isConnected()) {
            prevSSid = getPrevSSID();
            wifiManager.disconnect();
        } else {
            prevSSid = null;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Gives the disconnect and the enabling of Wi-Fi two seconds to settle before the saved
        // networks are read.
        sleepForSec(2000);
        this.wifiConfig = getWiFiConfig(ssid);
        if (wifiConfig == null) {
            createWPAProfile(ssid, pass);
            // Looked up again so that wifiConfig holds the saved entry with its network id; if
            // adding failed it stays null, and then no connection attempt or callback follows.
            wifiConfig = getWiFiConfig(ssid);
        }
        if (wifiConfig != null) {
            int netId = wifiConfig.networkId;
            wifiManager.enableNetwork(netId, true);
            boolean isConnected = this.wifiManager.reconnect();
            // The lock is created and acquired only on the first connection made by this object;
            // later calls reuse it as it is.
            if (mWifiLock == null) {
                mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
                mWifiLock.setReferenceCounted(false);
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
            }
            sleepForSec(3000);
            // Needs both the accepted request and a matching SSID after the wait; a device still
            // associating at that point gives false.
            invokeWifiConnListener(isConnected && isConnectedTo(ssid));
        }
        Log.d("R_Activity", "intiated connection to SSID" + ssid);
    }

    /**
     * Looks up the saved id for the unquoted SSID, drops the current link, enables that network
     * and asks to reconnect; the results of these calls are not checked.
     */
    void connectWiFi(String prevSSid) {
        int id = getNetworkId(prevSSid);
        this.wifiManager.disconnect();
        this.wifiManager.enableNetwork(id, true);
        this.wifiManager.reconnect();
    }

    /**
     * Matches the quoted form of the SSID and returns its saved network id, or -1 when no entry
     * matches.
     */
    int getNetworkId(String ssid) {
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        // null while Wi-Fi is off
        if (configList == null) {
            return -1;
        }
        for (WifiConfiguration wifiConfiguration : configList) {
            if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfiguration.networkId;
            }
        }
        return -1;
    }

    public Boolean isConnectedTo(String ssid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo reports SSIDs in quotes, so MyNet matches only when getSSID() returns "MyNet".
        if (wifiInfo.getSSID().equals("\"" + ssid + "\""))
            return true;
        else
            return false;
    }

    /**
     * The network's name without the quotes that WifiInfo puts around it.
     */
    public String getPrevSSID() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // For example "Home" becomes Home; a value without surrounding quotes is returned
        // unchanged.
        return wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
    }

    public Boolean isConnected() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A network id of -1 means there is no current network, so any other id counts as
        // connected.
        if (wifiInfo.getNetworkId() == -1) {
            return false;
        }
        return true;
    }

    /**
     * Finds the saved network configuration for the given SSID
     *
     * @param ssid network name
     * @return the matching configuration, or null if none is saved
     */
    public WifiConfiguration getWiFiConfig(String ssid) {
        List<WifiConfiguration> configList = this.wifiManager.getConfiguredNetworks();
        if (configList != null) {
            for (WifiConfiguration wifiConfiguration : configList) {
                if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + ssid + "\""))
                    return wifiConfiguration;
            }
        }
        return null;
    }

    /**
     * Builds a WPA/WPA2-PSK profile that allows CCMP and TKIP, quotes the SSID and key as the
     * platform expects, adds it, and returns the id from addNetwork, which is -1 on failure.
     */
    public int createWPAProfile(String networkSSID, String networkPass) {
        Log.d("R_Activity", "Saving SSID :" + networkSSID);
        WifiConfiguration wifiConf = new WifiConfiguration();
        // The field briefly holds this unsaved object; connectToWPAWiFi replaces it with the saved
        // entry right after.
        wifiConfig = wifiConf;
        wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConf.SSID = "\"" + networkSSID + "\"";
        wifiConf.preSharedKey = "\"" + networkPass + "\"";
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int netId = wifiManager.addNetwork(wifiConf);
        Log.d("R_Activity", "saved SSID to WiFiManger");
        return netId;
    }

    public void disconnectFromCurrentNetwork() {
        if (prevSSid == null) {
            wifiManager.disconnect();
        } else {
            connectWiFi(prevSSid);
        }
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
        // Once cleared, getInstance returns a new object without the remembered SSID or any
        // listeners.
        instance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the lock if the object is collected while still holding it.
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }

    }
}
