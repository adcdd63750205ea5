/*
 * Checks that ServerDiscovery tells its listeners the address of a Constants.SERVICE_TYPE service
 * registered by someone else, but not of this phone's own registration through ServerRegistration.
 * The assertions follow the calls directly, and everything started is stopped or unregistered at
 * the end.
 */
package com.qualenor.production.switchphone.networking;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.qualenor.production.switchphone.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerDiscoveryTest {

    @Test
    public void listenersHearOfAnotherPhonesServiceButNotOfTheirOwn() {
        Context context = RuntimeEnvironment.getApplication();
        ServerDiscovery discovery = ServerDiscovery.getInstance(context);
        List<InetAddress> hosts = new ArrayList<>();
        discovery.addListener(hosts::add);
        discovery.discoverServer();
        ServerRegistration.getInstance(context).registerServer();
        // Discovery runs before the phone's own server registers, yet the list must stay empty.
        assertEquals(List.of(), hosts);

        NsdServiceInfo other = new NsdServiceInfo();
        other.setServiceName("Other phone");
        other.setServiceType(Constants.SERVICE_TYPE);
        other.setPort(ServerRegistration.port);
        NsdManager nsd = context.getSystemService(NsdManager.class);
        // The callbacks do nothing, but unregisterService needs this same listener object to name
        // the registration it ends.
        NsdManager.RegistrationListener registration = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }
        };
        // Same type and port as this phone's server, under another name; exactly one address, the
        // loopback, must then be reported.
        nsd.registerService(other, NsdManager.PROTOCOL_DNS_SD, registration);
        assertEquals(List.of(InetAddress.getLoopbackAddress()), hosts);
        discovery.stopDiscovery();
        ServerRegistration.getInstance(context).unRegisterServer();
        nsd.unregisterService(registration);
    }
}
