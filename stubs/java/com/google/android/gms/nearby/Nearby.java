package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Nearby Connections (a device service, not served by the registry): one
 * in-process client a context, which pairs an advertiser with a discoverer and hands payloads over.
 */
public final class Nearby {
    private static final Map<Context, ConnectionsClient> clients = new HashMap<>();

    private Nearby() {
    }

    /**
     * Keeps one client per context object, so repeated calls with it return the same client.
     */
    public static synchronized ConnectionsClient getConnectionsClient(Context context) {
        ConnectionsClient client = clients.get(context);
        if (client == null) {
            client = new ConnectionsClient();
            clients.put(context, client);
        }
        return client;
    }
}
