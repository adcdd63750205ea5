/*
 * Callback receiving the host address a service resolved to.
 */
package com.qualenor.production.switchphone.listeners;

import java.net.InetAddress;

public interface ServiceResolveListener {
    void onServiceResolved(InetAddress host);
}
