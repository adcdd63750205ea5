package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' discovery options; the in-process stand-in needs none.
 */
public final class DiscoveryOptions {
    /**
     * The strategy is ignored.
     */
    public DiscoveryOptions(Strategy strategy) {
    }
}
