/*
 * Callback with no arguments that signals a registered service.
 */
package com.qualenor.production.switchphone.listeners;

public interface ServiceRegistrationListener {
    void onServiceRegistered();
}
