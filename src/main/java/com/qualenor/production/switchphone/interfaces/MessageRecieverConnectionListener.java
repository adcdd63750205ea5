/*
 * Callbacks for a message receiver connecting, with a service name, and for its disconnecting.
 */
package com.qualenor.production.switchphone.interfaces;

public interface MessageRecieverConnectionListener {
    void onMessageRecieverConnected(String servicename);

    void onMessageRecieverDisconnected();
}
