/*
 * Callback receiving the name of a device that joined the hotspot.
 */
package com.qualenor.production.switchphone.interfaces;

public interface DeviceConnectionListener {
    void onDeviceConnectedToHotspot(String deviceName);
}
