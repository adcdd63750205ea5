/*
 * Callback with no arguments that signals a created hotspot.
 */
package com.qualenor.production.switchphone.interfaces;

public interface HotspotCreationListener {
    void onHotspotCreated();
}
