/*
 * Callback receiving the name of a list that is ready.
 */
package com.qualenor.production.switchphone.listeners;

public interface ListReadyListener {
    void onListReady(String listName);
}
