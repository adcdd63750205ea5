package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' details of a connection being set up; nothing reads them.
 */
public final class ConnectionInfo {
    ConnectionInfo() {
    }
}
