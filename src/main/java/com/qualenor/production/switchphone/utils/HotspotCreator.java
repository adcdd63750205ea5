/*
 * Controls a Wi-Fi hotspot and watches for another device to join it. On Android O and later it
 * starts a local-only hotspot through WifiManager and keeps the returned reservation. Below O it
 * calls hidden WifiManager methods found by reflection when the class loads, saving the previous
 * AP configuration so disable can restore it. After a successful start, hotspot-creation listeners
 * are called and a background thread polls /proc/net/arp until a row other than this device's own
 * address appears or isFinalized is set, then checks reachability of the listed clients and
 * reports reachable IPs through the device-connection listener list. One shared instance lives in
 * a static field, which disable and setNull clear so the next getInstance builds a fresh one.
 */
package com.qualenor.production.switchphone.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.qualenor.production.switchphone.interfaces.DeviceConnectionListener;
import com.qualenor.production.switchphone.interfaces.HotspotCreationListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Manages the device's Wi-Fi hotspot.
 * <p>
 * Supports turning on hotspot on pre & post Oreo android levels via usage
 * of different functions.<br>
 * Turning on hotspot on pre-Oreo levels requires configuring SSID & Password
 * of hotspot.
 */
public class HotspotCreator {


    //Static Variables
    static final String DEFAULT_DEVICE_NAME = "Unknown";
    //Static Final Strings
    private static final String TAG = "HotspotCreator";
    //Static variables
    public static HotspotCreator instance;
    // Hidden WifiManager methods for controlling the Wi-Fi AP,
    // looked up by reflection.
    private static Method isWifiApEnabled;
    private static Method setWifiApEnabled;
    private static Method getWifiApConfiguration;
    private static Method getWifiApState;
    private static Method setWifiApConfiguration;

    static {
        // Runs once at class load and matches methods by name only. Any method this platform lacks
        // stays null, and isSupported checks for that before the pre-O path is used. If two
        // overloads share a name, whichever is enumerated last is kept.
        for (Method method : WifiManager.class.getDeclaredMethods()) {
            switch (method.getName()) {
                case "isWifiApEnabled":
                    isWifiApEnabled = method;
                    break;
                case "setWifiApEnabled":
                    setWifiApEnabled = method;
                    break;
                case "getWifiApConfiguration":
                    getWifiApConfiguration = method;
                    break;
                case "getWifiApState":
                    getWifiApState = method;
                    break;
                case "setWifiApConfiguration":
                    setWifiApConfiguration = method;
                    break;
            }
        }
    }

    /**
     * Called in registration order by invokeHotspotCreationListners each time a hotspot start
     * succeeds. Duplicates are allowed and are notified once per registration.
     */
    List<HotspotCreationListener> hotspotCreationListeners = new ArrayList<>();
    Context context;
    /**
     * Stop flag for the polling loop in startWaitingForConnection, and guard for device-connection
     * callbacks. It is set by disable and finalize and never reset, so a stopped instance no
     * longer reports clients.
     */
    AtomicBoolean isFinalized;
    List<DeviceConnectionListener> deviceConnectionListeners;
    // Wi-Fi configuration used to restore the user Wi-Fi config when
    // disabling the hotspot.
    private WifiConfiguration m_original_config_backup;

