/*
 * Looks for a nearby phone advertising under the same service id, receives the hotspot's SSID and
 * password from it, and then joins that network. Discovery starts in the constructor, and each
 * endpoint found is asked for a connection. The request is accepted at once while its code is
 * shown in a toast. The single payload that arrives is split into SSID and password and handed to
 * WifiConnection.
 */
package com.qualenor.production.switchphone.bluetooth;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.qualenor.production.switchphone.utils.updateutilites.WifiConnection;

import java.nio.charset.StandardCharsets;

/**
 * {
 * This is the class used for discovering ssid and password and to connect to the hotspot
 * }
 */
public class HotspotDiscovery {
    Context context;

    public HotspotDiscovery(Context context){
        this.context=context;

        // The package name as service id and P2P_POINT_TO_POINT match the advertiser's, so only
        // endpoints advertising the same way are reported.
        Nearby.getConnectionsClient(context).startDiscovery(context.getPackageName(),endpointDiscoveryCallback,new DiscoveryOptions(Strategy.P2P_POINT_TO_POINT));

    }
    PayloadCallback mPayLoadCallback=new PayloadCallback() {
        @Override
        public void onPayloadReceived(@NonNull String s, @NonNull Payload payload) {
            String receivedWifiData=new String(payload.asBytes(),StandardCharsets.UTF_8);
            // A limit of 2 splits at the first comma only, so "Home,pa,ss" gives "Home" and
            // "pa,ss".
            String[] wifiData=receivedWifiData.split(",",2);
            WifiConnection.getInstance(context).connectToWPAWiFi(wifiData[0],wifiData[1]);
        }
        @Override
        public void onPayloadTransferUpdate(@NonNull String s, @NonNull PayloadTransferUpdate payloadTransferUpdate) {

        }
    };
    ConnectionLifecycleCallback mConnectionLifecycleCallback=new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(@NonNull String endpointId, @NonNull ConnectionInfo connectionInfo) {
            // the code that the other phone's user checks before sending the hotspot's password
            Toast.makeText(context, "Code " + connectionInfo.getAuthenticationDigits(), Toast.LENGTH_LONG).show();
            // Accepting here completes only this side's half; the connection goes through once the
            // other phone's user also accepts.
            Nearby.getConnectionsClient(context).acceptConnection(endpointId,mPayLoadCallback);
        }

        @Override
        public void onConnectionResult(@NonNull String s, @NonNull ConnectionResolution connectionResolution) {

        }

        @Override
        public void onDisconnected(@NonNull String s) {

        }
    };
    EndpointDiscoveryCallback endpointDiscoveryCallback=new EndpointDiscoveryCallback() {
        @Override
        public void onEndpointFound(@NonNull final String endpointId, @NonNull DiscoveredEndpointInfo discoveredEndpointInfo) {

            // The discovered endpoint's name, which the advertiser set to its SSID, is reused as
            // this phone's own name in the request.
            Nearby.getConnectionsClient(context).requestConnection(discoveredEndpointInfo.getEndpointName(),endpointId,mConnectionLifecycleCallback);
        }

        @Override
        public void onEndpointLost(@NonNull String s) {

        }
    };





}
