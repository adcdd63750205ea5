/*
 * Advertises this device on the local network as a DNS-SD service of Constants.SERVICE_TYPE on
 * port 4444, under the name taken from Constants.DEVICE_NAME, which is the name ServerDiscovery
 * filters out. getInstance builds the single instance and its registration listener.
 * registerServer publishes the service, and unRegisterServer withdraws it using the same static
 * listener.
 */
package com.qualenor.production.switchphone.networking;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.qualenor.production.switchphone.utils.Constants;

public class ServerRegistration {
    public static final String TAG = "NsdRegistration";
    /**
     * Copied from Constants.DEVICE_NAME once, when this class loads; later changes to that field
     * do not reach this name.
     */
    public static String mServiceName = Constants.DEVICE_NAME;
    public static int port=4444;
    private static NsdManager mNsdManager;
    static NsdManager.RegistrationListener mRegistrationListener;
    NsdServiceInfo mService;
    NsdManager.ResolveListener mResolveListener;
    NsdManager.DiscoveryListener mDiscoveryListener;
    private static ServerRegistration instance = null;
    public Context context;

    public static ServerRegistration getInstance(Context context) {
        if (instance == null)
            instance = new ServerRegistration(context);
        return instance;
    }

    private ServerRegistration(Context context) {
        this.context = context;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

        mRegistrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                // NsdManager may alter the name to avoid a clash, so the name logged here is the
                // one actually registered.
                Log.d(TAG, "Service is Registered as: " + serviceInfo.getServiceName());
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                // Service has been unregistered. This only happens when you call
                // NsdManager.unregisterService() and pass in this listener.

            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
    }

    public void registerServer() {

        NsdServiceInfo serviceInfo = new  NsdServiceInfo();
        serviceInfo.setPort(port);
        serviceInfo.setServiceName(mServiceName);
        serviceInfo.setServiceType(Constants.SERVICE_TYPE);
        // Reuses the one static listener, which NsdManager refuses while it is still bound to a
        // registration, so unRegisterServer must run before registering again.
        mNsdManager.registerService(
                serviceInfo, NsdManager.PROTOCOL_DNS_SD,mRegistrationListener);

    }

    public void unRegisterServer() {

        if (mNsdManager != null) {
            mNsdManager.unregisterService(mRegistrationListener);
        }
    }

}