    //Methods
    private static Object invokeSilently(Method method, Object receiver,
                                  Object... args) {
        // method must be non-null. Only reflection exceptions are caught and turned into a logged
        // null, so callers read null as "not done".
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "exception in invoking methods: " + e.getMessage());
        }

        return null;
    }

    // Android WifiManager used to control Wi-Fi and the hotspot.
    private WifiManager wm;
    /**
     * Non-null only from onStarted until onStopped, onFailed or disable. On O and later, isEnabled
     * and getConfiguration read the hotspot state from it.
     */
    private WifiManager.LocalOnlyHotspotReservation mReservation;
    /**
     * Wi-Fi on/off state recorded by turnHotspotOff and written back by disable. It stays false if
     * turnHotspotOff was never called, so disable then leaves Wi-Fi off.
     */
    private boolean wifiState;
    /**
     * Returned by getShareServerListeningPort; disable resets it to 0 on the pre-O path.
     */
    private int m_shareServerListeningPort;
    // Name of the network interface whose addresses are reported as host addresses.
    private String deviceName;

    /**
     * Private, so instances come only from getInstance.
     */
    private HotspotCreator(Context context) {
        this.context = context;
        isFinalized = new AtomicBoolean(false);
        deviceConnectionListeners = new ArrayList<>();

        // Instantiate Android WifiManager.
        wm = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        // Resolved once here. On API 23 and above it is always DEFAULT_DEVICE_NAME, which makes
        // getInetAddress accept any interface that is up and not loopback.
        deviceName = getDeviceName(wm);
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the shared instance
     */
    public static HotspotCreator getInstance(Context context) {
        // Lazy creation without locking. The context from the first call is kept; later calls
        // ignore their argument unless setContext replaces it.
        if (instance == null) {
            instance = new HotspotCreator(context);
        }
        return instance;
    }

    public void addDeviceConnectionListener(DeviceConnectionListener deviceConnectionListener) {
        deviceConnectionListeners.add(deviceConnectionListener);
    }

    public void addHotspotCreationListener(HotspotCreationListener hotspotCreationListener) {
        hotspotCreationListeners.add(hotspotCreationListener);
    }

    void invokeHotspotCreationListners() {
        if (hotspotCreationListeners.size() > 0) {
            for (HotspotCreationListener hotspotCreationListener : hotspotCreationListeners) {
                hotspotCreationListener.onHotspotCreated();
            }
        }
    }

    void invokeDeviceConnectionListners(String deviceIp) {
        if (deviceConnectionListeners.size() > 0) {
            for (int i = 0; i < deviceConnectionListeners.size(); i++) {
                if (i == deviceConnectionListeners.size() - 1) {
                    deviceConnectionListeners.get(i).onDeviceConnectedToHotspot(deviceIp);
                }
            }
        }
    }

    /**
     * Replaces the context used afterwards by getLocalWifiIpAddress and by the polling thread's
     * getClientConnected calls.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /*
     * Wi-Fi AP State Management:
     * Based mostly on undocumented APIs in android.net.wifi.WifiManager.
     */

    /**
     * Indicates whether the hotspot access point is active or not.
     *
     * @return true if the access point is enabled (should but may not
     * accept connections).
     */
    public boolean isEnabled() {

        // On O and later the answer comes only from the local-only reservation, so a hotspot
        // started some other way reads as disabled.
        if (isOreoOrAbove()) {
            return (mReservation != null && mReservation.getWifiConfiguration() != null);
        }
        // A null result from a failed reflective call counts as disabled.
        Object enabled = invokeSilently(isWifiApEnabled, wm);
        return enabled != null && (boolean) enabled;
    }

    /**
     * Below O, the four reflected methods used for reading and toggling the AP must all have been
     * found. setWifiApConfiguration is not required.
     */
    public boolean isSupported() {
        return isOreoOrAbove() || getWifiApState != null && isWifiApEnabled != null
                && setWifiApEnabled != null && getWifiApConfiguration != null;
    }

    /**
     * Only drops the shared reference. It does not stop this object's polling thread or close its
     * reservation.
     */
    public void setNull() {
        instance = null;
    }

    public WifiConfiguration getConfiguration() {
        if (isOreoOrAbove()) {
            // Requires an active reservation; with mReservation null this line throws
            // NullPointerException.
            return mReservation.getWifiConfiguration();
        }
        Object wifiConfig = invokeSilently(getWifiApConfiguration, wm);
        return (WifiConfiguration) wifiConfig;
    }

    /**
     * Enable or disable the hotspot access point with the given
     * configuration.
     *
     * @param configuration
     * @param enabled
     * @return true if the call succeeded
     */
    private boolean setHotspotEnabled(WifiConfiguration configuration,
                                      boolean enabled) {

        // invokeSilently will perform enabling the hotspot if
        // it is supported on the device.
        Object enabledSuccess = invokeSilently(setWifiApEnabled, wm,
                configuration, enabled);
        // The hidden setter returns a Boolean, and a null from invokeSilently maps to false.
        return enabledSuccess != null && (boolean) enabledSuccess;
    }

    private boolean setHotspotConfig(WifiConfiguration configuration) {
        // invokeSilently will perform setting the configuration as
        // Hotspot config if it is supported on the device.
        Object successConfigured = invokeSilently(setWifiApConfiguration, wm,
                configuration);
        return successConfigured != null && (boolean) successConfigured;
    }

    void turnHotspotOff(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // Records whether Wi-Fi was on so disable can restore it.
        wifiState = wifiManager.isWifiEnabled();
        // Both branches end with Wi-Fi disabled after cycling it on. Each branch sleeps 500 ms,
        // which blocks the calling thread.
        if (wifiState) {
            wifiManager.setWifiEnabled(false);
            wifiManager.setWifiEnabled(true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wm.setWifiEnabled(false);
        } else {
            wm.setWifiEnabled(true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wm.setWifiEnabled(false);
        }
    }

    public void turnOnOreoHotspot(Context mContext) {
        // wifiState is not updated here, so disable restores whatever turnHotspotOff last
        // recorded.
        if (wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
            Toast.makeText(mContext, "Wifi turned off", Toast.LENGTH_LONG).show();
        }

        // new Handler() binds the callbacks to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        wm.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                Log.d(TAG, "Wifi Hotspot is on now");
                // The reservation keeps the hotspot open and carries the system-generated
                // configuration that getConfiguration returns.
                mReservation = reservation;
                invokeHotspotCreationListners();
                // Each successful start launches another waiting thread.
                startWaitingForConnection();
            }

            @Override
            public void onStopped() {
                super.onStopped();
                Log.d(TAG, "onStopped: ");
                // Clearing the reservation makes isEnabled report false from here on; onFailed
                // does the same.
                mReservation = null;
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                Log.d(TAG, "onFailed: ");
                mReservation = null;
            }
        }, new Handler());
    }

    public String getLocalWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();

        // The address int is little-endian on little-endian devices;
        // convert it to network byte order.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }

        byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

        String ipAddressString = null;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
        }
        return ipAddressString;
    }

    /**
     * Returns the first non-loopback address of any interface in enumeration order, IPv4 or IPv6
     * alike. It returns null when there is none or on SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    // Enables the hotspot with the given SSID and password on pre-Oreo devices.
    public boolean turnOnPreOreoHotspot(String ssid, String pass) {
        // Saved before the new config is applied so disable can put it back. Below O this reads
        // through the hidden getter and is null if that call failed.
        m_original_config_backup = getConfiguration();

        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes, so MyAp is stored as "MyAp".
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = pass;
        // 4 = WPA2_PSK key management, so the password is asked for
        config.allowedKeyManagement.set(4);

        // The config is also added and saved as a client network. Both return values are ignored.
        wm.addNetwork(config);
        wm.saveConfiguration();

        // Listeners and the client wait start only when the hidden setter reported true.
        boolean turningOnSuccess = setHotspotEnabled(config, true);
        if (turningOnSuccess) {
            invokeHotspotCreationListners();
            startWaitingForConnection();
        }

        return turningOnSuccess;
    }

    public void disable() {
        if (isOreoOrAbove()) {
            if (mReservation != null) {
                mReservation.close();
                mReservation = null;
            }
            // Restores the Wi-Fi state recorded by turnHotspotOff.
            wm.setWifiEnabled(wifiState);
        } else {
            if (m_original_config_backup != null) {
                setHotspotConfig(m_original_config_backup);
            }
            m_shareServerListeningPort = 0;
            wm.setWifiEnabled(wifiState);
            // Switches the AP off, passing the saved configuration, which may be null.
            setHotspotEnabled(m_original_config_backup, false);

        }
        // With the hotspot off, no client will come: the wait in startWaitingForConnection ends.
        isFinalized.set(true);
        // The next getInstance then builds a new object whose isFinalized starts false again.
        if (instance!= null){
            instance = null;
        }
    }

    public int getShareServerListeningPort() {
        return m_shareServerListeningPort;
    }

    public String getHostIpAddress() {
        // If the hotspot is not enabled, there is no IP address
        // to return.
        if (!isEnabled()) {
            return null;
        }

        // Find a local IP address to use. Prefer IPv4 then fall back to
        // IPv6 since some hosts may have both types assigned to their
        // local address space.

        // Get list of IPV4 addresses.
        Inet4Address ip4Addr = getInetAddress(Inet4Address.class);
        if (ip4Addr != null) {
            return ip4Addr.getHostAddress();
        } else {
            Inet6Address ip6Addr = getInetAddress(Inet6Address.class);
            if (ip6Addr != null) {
                return ip6Addr.getHostAddress();
            } else
                return null;
        }
    }

    // Returns the first address of the given type on the interface named
    // deviceName, or on any interface that is up when that name is unknown,
    // or null if there is none.
    private <T extends InetAddress> T getInetAddress(Class<T> type) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // Because && binds tighter than ||, a name match is accepted even for a down or
                // loopback interface. The up and non-loopback checks apply only when deviceName is
                // the default.
                if (iface.getName().equals(deviceName) || DEFAULT_DEVICE_NAME.equals(deviceName)
                        && iface.isUp() && !iface.isLoopback()) {
                    Enumeration<InetAddress> inetAddresses = iface
                            .getInetAddresses();

                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddr = inetAddresses.nextElement();
                        // Returns the first address of the requested class in the interface's
                        // enumeration order.
                        if (type.isInstance(inetAddr)) {
                            return type.cast(inetAddr);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "exception in fetching inet address: " + e.getMessage());
        }

        return null;
    }

    /**
     * Only re-enables Wi-Fi. It does not close the reservation or change the AP state.
     */
    public void turnHotspotff() {

        wm.setWifiEnabled(true);
    }

    /**
     * A running polling thread's Runnable references this object, so the object cannot be
     * collected and finalize cannot end that loop; only disable can.
     */
    @Override
    public void finalize() throws Throwable {
        isFinalized.set(true);
        super.finalize();
    }

    /**
     * Returns the ARP-listed clients at once and checks each one on its own pool thread, so the
     * alive/dead callbacks arrive on those threads. onWifiClientsScanComplete fires from a
     * separate thread after every check has counted down. When getWifiClients returns null, it is
     * called directly instead.
     */
    public List<WifiScanResult> getConnectedWifiClients(final int timeout, final WifiClientConnectionListener wifiClientConnectionListener) {
        final List<WifiScanResult> clients = getWifiClients();
        if (clients == null) {
            wifiClientConnectionListener.onWifiClientsScanComplete();
            return null;
        }
        // Holds one count per client. An empty list gives a zero latch, so completion is reported
        // at once.
        final CountDownLatch latch = new CountDownLatch(clients.size());
        ExecutorService executorService = Executors.newCachedThreadPool();
        for (final WifiScanResult client : clients) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetAddress address = InetAddress.getByName(client.ip);
                        // timeout is in milliseconds; startWaitingForConnection passes 180000,
                        // allowing up to three minutes for each unreachable client.
                        if (address.isReachable(timeout)) {
                            wifiClientConnectionListener.onClientConnectionAlive(client);
                            // Keeps the pool thread for one more second after reporting, which
                            // delays the completion callback.
                            Thread.sleep(1000);
                        } else {
                            wifiClientConnectionListener.onClientConnectionDead(client);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "io exception while trying to reach client, ip: " + client.ip);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "InterruptedException: " + e.getMessage());
                    }
                    // Also reached after either caught exception, so a failed lookup still
                    // releases its count.
                    latch.countDown();
                }
            });
        }

        // Report completion once every client has been checked
        new Thread() {
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Log.e(TAG, "listing clients countdown interrupted", e);
                }
                wifiClientConnectionListener.onWifiClientsScanComplete();
            }
        }.start();

        return clients;
    }

    /**
     * Returns null when the hotspot is off. Otherwise it returns the IP column of every
     * /proc/net/arp row whose fourth field contains a MAC-shaped token. The header row's fourth
     * field is "type", so it is skipped, and a read failure keeps the rows read so far.
     */
    public List<WifiScanResult> getWifiClients() {
        if (!isEnabled()) {
            return null;
        }
        BufferedReader br = null;
        final List<WifiScanResult> result = new ArrayList<>();
        final Pattern MAC_ADDR_PATTERN = Pattern
                .compile("..:..:..:..:..:..");
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");

                if ((splitted != null) && (splitted.length >= 4)) {
                    String MACAddress = splitted[3];

                    // find accepts the pattern anywhere in the field, while getClientConnected
                    // requires the whole field to match.
                    if (MAC_ADDR_PATTERN.matcher(MACAddress).find()) {
                        String ipAddress = splitted[0];
                        result.add(new WifiScanResult(ipAddress));
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "exception in getting clients", e);
        } finally {
            try {
                if (br != null){
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }
        return result;
    }

    boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    String getDeviceName(WifiManager wifiManager) {

        if (Build.VERSION.SDK_INT >= 23) {
            Log.d(TAG, "For version >= MM inaccessible mac" +
                    " - falling back to the default device name: " + DEFAULT_DEVICE_NAME);
            return DEFAULT_DEVICE_NAME;
        }

        String macAddress = wifiManager.getConnectionInfo().getMacAddress();

        if (macAddress == null) {
            Log.d(TAG, "MAC Address not found - Wi-Fi disabled? " +
                    "Falling back to the default device name: " + DEFAULT_DEVICE_NAME);
            // If we reach here, and the MAC Address is not available, then it
            // is likely that the Wi-Fi Adapter is disabled.
            return DEFAULT_DEVICE_NAME;

        }

        // Matching the hardware address picks the interface that carries the Wi-Fi MAC, and
        // getInetAddress later filters by that interface's name.
        byte[] macArray = macAddressToByteArray(macAddress);

        // Enumerate through all interface addresses, and return the
        // interface whose MAC address matches with HW address.
        try {
            for (Enumeration<NetworkInterface> interfaces =
                 NetworkInterface.getNetworkInterfaces();
                 interfaces.hasMoreElements(); ) {

                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] inetAddressByteArray = networkInterface.getHardwareAddress();

                // Interfaces without a hardware address return null and are skipped.
                if (inetAddressByteArray != null && Arrays.equals(macArray, inetAddressByteArray)) {
                    return networkInterface.getName();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "exception in retrieving device name: " + e.getMessage());
        }

        Log.w(TAG, "None found - falling back to the default device name: " + DEFAULT_DEVICE_NAME);
        return DEFAULT_DEVICE_NAME;

    }

    byte[] macAddressToByteArray(String macStr) {
        // Splits on colon, whitespace or hyphen and parses each part as hex. For example,
        // "0a:1b:2c:3d:4e:5f" gives 0x0a through 0x5f. byteValue keeps the low 8 bits, so ff
        // becomes -1, matching the signed bytes from getHardwareAddress. More than six parts
        // overruns the six-byte array.
        final String[] macAddressParts = macStr.split("[:\\s-]");
        byte[] macAddressBytes = new byte[6];
        for (int i = 0; i < macAddressParts.length; i++) {
            Integer hex = Integer.decode("0x" + macAddressParts[i]);
            macAddressBytes[i] = hex.byteValue();
        }
        return macAddressBytes;
    }

    /**
     * Each call starts a new thread. The loop below polls without sleeping until
     * getClientConnected returns a non-empty IP or isFinalized is set.
     */
    public void startWaitingForConnection() {
        new Thread(new Runnable() {
            public void run() {

                // Poll the ARP table until some other device appears
                while (!isFinalized.get()) {
                    if (!getClientConnected(context).equals("")) {
                        break;
                    }
                }

                // The scan runs even when the loop ended through isFinalized.
                // onClientConnectionAlive then drops each result because the flag is set.
                getConnectedWifiClients(180000, new WifiClientConnectionListener() {
                    @Override
                    public void onClientConnectionAlive(WifiScanResult wifiScanResult) {
                        String deviceIp = wifiScanResult.ip;
                        if (!isFinalized.get()) {
                            invokeDeviceConnectionListners(deviceIp);
                        }

                    }

                    @Override
                    public void onClientConnectionDead(WifiScanResult wifiScanResult) {

                    }

                    @Override
                    public void onWifiClientsScanComplete() {

                    }
                });
            }
        }).start();

    }

    /**
     * Returns the IP of the first ARP row whose fourth field is MAC-shaped and whose IP differs
     * from this device's Wi-Fi address. It returns the empty string when no such row is found or
     * when any exception occurs while reading.
     */
    public String getClientConnected(Context mContext) {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;

            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");

                if (splitted != null) {

                    String MACAddress = splitted[3];
                    System.out.println("Mac : Outside If " + MACAddress);

                    if (MACAddress.matches("..:..:..:..:..:..")) {
                        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        wm.getConnectionInfo().getIpAddress();

                        if (!Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()).equals(splitted[0])) {
                            return splitted[0];
                        } else {
                            System.out.println("Mac : " + MACAddress + " IP Address : " + splitted[0]);

                            System.out.println("Mac_Count  0 MAC_ADDRESS  " + MACAddress);

                        }
                    }

                }

            }
        } catch (Exception e) {
        }
        return "";
    }

    //Public classes and interfaces

    public interface WifiClientConnectionListener {
        /**
         * Called on a pool thread for a client that answered within the timeout.
         */
        public void onClientConnectionAlive(WifiScanResult wifiScanResult);

        /**
         * Called when the client did not answer in time; not called when the lookup threw.
         */
        public void onClientConnectionDead(WifiScanResult wifiScanResult);

        /**
         * Called once per scan after every client was checked, or at once when there was nothing
         * to scan.
         */
        public void onWifiClientsScanComplete();
    }

    /**
     * Holds one client IP read from the ARP table. Two results are equal when their ip strings are
     * equal, and this ip must be non-null for equals to work.
     */
    public static class WifiScanResult {

        public String ip;

        public WifiScanResult(String ip) {
            this.ip = ip;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }

            WifiScanResult guest = (WifiScanResult) obj;
            return ip.equals(guest.ip);
        }
    }
}
