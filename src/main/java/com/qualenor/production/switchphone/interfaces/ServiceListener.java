/*
 * Callback receiving the network address of a found service.
 */
package com.qualenor.production.switchphone.interfaces;

import java.net.InetAddress;

public interface ServiceListener {
    void onServiceFound(InetAddress host);
}
