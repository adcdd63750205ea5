/*
 * Nothing here calls onEndpointLost or onPayloadTransferUpdate, and advertising and discovery
 * cannot be stopped, whereas the real client reports lost endpoints and transfer progress and has
 * stop calls.
 */
package com.google.android.gms.nearby.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for Nearby Connections' client (a device service, not served by the registry). The
 * clients of one process find each other by service id: a discoverer is told of every advertiser,
 * a connection request reaches the advertiser, both sides accept, and a payload sent on the
 * connection reaches the other side's PayloadCallback; a side may turn the request down instead.
 * Both sides of a request get the same random four-digit code. Callbacks run on the main looper.
 */
public class ConnectionsClient {
    private static final List<ConnectionsClient> clients = new ArrayList<>();
    private static int lastId;
    private static final Random random = new Random();

    private final String endpointId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String advertisedName, advertisedService, discoveredService;
    private ConnectionLifecycleCallback advertisingCallback;
    private EndpointDiscoveryCallback discoveryCallback;
    private final Map<String, ConnectionLifecycleCallback> lifecycles = new HashMap<>();
    private final Map<String, PayloadCallback> accepted = new HashMap<>();

    public ConnectionsClient() {
        synchronized (clients) {
            endpointId = "endpoint" + (++lastId);
            clients.add(this);
        }
    }

    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        advertisedName = name;
        advertisedService = serviceId;
        advertisingCallback = callback;
        for (ConnectionsClient other : others()) {
            if (serviceId.equals(other.discoveredService)) {
                other.found(this);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        discoveredService = serviceId;
        discoveryCallback = callback;
        for (ConnectionsClient other : others()) {
            if (serviceId.equals(other.advertisedService)) {
                found(other);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback callback) {
        ConnectionsClient advertiser = find(endpointId);
        if (advertiser == null || advertiser.advertisingCallback == null) {
            // An unknown or non-advertising id fails the task with an IllegalStateException, not
            // with a Nearby status code as in the real client.
            return Tasks.forException(new IllegalStateException("no advertiser " + endpointId));
        }
        lifecycles.put(endpointId, callback);
        advertiser.lifecycles.put(this.endpointId, advertiser.advertisingCallback);
        String digits = String.format("%04d", random.nextInt(10000));
        main.post(() -> callback.onConnectionInitiated(endpointId, new ConnectionInfo(advertiser.advertisedName, digits)));
        main.post(() -> advertiser.advertisingCallback.onConnectionInitiated(this.endpointId, new ConnectionInfo(name, digits)));
        return Tasks.forResult(null);
    }

    /**
     * Once both sides have accepted, both are told the connection stands.
     */
    public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
        accepted.put(endpointId, payloadCallback);
        ConnectionsClient other = find(endpointId);
        if (other != null && other.accepted.containsKey(this.endpointId)) {
            Status ok = new Status(ConnectionsStatusCodes.STATUS_OK);
            ConnectionLifecycleCallback mine = lifecycles.get(endpointId);
            ConnectionLifecycleCallback theirs = other.lifecycles.get(this.endpointId);
            main.post(() -> mine.onConnectionResult(endpointId, new ConnectionResolution(ok)));
            main.post(() -> theirs.onConnectionResult(this.endpointId, new ConnectionResolution(ok)));
        }
        return Tasks.forResult(null);
    }

    /**
     * Forgets the request on both sides, so no connection stands.
     */
    public Task<Void> rejectConnection(String endpointId) {
        ConnectionsClient other = find(endpointId);
        lifecycles.remove(endpointId);
        if (other != null) {
            other.lifecycles.remove(this.endpointId);
            other.accepted.remove(this.endpointId);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> sendPayload(String endpointId, Payload payload) {
        TaskCompletionSource<Void> sent = new TaskCompletionSource<>();
        ConnectionsClient other = find(endpointId);
        PayloadCallback receiver = other == null ? null : other.accepted.get(this.endpointId);
        if (receiver == null || !accepted.containsKey(endpointId)) {
            sent.setException(new IllegalStateException("not connected to " + endpointId));
        } else {
            main.post(() -> {
                receiver.onPayloadReceived(this.endpointId, payload);
                sent.setResult(null);
            });
        }
        return sent.getTask();
    }

    public void disconnectFromEndpoint(String endpointId) {
        ConnectionsClient other = find(endpointId);
        accepted.remove(endpointId);
        lifecycles.remove(endpointId);
        if (other != null && other.accepted.remove(this.endpointId) != null) {
            ConnectionLifecycleCallback theirs = other.lifecycles.remove(this.endpointId);
            main.post(() -> theirs.onDisconnected(this.endpointId));
        }
    }

    private void found(ConnectionsClient advertiser) {
        EndpointDiscoveryCallback callback = discoveryCallback;
        DiscoveredEndpointInfo info = new DiscoveredEndpointInfo(advertiser.advertisedName);
        main.post(() -> callback.onEndpointFound(advertiser.endpointId, info));
    }

    private List<ConnectionsClient> others() {
        synchronized (clients) {
            List<ConnectionsClient> others = new ArrayList<>(clients);
            others.remove(this);
            return others;
        }
    }

    private static ConnectionsClient find(String endpointId) {
        synchronized (clients) {
            for (ConnectionsClient client : clients) {
                if (client.endpointId.equals(endpointId)) {
                    return client;
                }
            }
            return null;
        }
    }
}
