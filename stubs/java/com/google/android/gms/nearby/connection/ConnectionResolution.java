package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Nearby Connections' outcome of a connection request.
 */
public final class ConnectionResolution {
    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
