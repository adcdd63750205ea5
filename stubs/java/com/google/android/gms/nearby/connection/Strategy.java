package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' topology choice; the in-process stand-in pairs one advertiser
 * with one discoverer whatever is chosen.
 */
public final class Strategy {
    /**
     * Declares only P2P_POINT_TO_POINT, not the real cluster and star strategies.
     */
    public static final Strategy P2P_POINT_TO_POINT = new Strategy();

    private Strategy() {
    }
}
