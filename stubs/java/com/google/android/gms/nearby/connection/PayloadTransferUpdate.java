package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' transfer progress. The in-process stand-in hands a payload over
 * whole, so it reports no progress.
 */
public final class PayloadTransferUpdate {
    /**
     * No getters for status or bytes, unlike the real class.
     */
    private PayloadTransferUpdate() {
    }
}
