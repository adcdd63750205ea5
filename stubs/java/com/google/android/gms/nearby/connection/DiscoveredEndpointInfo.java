package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' description of a found advertiser.
 */
public final class DiscoveredEndpointInfo {
    /**
     * No service id is kept here, unlike the real class with its getServiceId.
     */
    private final String endpointName;

    DiscoveredEndpointInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
