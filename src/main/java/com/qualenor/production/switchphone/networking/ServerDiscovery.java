/*
 * Finds other devices on the local network that advertise Constants.SERVICE_TYPE over DNS-SD and
 * reports each one's host address to registered listeners. discoverServer starts NsdManager
 * discovery, and each found service whose name differs from Constants.DEVICE_NAME is resolved. The
 * resolved host goes through mResolveListener to informListeners, which calls every
 * ServiceListener. The single instance, created on the first getInstance call, keeps the
 * NsdManager and discovery listener in static fields, and stopDiscovery ends the search with that
 * same listener.
 */
package com.qualenor.production.switchphone.networking;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.qualenor.production.switchphone.interfaces.ServiceListener;
import com.qualenor.production.switchphone.utils.Constants;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ServerDiscovery {
    private static NsdManager mNsdManager;
    /**
     * The same listener object goes to both discoverServices and stopServiceDiscovery. NsdManager
     * refuses a listener that is already in an active discovery, so stopDiscovery must run before
     * discoverServer is called again.
     */
    public static NsdManager.DiscoveryListener mDiscoveryListener;
    NsdManager.ResolveListener mResolveListener;

    private static ServerDiscovery instance=null;
    String TAG="ServerDiscovery";
    ServiceListener serviceListener;
    List<ServiceListener> listeners = new ArrayList<>();

    /**
     * Only the first call's context is used to get the NsdManager; later calls return the existing
     * instance and ignore their argument.
     */
    public static ServerDiscovery getInstance(Context context) {
        if(instance==null)
            instance=new ServerDiscovery(context);
        return instance;
    }

    /**
     * Listeners are never removed, and a listener added twice is called twice for each host.
     */
    public void addListener(ServiceListener listener)
    {
        listeners.add(listener);
    }

    public void informListeners( InetAddress host)
    {
        for(ServiceListener listener: listeners)
        {
            listener.onServiceFound(host);
        }
    }

    private ServerDiscovery(Context c) {
        mNsdManager = (NsdManager)c.getSystemService(Context.NSD_SERVICE);

        mDiscoveryListener= new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {

            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "onDiscoveryStarted: ");
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "onDiscoveryStarted: ");
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // Skips a service whose name exactly equals the name ServerRegistration
                // advertises, so the device does not report itself; a name that only contains it
                // still passes.
                if(!serviceInfo.getServiceName().equals(Constants.DEVICE_NAME))
                {
                    // A listener still resolving is refused, so each resolve gets its own, which
                    // hands the answer to mResolveListener.
                    mNsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            mResolveListener.onResolveFailed(serviceInfo, errorCode);
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            mResolveListener.onServiceResolved(serviceInfo);
                        }
                    });
                }
                Log.d(TAG, " i m resolver");
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {

            }

            @Override
            public void onDiscoveryStopped(String serviceType) {

            }

        };
        mResolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

            }
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "onServiceResolved: "+serviceInfo.getHost());
                //inform the listeners
                    informListeners(serviceInfo.getHost());
            }
        };

    }

    public void discoverServer()
    {
        mNsdManager.discoverServices(Constants.SERVICE_TYPE,
                NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    public void stopDiscovery()
    {
        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
    }
}
