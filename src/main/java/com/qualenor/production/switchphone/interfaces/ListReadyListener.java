/*
 * Callback that SelectedFiles calls on the main thread with the name of a finished list.
 */
package com.qualenor.production.switchphone.interfaces;

public interface ListReadyListener {
    void onListReady(String listName);
}
