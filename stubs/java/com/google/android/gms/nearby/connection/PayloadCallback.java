package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' receiver of payloads on an accepted connection.
 */
public abstract class PayloadCallback {
    public abstract void onPayloadReceived(String endpointId, Payload payload);

    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
