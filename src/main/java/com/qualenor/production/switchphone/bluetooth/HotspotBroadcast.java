/*
 * Advertises this phone over Nearby Connections so that one nearby phone can be given the
 * hotspot's SSID and password. Advertising starts in the constructor with the SSID as the endpoint
 * name. An incoming request is confirmed in a dialog, and once the connection succeeds the
 * credentials go out as one payload, after which the endpoint is dropped.
 */
package com.qualenor.production.switchphone.bluetooth;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.charset.StandardCharsets;

/**
 * {
 * the broadcast class that broadcast ssid and password for the hotspot
 * }
 */
public class HotspotBroadcast{
    String ssid;
    String password;
    Context context;
    /**
     * Field initializers run before this body, so mConnectionLifecycleCallback is already set when
     * startAdvertising receives it.
     */
    public HotspotBroadcast(Context context,String ssid,String password){
        this.ssid=ssid;
        this.password=password;
        this.context=context;
        // The package name as service id and P2P_POINT_TO_POINT must match what the discovering
        // phone uses, or neither phone sees the other.
        Nearby.getConnectionsClient(context)
                .startAdvertising(
                        ssid,context.getPackageName(),mConnectionLifecycleCallback,
                        new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build());
    }

    ConnectionLifecycleCallback mConnectionLifecycleCallback=new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(@NonNull final String endpointId, @NonNull ConnectionInfo connectionInfo) {
            // The hotspot's password goes only to the phone that the user sees the same code on.
            new AlertDialog.Builder(context)
                    .setTitle("Accept connection to " + connectionInfo.getEndpointName())
                    .setMessage("Confirm the code " + connectionInfo.getAuthenticationDigits() + " is also displayed on the other device")
                    .setPositiveButton("Accept", (dialog, which) -> Nearby.getConnectionsClient(context).acceptConnection(endpointId,mPayLoadCallback))
                    .setNegativeButton("Cancel", (dialog, which) -> Nearby.getConnectionsClient(context).rejectConnection(endpointId))
                    .show();

        }

        @Override
        public void onConnectionResult(@NonNull final String endpointId, @NonNull ConnectionResolution connectionResolution) {
        // Rejected or failed connections send nothing.
        if(connectionResolution.getStatus().getStatusCode()==ConnectionsStatusCodes.STATUS_OK){
            // Sent as "ssid,password" in UTF-8, e.g. Home and pa,ss give "Home,pa,ss"; the
            // receiver splits at the first comma only, so commas in the password survive.
            Payload payload= Payload.fromBytes((ssid+","+password).getBytes(StandardCharsets.UTF_8));
            Nearby.getConnectionsClient(context).sendPayload(endpointId,payload).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Dropping the link only after sendPayload succeeds keeps it up until the
                    // payload is handed off; a failed send leaves it open.
                    Nearby.getConnectionsClient(context).disconnectFromEndpoint(endpointId);
                }
            });
        }
        }

        @Override
        public void onDisconnected(@NonNull String s) {

        }
    };
    /**
     * Given to acceptConnection; empty because this side only sends.
     */
    PayloadCallback mPayLoadCallback=new PayloadCallback() {
        @Override
        public void onPayloadReceived(@NonNull String s, @NonNull Payload payload) {

        }

        @Override
        public void onPayloadTransferUpdate(@NonNull String s, @NonNull PayloadTransferUpdate payloadTransferUpdate) {

        }
    };



}
