/*
 * Names the status updates sent during discovery, device connection, hotspot creation, data
 * reception and service registration.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

public enum BroadcastActions {
    //discovery actions
    Discovery_started,
    Discovery_starting_failed,
    Discovery_stopped,
    Discovery_connection_request_sent,
    Discovery_connection_unsuccessful,
    Discovery_connection_successful,
    Discovery_successful,
    Discovery_unsuccessful,
    /**
     * Outcomes of device connections and hotspot creation.
     */
    device_connected, device_connection_unsuccessful, device_connection_dropped, Hotspot_created, Hotspot_not_created,
    DataReceptionUpdate, Nsd_service_registered, All_Lists_are_ready

}
