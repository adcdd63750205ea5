/*
 * Keeps services and discoveries in static fields shared by every NsdManager of a run, so a
 * service registered through one is found through another until reset clears them; listeners are
 * called at once on the calling thread, not through the executor.
 */
package com.qualenor.production.switchphone.stubs;

import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for network service discovery between phones on one Wi-Fi network, for runs under
 * Robolectric, whose own NsdManager shadow registers and starts discoveries but finds nothing. Here
 * a registered service is found by every discovery of its type, and resolves to the loopback
 * address and its port: all the phones of a run are this machine.
 */
@Implements(NsdManager.class)
public class LoopbackNsdManager extends ShadowNsdManager {
    private static final List<NsdServiceInfo> services = new ArrayList<>();
    private static final Map<NsdManager.DiscoveryListener, String> discoveries = new LinkedHashMap<>();

    @Override
    @Implementation(minSdk = 33)
    protected void registerService(NsdServiceInfo serviceInfo, int protocolType, Executor executor, NsdManager.RegistrationListener listener) {
        super.registerService(serviceInfo, protocolType, executor, listener);
        services.add(serviceInfo);
        // Iterating a copy lets a listener register or stop a discovery inside its callback.
        for (Map.Entry<NsdManager.DiscoveryListener, String> discovery : new ArrayList<>(discoveries.entrySet())) {
            if (discovery.getValue().equals(serviceInfo.getServiceType())) {
                discovery.getKey().onServiceFound(found(serviceInfo));
            }
        }
    }

    @Override
    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        services.remove(getRegisteredServiceInfo(listener));
        super.unregisterService(listener);
    }

    @Override
    @Implementation(minSdk = 33)
    protected void discoverServices(String serviceType, int protocolType, Network network, Executor executor, NsdManager.DiscoveryListener listener) {
        super.discoverServices(serviceType, protocolType, network, executor, listener);
        discoveries.put(listener, serviceType);
        for (NsdServiceInfo service : new ArrayList<>(services)) {
            if (service.getServiceType().equals(serviceType)) {
                listener.onServiceFound(found(service));
            }
        }
    }

    @Override
    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        discoveries.remove(listener);
        super.stopServiceDiscovery(listener);
    }

    /**
     * Once resolved, the listener is free for another resolve, as on a device.
     */
    @Override
    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        super.resolveService(serviceInfo, listener);
        removeResolveListener(listener);
        // The first service matching both name and type wins.
        for (NsdServiceInfo service : new ArrayList<>(services)) {
            if (service.getServiceName().equals(serviceInfo.getServiceName())
                    && service.getServiceType().equals(serviceInfo.getServiceType())) {
                NsdServiceInfo resolved = found(service);
                resolved.setHost(InetAddress.getLoopbackAddress());
                resolved.setPort(service.getPort());
                listener.onServiceResolved(resolved);
                return;
            }
        }
        listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
    }

    /**
     * A discovery sees a service's name and type only.
     */
    private static NsdServiceInfo found(NsdServiceInfo service) {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(service.getServiceName());
        found.setServiceType(service.getServiceType());
        return found;
    }

    @Resetter
    public static void reset() {
        ShadowNsdManager.reset();
        services.clear();
        discoveries.clear();
    }
}
