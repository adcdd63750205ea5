/*
 * Holds only the name and digits; the real class also tells whether the connection is incoming.
 */
package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' details of a connection being set up: the other side's name and
 * the code that both sides are shown, so that their users can tell it is the phone in front of
 * them.
 */
public final class ConnectionInfo {
    private final String endpointName;
    private final String authenticationDigits;

    ConnectionInfo(String endpointName, String authenticationDigits) {
        this.endpointName = endpointName;
        this.authenticationDigits = authenticationDigits;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getAuthenticationDigits() {
        return authenticationDigits;
    }
}
