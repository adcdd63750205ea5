package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' connection life cycle: initiated, result, disconnected.
 */
public abstract class ConnectionLifecycleCallback {
    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    public abstract void onDisconnected(String endpointId);
}
