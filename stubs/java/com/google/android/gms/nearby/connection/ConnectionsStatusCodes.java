package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for Nearby Connections' status codes.
 */
public final class ConnectionsStatusCodes {
    /**
     * Only STATUS_OK is declared, unlike the real class's many codes.
     */
    public static final int STATUS_OK = CommonStatusCodes.SUCCESS;

    private ConnectionsStatusCodes() {
    }
}
