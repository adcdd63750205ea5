/*
 * Finds DNS-SD services of type "_http._tcp." on the local network through NsdManager and resolves
 * each one whose name differs from SERVICE_NAME. A resolved service is accepted only when its name
 * equals the number last passed to discoverServices. An accepted IPv4 address that is not the
 * fixed literal checked below is broadcast inside the app, with its port, as device_connected.
 * discoverServices and stopdiscoverService share isDiscoveryStarted and mNsdManager, so a second
 * start is ignored until a stop or a start failure clears the flag. An IPv6 result stops discovery
 * and starts it again three seconds later with the same number.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualenor.production.switchphone.utils.Consts;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NsdDiscovery {

    /**
     * set from the last resolved service whose name matched random, and overwritten on each later
     * match
     */
    private InetAddress hostAddress;
    private int hostPort;

    /**
     * a service with exactly this name is skipped, both when it is found and when it is resolved
     */
    private String SERVICE_NAME = "Client Device";
    private String SERVICE_TYPE = "_http._tcp.";

    /**
     * set before the discover call, so only one registration of mDiscoveryListener is active; only
     * stopdiscoverService and a failed start clear it
     */
    boolean isDiscoveryStarted = false;
    /**
     * the name a resolved service must carry, as a decimal string; it stays 0 until
     * discoverServices is first called
     */
    int random =0;

    private NsdManager mNsdManager;

    Context mContxt;

    public NsdDiscovery(Context context) {
        mContxt = context;
    }

    /**
     * the address is sent as a string under Consts.IP and the port as an int under Consts.PORT;
     * only receivers registered locally for the device_connected action get it
     */
    void informConnectionListeners(String ip, int port) {

        LocalBroadcastManager.getInstance(mContxt).sendBroadcast(new Intent(BroadcastActions.device_connected.name())
                .putExtra(Consts.IP,ip)
                .putExtra(Consts.PORT,port));
    }

    /**
     * one listener instance serves every start and stop, since NsdManager stops a discovery by the
     * same listener object that started it
     */
    NsdManager.DiscoveryListener mDiscoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onDiscoveryStarted(String regType) {
            System.out.println("Listening Service discovery started");
        }

        @Override
        public void onServiceFound(NsdServiceInfo service) {
            System.out.println("Listening Service discovery success : " + service);
            System.out.println("Listening Host = "+ service.getServiceName());
            System.out.println("Listening port = " + String.valueOf(service.getPort()));
            // an exact string match, so any difference in the reported type, trailing dot
            // included, counts as unknown and the service is dropped
            if (!service.getServiceType().equals(SERVICE_TYPE)) {
                System.out.println("Listening Unknown Service Type: " + service.getServiceType());
            } else if (service.getServiceName().equals(SERVICE_NAME)) {
                System.out.println("Listening Same machine: " + SERVICE_NAME);
            } else {
                System.out.println("Listening Diff Machine : " + service.getServiceName());

                // a new resolve listener is made for each service, and its result arrives in
                // onServiceResolved below
                mNsdManager.resolveService(service, new MyResolveListener());
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
            System.out.println("Listening service lost" + service);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            System.out.println("Listening Discovery stopped: " + serviceType);
            Log.d("IPTrack", "discovery stopped");
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            System.out.println("Listening failed: Error code:" + errorCode);
            // a discovery that never started has nothing to stop, and may be started again
            isDiscoveryStarted = false;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            System.out.println("Listening failed: Error code:" + errorCode);
            // the stop is retried with the same listener, and a failure calls this method again
            mNsdManager.stopServiceDiscovery(this);
        }

        // reads random and SERVICE_NAME from the enclosing code and writes hostAddress and
        // hostPort there
        class MyResolveListener implements NsdManager.ResolveListener{
            // Called when the resolve fails. Use the error code to debug.
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                System.out.println("Listening  Resolve failed " + errorCode);
                System.out.println("Listening serivce = " + serviceInfo );
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d("IPTrack","service resolved with name:"+serviceInfo.getServiceName());
                // e.g. after discoverServices(4821), only a service named "4821" goes on; any
                // other name is logged and ignored
                if(serviceInfo.getServiceName().equals(String.valueOf(random))){

                    Log.d("IPTrack","service name matched with random:"+random);
                System.out.println("Listening . " + serviceInfo.getServiceName());
                if (serviceInfo.getServiceName().equals(SERVICE_NAME)){
                    System.out.println("Listening port " + serviceInfo);
                    return;
                }

                InetAddress inetAddress = null;
                try {
                    inetAddress = InetAddress.getByName(serviceInfo.getHost().getHostAddress());

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                try {
                    inetAddress.getAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // stored before the checks below, so the fields hold this service even when
                // nothing is broadcast
                hostPort = serviceInfo.getPort();
                hostAddress = serviceInfo.getHost();

                System.out.println("Listening port " + hostPort);
                System.out.println("Listening ip " + String.valueOf(hostAddress));

                    // the address is shown to the user before the IPv6 and literal filters are
                    // applied
                    Toast.makeText(mContxt, "Obtained IP: \n" +hostAddress , Toast.LENGTH_SHORT).show();

                Log.d("IPTrack","ip received in NSd resolving method: "+String.valueOf(hostAddress));
                Log.d("IPTrack","socket address: "+new Socket().getInetAddress());



                // an IPv6 host is not used: stopping clears isDiscoveryStarted and nulls
                // mNsdManager, so the delayed discoverServices fetches the manager again and finds
                // and resolves the services anew
                if(hostAddress instanceof Inet6Address){
                    Log.d("IPTrack","ip6 received in NSd resolving method: "+String.valueOf(hostAddress));
                    stopdiscoverService();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            discoverServices(random);
                            Log.d("IPTrack","discovery handler");
                        }
                    },3000);
                }
                try {
                    Log.d("IPTrack",InetAddress.getLocalHost().getHostAddress());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                if(hostAddress.getHostAddress().equals("192.168.43.1")||hostAddress instanceof  Inet6Address){
                    return;
                }else{
                    informConnectionListeners(hostAddress.getHostAddress(),serviceInfo.getPort());

                }

                }

            }
        }
    };

    /**
     * random is stored before the guard, so a call while discovery is running starts nothing new
     * but still changes the name accepted by later resolves; a null manager leaves discovery
     * unstarted
     */
    public void discoverServices(int random) {


        this.random = random;
        mNsdManager = (NsdManager) mContxt.getSystemService(Context.NSD_SERVICE);
        if ((mNsdManager != null)&&(!isDiscoveryStarted)) {
            isDiscoveryStarted =true;
            mNsdManager.discoverServices(
                    SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }
    }

    /**
     * acts only when the flag is set; clearing the flag and nulling the manager lets the next
     * discoverServices fetch the manager and start again
     */
    public void stopdiscoverService(){
        if(isDiscoveryStarted){
            isDiscoveryStarted= false;
            if(mNsdManager!=null)
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            mNsdManager =null;
        }

    }


}
