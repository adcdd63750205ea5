/*
 * Bytes only: no file or stream payloads and no payload id, unlike the real class.
 */
package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' payload: a byte array.
 */
public final class Payload {
    private final byte[] bytes;

    private Payload(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(bytes);
    }

    public byte[] asBytes() {
        return bytes;
    }
}
