/*
 * Callback reporting whether a Wi-Fi connection was made.
 */
package com.qualenor.production.switchphone.interfaces;

public interface WifiConnectionListener
{
    void onWifiConnected(boolean isConnected);
}
