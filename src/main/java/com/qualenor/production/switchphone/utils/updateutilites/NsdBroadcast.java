/*
 * Advertises this device on the local network as a DNS-SD service of type _http._tcp. through
 * Android's NsdManager, and withdraws that advertisement. registerService starts registration, and
 * the listener reacts to the result. On success it records the name the system registered, shows a
 * toast and sends a local Nsd_service_registered broadcast. A failed registration retries every
 * two seconds, and a failed unregistration retries up to three times through unRegisterHost.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NsdBroadcast {

    Context mContext;
    private NsdManager mNsdManager;
    private String SERVICE_NAME = "Server device";
    private String SERVICE_TYPE = "_http._tcp.";
    /**
     * Set true only in the registration and unregistration-failure callbacks, and false by
     * unRegisterHost.
     */
    public boolean isRegistered = false;

    /**
     * Never reset, so only the first three unregistration failures over this object's life lead to
     * retries.
     */
    int tryUnregister = 0;
    int port = 0;
    /**
     * The name last passed to registerService, kept so a failed registration can retry under it.
     */
    String ranStr = SERVICE_NAME;

    public NsdBroadcast(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Does nothing while registered; the port and name are stored before registering so the retry
     * can reuse them.
     */
    public void registerService(int port, final String serviceName) {
        // Fetched on every call because unRegisterHost sets the field to null.
        mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        if (!isRegistered) {
            this.port = port;
            ranStr = serviceName;
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setServiceName(serviceName);
            serviceInfo.setServiceType(SERVICE_TYPE);
            serviceInfo.setPort(port);
            mNsdManager.registerService(serviceInfo,
                    NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
        }

    }

    NsdManager.RegistrationListener mRegistrationListener = new NsdManager.RegistrationListener() {

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            // The registered name can differ from the requested one, so it is read back from
            // serviceInfo.
            isRegistered = true;
            String sn = serviceInfo.getServiceName();
            SERVICE_NAME = sn;
            System.out.println("Listening Registered name : " + sn);
            Toast.makeText(mContext, "Registered Service" + sn, Toast.LENGTH_SHORT).show();
            if (mContext != null && mNsdManager != null) {
                Intent singleCastBroadcast = new Intent();
                singleCastBroadcast.setAction(BroadcastActions.Nsd_service_registered.name());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(singleCastBroadcast);
            }
        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Retries after 2 seconds on the main looper, under the name originally passed in.
            final Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerService(port, ranStr);
                }
            }, 2000);
            System.out.println("Listening Registered failed : " + errorCode);
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            System.out.println("Listening Service Unregistered : " + serviceInfo.getServiceName());
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Restores the flag because unRegisterHost cleared it, and its guard would otherwise
            // skip the retry.
            isRegistered = true;
            // unRegisterHost has let go of the manager; it needs it again to retry
            mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
            // Three failures give three retries; from the fourth on, failures are only printed.
            if (tryUnregister < 3) {
                unRegisterHost();
                tryUnregister++;
            }
            System.out.println("Listening Unregistration failed : " + errorCode);
        }

    };


    /**
     * Clears isRegistered right away, before the system confirms, so registerService can be called
     * again straight after.
     */
    public void unRegisterHost() {
        if (this.isRegistered) {
            if (mNsdManager != null && isRegistered && mRegistrationListener != null) {
                mNsdManager.unregisterService(mRegistrationListener);
                // Dropped so that later calls must fetch it again.
                mNsdManager = null;
            }
            this.isRegistered = false;
        }
    }
}
