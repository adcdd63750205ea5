/*
 * Joins a WPA network by SSID and passphrase, then later restores the Wi-Fi state found before
 * joining. connectToWPAWiFi records whether Wi-Fi was connected and to which SSID, disconnects and
 * enables Wi-Fi. Two seconds later it either requests the network through a WifiNetworkSpecifier
 * on API 29 and above, broadcasting device_connected when it becomes available, or on older
 * versions saves or reuses a configured profile and reconnects, broadcasting after three seconds
 * only if the network was joined. disconnectFromCurrentNetwork releases the request, brings back
 * the earlier network or turns Wi-Fi off, and clears the shared instance. That recorded state
 * lives in fields, so the disconnect must run on the same instance after the connect.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

public class WifiConnection {


    /**
     * shared through getInstance; the context of the first caller is kept until
     * disconnectFromCurrentNetwork nulls the instance
     */
    private static WifiConnection instance;
    Context context;
    /**
     * whether Wi-Fi was connected when connectToWPAWiFi was called; on leaving it is passed to
     * setWifiEnabled, so Wi-Fi is switched off if it was not connected then
     */
    boolean wifiStatePreConnected;
    WifiManager wm;
    WifiConfiguration wifiConfig;

    /**
     * the unquoted SSID joined before connecting, or null when there was none; null makes leaving
     * turn Wi-Fi off instead of rejoining
     */
    String prevSSid;
    ConnectivityManager connectivityManager;

    WifiManager.WifiLock mWifiLock = null;
    // the request for the network joined last, released when another is asked for or on leaving
    ConnectivityManager.NetworkCallback networkCallback;

    public WifiConnection(Context context) {
        this.context = context;
        wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiConnection getInstance(Context context){
        if(instance == null){
            instance = new WifiConnection(context);
        }
        return instance;
    }
    /**
     * unlike NsdDiscovery, the broadcast carries no address or port; false sends nothing
     */
    void invokeWifiConnListener(boolean isConnected) {
        if(isConnected){
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.device_connected.name()));
        }
    }

    void sleepForSec(long timeInMil){
        try {
            Thread.sleep(timeInMil);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d("sleepforsec","Thread is paused");

        }
    }

    public void connectToWPAWiFi(String SSID, String pass) {

        // recorded before any disconnect below changes the state
        wifiStatePreConnected = isConnected();

        if (isConnectedTo(SSID))
            wm.disconnect();

          // e.g. when connected to "Home", prevSSid becomes Home, the network that
          // disconnectFromCurrentNetwork rejoins
          if (isConnected()) {
              prevSSid = getPrevSSID();
              wm.disconnect();
          }
          else
              prevSSid =null;
        if (!wm.isWifiEnabled())
            wm.setWifiEnabled(true);


         // the join runs 2000 ms later on the main looper, after the disconnect and enable calls
         // above have been made
         new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                try {


                    // on API 29 and above, the request is tied to this SSID and WPA2 passphrase
                    // instead of a saved profile
                    if (Build.VERSION.SDK_INT >= 29) {

                        try {

                            WifiNetworkSpecifier.Builder wifiNetworkSpecifierbuilder = new WifiNetworkSpecifier.Builder();
                            wifiNetworkSpecifierbuilder.setSsid(SSID);
                            wifiNetworkSpecifierbuilder.setWpa2Passphrase(pass);
                            WifiNetworkSpecifier specifier = wifiNetworkSpecifierbuilder.build();


                            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                            requestBuilder.setNetworkSpecifier(specifier);
                            NetworkRequest networkRequest = requestBuilder.build();

                            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                            // requestNetwork keeps a request until its callback is unregistered,
                            // so the earlier one is dropped before the new one is made
                            if (networkCallback != null) {
                                cm.unregisterNetworkCallback(networkCallback);
                            }
                            networkCallback = new ConnectivityManager.NetworkCallback() {

                                @Override
                                public void onAvailable(Network network) {
                                    invokeWifiConnListener(true);
                                    super.onAvailable(network);
                                }
                            };
                            cm.requestNetwork(networkRequest, networkCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // a new profile's id from addNetwork is kept only when the lookup that
                        // follows finds no saved profile for the SSID
                        int netId = 0;
                        if (getWiFiConfig(SSID) == null) {
                            netId = createWPAProfile(SSID, pass);
                        }

                        wifiConfig = getWiFiConfig(SSID);
                        if (wifiConfig != null)
                            netId = wifiConfig.networkId;

                        wm.enableNetwork(netId, true);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // reconnect returns whether the request was accepted, not whether the
                        // network was joined
                        boolean isConnected = wm.reconnect();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("R_Activity", "intiated connection to SSID" + SSID);
                                // reconnect() only took the request: the network must be joined
                                invokeWifiConnListener(isConnected && isConnectedTo(SSID));
                            }
                        }, 3000);

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },2000);


    }

    /**
     * looks up the saved id, drops the current network, enables the saved one while disabling the
     * others and reconnects
     */
    void connectWiFi(String SSID) {
        int netId = getNetworkId(SSID);

        wm.disconnect();
        wm.enableNetwork(netId, true);
        wm.reconnect();
    }


    /**
     * saved profiles keep the SSID in quotes, so the plain name is wrapped first; e.g. MyNet
     * matches "MyNet" with the quotes; -1 when the list is null or nothing matches
     */
    int getNetworkId(String SSID) {
        List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
        if (configuredNetworks == null)
            return -1;
        for (WifiConfiguration conf : configuredNetworks) {
            if (conf.SSID == null)
                continue;
            String ssidWithInvert = "\"" + SSID + "\"";
            if (conf.SSID.equals(ssidWithInvert)) {
                return conf.networkId;
            }
        }
        return -1;
    }

    /**
     * uses the same quoting as the saved profiles; an unquoted SSID reported by WifiInfo never
     * matches
     */
    public Boolean isConnectedTo(String SSID) {

        WifiInfo wifiInfo = wm.getConnectionInfo();

        String connSSID = wifiInfo.getSSID();
        String ssidWithInvert = "\"" + SSID + "\"";

        if (connSSID.equals(ssidWithInvert))
            return true;
        else
            return false;
    }

    public String getPrevSSID() {

        WifiInfo wifiInfo = wm.getConnectionInfo();

        // without the quotes that WifiInfo puts around the name
        return wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");

    }

    /**
     * a network id of -1 means WifiInfo has no current network
     */
    public Boolean isConnected() {

        WifiInfo wifiInfo = wm.getConnectionInfo();
        int networkId = wifiInfo.getNetworkId();

        if (networkId == -1)
            return false;
        else
            return true;
    }


    /**
     * the same matching as getNetworkId, but it returns the whole profile; null when the list is
     * null or nothing matches
     */
    public WifiConfiguration getWiFiConfig(String SSID) {

        List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();

        if (configuredNetworks == null)
            return null;

        for (WifiConfiguration conf : configuredNetworks) {

            if (conf.SSID == null)
                continue;

            String ssidWithInvert = "\"" + SSID + "\"";
            if (conf.SSID.equals(ssidWithInvert))
                return conf;
        }
        return null;
    }

    /**
     * allows WPA and RSN with PSK key management and both CCMP and TKIP ciphers; the quoted
     * preSharedKey marks the password as an ASCII passphrase; returns the id from addNetwork, -1
     * if it fails, and leaves the profile in wifiConfig
     */
    public int createWPAProfile(String SSID, String password) {
        int netId;
        wifiConfig = new WifiConfiguration();
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.SSID = "\"" + SSID + "\"";
        wifiConfig.preSharedKey = "\"" + password + "\"";
         wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        netId = wm.addNetwork(wifiConfig);
        Log.d("R_Activity", "saved SSID to WiFiManger");
        return netId;


    }

    /**
     * the request is released first, then the network dropped, then after 500 ms the earlier
     * enabled state restored before rejoining prevSSid; with no previous network, API 29 and above
     * switch Wi-Fi off through WifiUtils and older versions only disconnect
     */
    public void disconnectFromCurrentNetwork() {

        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        wm.disconnect();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        wm.setWifiEnabled(wifiStatePreConnected);
        if (prevSSid == null) {
            if (Build.VERSION.SDK_INT >= 29)
                WifiUtils.withContext(context).disableWifi();
            else
                wm.disconnect();
        } else {
            connectWiFi(prevSSid);
        }
        // the next getInstance builds a fresh instance with empty recorded state
        instance =null;
    }

    /**
     * releases the lock only when one is set and held; with mWifiLock null it does nothing
     */
    public void close() {
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()){
                mWifiLock.release();
            }
        }
    }


}
