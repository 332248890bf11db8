/*
 * Keeps a single process-wide monitor that samples Android connectivity into snapshots and posts
 * connection gained, lost or changed events. Each sample builds a SparseArray of per-interface
 * states and compares it with the newest snapshot. When they differ, a new snapshot is put at the
 * front of a history that holds at most ten, newest first. checkNetworkState then compares the two
 * newest snapshots to pick the event, and events go out only after startMonitoring enables them.
 * checkNetworkState, isConnected and destroy synchronize on the monitor while they touch the
 * history, and destroy also stops getInstance from building a new monitor until enable is called.
 */
package app.net.http2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.DateFormat;
import android.util.SparseArray;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.observer.CoreEventNotifier;

import com.dravenex.sl2_bb.CTAppExtension;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Monitors network connections and notifies of changes in network state,
 * e.g., connected, disconnected or changed.
 */
@Deprecated
public class NetworkMonitor2 {
    @SuppressWarnings("FieldCanBeLocal")
    private final static String TAG = NetworkMonitor2.class.getSimpleName();

    public static final int UNKNOWN_TYPE = -1;

    /**
     * Matches a dotted address in the 10, 127, 192.168 or 172.16 to 172.31 ranges. The word
     * boundaries and the callers' use of find() let a match sit inside a longer string.
     */
    private static final String PRIVATE_IP_REGEX = "\\b((10\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}|192\\.168\\.\\d{1,3}\\.\\d{1,3}|172\\.(1[6-9]|2[0-9]|3[01])\\.\\d{1,3}\\.\\d{1,3})\\b";

    /**
     * Matches four dot-separated octets, each limited to 0-255 by the alternatives: 255 passes
     * 25[0-5], while 256 fails every branch.
     */
    private static final String IP_REGEX =
            "\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
                    "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";

    /**
     * Stays null until the first isPrivateIp or isIpAddress call runs compilePatterns.
     */
    private static Pattern privateIpPattern;
    private static Pattern ipPattern;

    /**
     * Set by destroy and cleared by enable; while it is set, getInstance never creates a monitor.
     */
    private static boolean disabled;

    // handles to the system services
    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    /**
     * Holds the last connection info read by getWifiIp and is overwritten on each call.
     */
    private WifiInfo wifiInfo = null;

    /**
     * Holds the result of the latest findLocalIp call, which is also copied into deviceIp of each
     * new snapshot.
     */
    private String localIp = "";
    private String externalIp = "";

    private long ipTimestamp = 0;   // the time at which we last set the external IP
    private long lastCheckTime = 0; // the last time we checked the connection state

    /**
     * Static, so it outlives a single instance until destroy resets it; it gates all three event
     * methods.
     */
    private static boolean eventsEnabled;

    /**
     * The constructor assigns this itself, so getInstance only has to call new.
     */
    private static NetworkMonitor2 instance;

    // the number of network states we'll store
    private int historySize = 10;

    // a list of network snapshots, from most recent (index 0) to oldest (index historySize - 1)
    private Vector<NetSnapshot> history = new Vector<>(historySize);

    /**
     * Private, so it is reached only through getInstance. It reads the connectivity and Wi-Fi
     * services from the CTAppExtension application context, so that context must exist before the
     * first getInstance call.
     */
    private NetworkMonitor2() {
        Logger.logInfo(TAG, LogSection.Network, "NetManager: Creating Instance");
        instance = this;
        connectivityManager = (ConnectivityManager)
                CTAppExtension.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager)
                CTAppExtension.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Logger.logDebug(TAG, LogSection.Network, "NetManager: Created");
    }

    /**
     * Records the active network and classifies the change only when that produced a new snapshot:
     * a connected/disconnected transition fires gained or lost, and anything else fires changed.
     * Example: the newest snapshot is connected over mobile, the one before it was disconnected,
     * and both have the same device IP; hasInterfaceChanged returns true, hasConnected is true,
     * and the mobile type leads to onNetGained.
     */
    public synchronized void checkNetworkState() {
        boolean interfaceChange = recordActiveNetwork();
        // if there has been an interface state change...
        if (interfaceChange) {
            if (hasInterfaceChanged()) {
                // the connected/disconnected state changed
                if (history.get(0).hasConnected()) {
                    // Re-reads the live active network for the type check; if it has gone in the
                    // meantime, no event is sent.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork == null) {
                        return;
                    }
                    // only mobile and wifi connections may be used
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                            activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        Logger.logDebug(TAG, LogSection.Network, "Gained network connection on IF "
                                + activeNetwork.getTypeName());
                        onNetGained();
                    } else {
                        Logger.logDebug(TAG, LogSection.Network,
                                "checkNetState(): Gained network connection, but we" +
                                        " aren't allowed to use it!");
                    }
                } else {
                    // we lost connectivity
                    Logger.logDebug(TAG, LogSection.Network, "Lost network connection!");
                    onNetLost();
                }
            } else {
                //we have a change in one of the other interface states
                Logger.logDebug(TAG, LogSection.Network, "Connection Changed");
                onNetChanged();
            }
        }
    }

    /**
     * Compares index 0, the newest snapshot, with index 1, the one before it, whatever the local
     * names suggest. It returns true when the device IP differs, when the newest is connected and
     * the previous was not, or when any key connected before is no longer connected. A single
     * snapshot counts only if it is connected, and an empty history gives false.
     */
    private boolean hasInterfaceChanged() {
        boolean isDifferent = false;
        if (history.size() >= 2) {
            NetSnapshot oldest = history.get(0);
            NetSnapshot penultimate = history.get(1);
            if (penultimate.deviceIp.equals(oldest.deviceIp)) {
                if (oldest.hasConnected() && !penultimate.hasConnected()) {
                    isDifferent = true;
                } else {
                    Vector<Integer> oldConnectedInterfaces = penultimate.getConnectedIndexes();
                    Vector<Integer> newConnectedInterfaces = oldest.getConnectedIndexes();
                    // Only losses are found here. Example: previous keys {0} and newest {} give
                    // true, while previous {} and newest {} give false.
                    for (Integer i : oldConnectedInterfaces) {
                        if (newConnectedInterfaces.contains(i)) {
                            // still connected
                        } else {
                            // we lost a connection
                            Logger.logDebug(TAG, LogSection.Network, "Connection impacted: " +
                                    "We lost interface connection. Interface => " + i);
                            isDifferent = true;
                        }
                    }
                }
            } else {
                isDifferent = true;
            }
        } else if (history.size() == 1 && history.get(0).hasConnected()) {
            isDifferent = true;
        }
        return isDifferent;
    }

    public void checkBackgroundData() {
        connectivityManager.getBackgroundDataSetting();
    }

    /**
     * Returns false when no monitor can be obtained, as after destroy, or when its history was
     * nulled. With an empty history it first samples every network, and recordAllNetworks always
     * stores a snapshot into an empty history.
     */
    public static boolean isConnected() {
        NetworkMonitor2 monitor = NetworkMonitor2.getInstance();
        if (monitor == null) {
            return false;
        }

        // Locks the same monitor as checkNetworkState and destroy, so the history reference cannot
        // be swapped or nulled during the read.
        synchronized (monitor) {
            if (monitor.history == null) {
                return false;
            }
            NetSnapshot currentState;
            if (!(monitor.history.size() == 0)) {
                currentState = monitor.history.get(0);
            } else {
                monitor.recordAllNetworks();
                currentState = monitor.history.get(0);
                if (currentState == null) {
                    Logger.logInfo(TAG, LogSection.Network,
                            "NetManager isConnected: State Size => 0");
                    return false;
                }
            }

            return currentState.hasConnected();
        }
    }

    public static boolean isPrivateIp(String ip) {
        if (privateIpPattern == null) {
            compilePatterns();
        }
        if (ip == null || ip.length() < 5) {
            return false;
        }
        getInstance();
        return privateIpPattern.matcher(ip.subSequence(0, ip.length())).find();
    }

    /**
     * True only when some well-formed address appears in the string and no private-range address
     * does.
     */
    public static boolean isPublicIp(String ip) {
        return isIpAddress(ip) && !isPrivateIp(ip);
    }

    /**
     * Uses the same guards as isPrivateIp and is true when any well-formed dotted IPv4 address
     * appears anywhere in the string.
     */
    public static boolean isIpAddress(String ip) {
        if (ipPattern == null) {
            compilePatterns();
        }
        if (ip == null || ip.length() < 5) {
            return false;
        }
        getInstance();
        return ipPattern.matcher(ip.subSequence(0, ip.length())).find();
    }

    /**
     * Compiles both patterns together, so a null check on either one fills both.
     */
    private static void compilePatterns() {
        privateIpPattern = Pattern.compile(PRIVATE_IP_REGEX, Pattern.UNICODE_CASE);
        ipPattern = Pattern.compile(IP_REGEX, Pattern.UNICODE_CASE);
    }

    /**
     * This class stores state for a single network interface.
     */
    @SuppressWarnings("WeakerAccess")
    private class InterfaceState {
        /**
         * Seconds since the epoch at which the interface was sampled as connected; it stays 0 when
         * the interface is not connected.
         */
        public long timestamp = 0;
        public String typeName = "";
        public String subtypeName = "";
        public String provider = "";
        public String localIp = "";     // The IP address for this interface
        public String detailedState = "";
        public boolean failover = false;
        public boolean privateIp = false;   // is this a private IP?
        public boolean connected = false;

        /**
         * Returns true only when every compared field matches; the local named hasChanged really
         * holds "same" and any difference clears it. timestamp is not compared, so resampling a
         * steady connection counts as the same.
         */
        public boolean isSameAs(InterfaceState other) {
            boolean hasChanged = true;
            if (!(connected == other.connected)) {
                hasChanged = false;
            }
            if (!(failover == other.failover)) {
                hasChanged = false;
            }
            if (!(detailedState.equals(other.detailedState))) {
                hasChanged = false;
            }
            if (!(typeName.equals(other.typeName))) {
                hasChanged = false;
            }
            if (!(subtypeName.equals(other.subtypeName))) {
                hasChanged = false;
            }
            if (!(provider.equals(other.provider))) {
                hasChanged = false;
            }
            if (!(detailedState.equals(other.detailedState))) {
                hasChanged = false;
            }
            if (!(localIp.equals(other.localIp))) {
                hasChanged = false;
            }
            if (!(privateIp == other.privateIp)) {
                hasChanged = false;
            }
            if (hasChanged) {
                Logger.logDebug(TAG, LogSection.Network, "======== CONNECTION IS SAME =========");
            } else {
                Logger.logDebug(TAG, LogSection.Network, "======== CONNECTION IS DIFFERENT =========");
            }
            return hasChanged;
        }

        @Override
        public String toString() {
            String output = typeName + (subtypeName.length() > 0 ? " (" + subtypeName + ") " : " ");
            output += (provider.length() > 0 ? " Provider: " + provider + " " : " ");
            output += (failover ? " FAILOVER\n" : "\n");

            if (detailedState.length() > 0) {
                output += "|\t " + detailedState + "\n";
            }

            // Both values are in seconds: a timestamp of 1000 with a current time of 1030 prints
            // "Last connected 30 seconds ago".
            if (timestamp > 0) {
                output += "|\t Last connected " + ((System.currentTimeMillis() / 1000L) -
                        timestamp) + " seconds ago.\n";
            }

            if (localIp.length() > 0) {
                output += "|\t Local IP: " + localIp + (privateIp ? " (private)\n" : "\n");
            }

            return output;
        }
    }

    /**
     * This class stores our internal and external IP addresses, as well as a sparse array
     * of interfaces. It also stores a timestamp for when the list was created.
     */
    @SuppressWarnings("WeakerAccess")
    private class NetSnapshot {

        // A timestamp for when we began to check our network connection
        public long timestamp = 0;

        // Our local IP for the interface on which messages will be sent
        public String deviceIp = "";

        // The external IP (according to the world)
        public String worldIp = "";

        /**
         * Keys run from 0 to n-1 in append order, which lets the loops below pass a position to
         * get() as the key.
         */
        public SparseArray<InterfaceState> interfaces = null;

        public NetSnapshot() {
            interfaces = new SparseArray<>();
        }

        public NetSnapshot(SparseArray<InterfaceState> inters) {
            interfaces = inters;
        }

        /**
         * An empty array, as recorded when there is no active network, gives false.
         */
        public boolean hasConnected() {
            for (int i = 0; i < interfaces.size(); i++) {
                InterfaceState state = interfaces.get(i);
                if (state.connected) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the keys of connected interfaces, which hasInterfaceChanged uses to find
         * interfaces that dropped.
         */
        public Vector<Integer> getConnectedIndexes() {
            Vector<Integer> connected = new Vector<>();
            for (int i = 0; i < interfaces.size(); i++) {
                InterfaceState state = interfaces.get(i);
                if (state.connected) {
                    connected.add(i);
                }
            }
            return connected;
        }

        /**
         * Returns a placeholder string instead of throwing when index is past the end.
         */
        public String getInterfaceName(int index) {
            if (interfaces.size() > index) {
                return interfaces.get(index).typeName;
            } else {
                Logger.logDebug(TAG, LogSection.Network, "Someone asked us for the name" +
                        " of the interfaces at index " + index + " and this IF does" +
                        " not exist.");
                return "NO SUCH INFERFACE";
            }
        }

        /**
         * True when the interface counts differ or any pair with the same key fails isSameAs.
         * Every pair is checked so that each difference is logged. Example: one stored wifi entry
         * against an empty new array is true by size alone.
         */
        public boolean hasChanged(SparseArray<InterfaceState> inters) {
            boolean hasChanged = false;
            int size = interfaces.size();
            if (!(size == inters.size())) {
                hasChanged = true;
            } else {
                for (int i = 0; i < size; i++) {
                    InterfaceState thisState = interfaces.get(i);
                    InterfaceState thatState = inters.get(i);
                    if (!thisState.isSameAs(thatState)) {
                        hasChanged = true;
                        Logger.logDebug(TAG, LogSection.Network, "State change within " +
                                thisState.typeName + " SubType: " + thisState.subtypeName);
                    }
                }
            }
            return hasChanged;
        }

        /**
         * The IP lines show the outer monitor's current localIp and externalIp, not this
         * snapshot's deviceIp or worldIp.
         */
        @Override
        public String toString() {
            String output = "";
            int size = interfaces.size();

            output += ("/------------------------------------------------------------\\\n");
            output += ("| Network connection list at " + formatTime(timestamp) +
                    "                        |\n");
            output += ("+------------------------------------------------------------/\n");
            output += ("| Current internal IP:\t" + localIp + "\n");
            output += ("| Current external IP:\t" + NetworkMonitor2.this.externalIp + "\n");
            output += ("|\n");

            for (int i = 0; i < size; i++) {
                String interfaceString = interfaces.get(i).toString();
                output += ("| " + i + ": " + interfaceString);
            }
            output += ("\\------------------------------------------------------------\n");
            return output;
        }
    }

    /**
     * Returns the first address, across interfaces in enumeration order, that is not loopback,
     * link-local or wildcard; it may be IPv4 or IPv6. Returns an empty string when none qualifies
     * or the enumeration throws.
     */
    private String findLocalIp() {
        String address = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface
                        .getInetAddresses();
                     enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress
                            () && !inetAddress.isAnyLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }

        } catch (Exception ex) {
            Logger.logDebug(TAG, LogSection.Network, "Exception caught: getLocalIpAddress");
        }
        return address;
    }

    /**
     * Turns the integer from WifiInfo into dotted text. On a little-endian device the bytes are
     * reversed so the first octet sits in the high byte: the reversed value 0xC0A80105 gives bytes
     * C0 A8 01 05, printed as 192.168.1.5. An address of zero becomes a one-byte array, so the
     * empty string is returned.
     */
    private String getWifiIp() {
        if (wifiManager == null) {
            return "";
        }

        wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        String ipString;

        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }

        byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

        try {
            ipString = ipByteArray.length > 1 ?
                    InetAddress.getByAddress(ipByteArray).getHostAddress() : "";
        } catch (UnknownHostException ex) {
            Logger.logDebug(TAG, LogSection.Network, "UnknownHostException: This probably " +
                    "means that we don't have an IP address: getWiFiIP");
            ipString = "";
        } catch (Exception ex) {
            Logger.logDebug(TAG, LogSection.Network, "Error: " + ex + " :getWiFiIP()");
            ipString = "";
        }

        return ipString;
    }

    /**
     * Takes seconds, converts them to milliseconds and formats the time as 12-hour hh:mm:ss with
     * no AM/PM marker.
     */
    private static String formatTime(long timestamp) {
        Date date = new Date(timestamp * 1000L);
        return DateFormat.format("hh:mm:ss", date).toString();
    }

    /**
     * Builds an array with one entry under key 0 for the active network, or an empty array when
     * there is none. It stores a snapshot only when this differs from the newest one, and returns
     * true on a change or when the history was empty. lastCheckTime is updated on every call.
     */
    private boolean recordActiveNetwork() {
        SparseArray<InterfaceState> oneNetwork = new SparseArray<>();
        int key = 0;

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            InterfaceState ifStatePrime = new InterfaceState();
            ifStatePrime.typeName = activeNetwork.getTypeName();
            ifStatePrime.subtypeName = activeNetwork.getSubtypeName();
            ifStatePrime.provider = activeNetwork.getExtraInfo() == null ? "" :
                    activeNetwork.getExtraInfo();

            if (activeNetwork.isConnected()) {
                ifStatePrime.connected = true;

                // record the time at which we began checking interface states
                ifStatePrime.timestamp = System.currentTimeMillis() / 1000L;

                // if we're connected via wifi, try to get our IP address
                if (ifStatePrime.typeName.equals("WIFI")) {
                    ifStatePrime.localIp = getWifiIp();
                    ifStatePrime.privateIp = isPrivateIp(ifStatePrime.localIp);
                }
            }

            ifStatePrime.failover = activeNetwork.isFailover();

            ifStatePrime.detailedState = activeNetwork.getDetailedState().toString();

            // append the InterfaceState to oneNetwork with our key as the index
            oneNetwork.append(key++, ifStatePrime);
        }

        // Starts as true so that the first sample into an empty history is always stored.
        boolean hasChanged = true;
        lastCheckTime = System.currentTimeMillis() / 1000L;
        if (!(history.size() == 0)) {
            NetSnapshot mostRecentSnapshot = history.get(0);
            hasChanged = mostRecentSnapshot.hasChanged(oneNetwork);
        }

        if (hasChanged) {
            // we use this to store our new interfaces
            Vector<NetSnapshot> newHistory = new Vector<>(historySize);

            // The local IP is refreshed only when the interface state has changed.
            localIp = findLocalIp();

            NetSnapshot newSnapshot = new NetSnapshot(oneNetwork);
            newSnapshot.deviceIp = localIp;
            newSnapshot.timestamp = lastCheckTime;

            //first in the collection...
            newHistory.add(newSnapshot);

            // remove the oldest item from the history
            while (!(history.size() < historySize)) {
                // Trims the old history to historySize - 1 entries so the new front snapshot keeps
                // the total at historySize: 10 stored, remove index 9, leaves 9, and adding the
                // new one gives 10.
                history.remove(historySize - 1);
            }

            // append the previous history after the new snapshot
            newHistory.addAll(history);

            // swap the new list for the old list
            history = newHistory;

            Logger.logDebug(TAG, LogSection.Network, "There are " + history.size() +
                    " net states in our history.\n\n" + newSnapshot.toString());
        }
        return hasChanged;
    }

    /**
     * Works like recordActiveNetwork but samples every network ConnectivityManager reports,
     * including disconnected ones, keyed 0 to n-1 in the order they are reported.
     */
    private boolean recordAllNetworks() {
        SparseArray<InterfaceState> allNetworks = new SparseArray<>();
        int key = 0;
        // iterate through all links on all interfaces...
        for (NetworkInfo ifStats : connectivityManager.getAllNetworkInfo()) {
            InterfaceState ifState = new InterfaceState();

            ifState.typeName = ifStats.getTypeName();
            ifState.subtypeName = ifStats.getSubtypeName();
            ifState.provider = ifStats.getExtraInfo() == null ? "" : ifStats.getExtraInfo();

            // if this network is connected...
            if (ifStats.isConnected()) {
                ifState.connected = true;

                // record the time at which we began checking interface states
                ifState.timestamp = System.currentTimeMillis() / 1000L;

                // if we're connected via wifi, try to get our IP address
                if (ifState.typeName.equals("WIFI")) {
                    ifState.localIp = getWifiIp();
                    ifState.privateIp = isPrivateIp(ifState.localIp);
                }
            }

            // set the failover state for this network
            ifState.failover = ifStats.isFailover();

            ifState.detailedState = ifStats.getDetailedState().toString();

            // append the InterfaceState to allNetworks with our key as the index
            allNetworks.append(key++, ifState);
        }

        boolean hasChanged = true;
        lastCheckTime = System.currentTimeMillis() / 1000L;
        // If the newest snapshot came from recordActiveNetwork, which holds at most one entry, and
        // several networks are reported here, the size difference alone marks a change.
        if (!(history.size() == 0)) {
            NetSnapshot mostRecentSnapshot = history.get(0);
            hasChanged = mostRecentSnapshot.hasChanged(allNetworks);
        }

        if (hasChanged) {
            // we use this to store our new interfaces
            Vector<NetSnapshot> newHistory = new Vector<>(historySize);

            localIp = findLocalIp();

            NetSnapshot newSnapshot = new NetSnapshot(allNetworks);
            newSnapshot.deviceIp = localIp;
            newSnapshot.timestamp = lastCheckTime;

            //first in the collection...
            newHistory.add(newSnapshot);

            // remove the oldest item from the history
            while (!(history.size() < historySize)) {
                history.remove(historySize - 1);
            }

            // append the previous history after the new snapshot
            newHistory.addAll(history);

            // swap the new list for the old list
            history = newHistory;

            Logger.logDebug(TAG, LogSection.Network, "There are " + history.size() +
                    " net states in our history.\n\n" + newSnapshot.toString());
        }
        return hasChanged;
    }

    /**
     * Stores the external address and its timestamp on the monitor, creating the monitor if
     * needed. It does nothing when the monitor is disabled and no instance exists.
     */
    public static void setExternalIp(String externalIp, long ipTimestamp) {
        NetworkMonitor2 monitor = NetworkMonitor2.getInstance();
        if (monitor == null) {
            return;
        }
        monitor.ipTimestamp = ipTimestamp;
        monitor.externalIp = externalIp;
        Logger.logDebug(TAG, LogSection.Network, "IP address according to the device: " + monitor.localIp);
        Logger.logDebug(TAG, LogSection.Network, "IP address according to the world: " + monitor.externalIp);
    }

    /**
     * Takes a first sample before enabling events, so that sample fires no event unless events
     * were already enabled; later checkNetworkState calls do send events.
     */
    public void startMonitoring() {
        checkNetworkState();
        eventsEnabled = true;
    }

    /**
     * Creates the monitor on first use unless it is disabled, and returns null after destroy until
     * enable is called.
     */
    public static NetworkMonitor2 getInstance() {
        if (instance == null && !NetworkMonitor2.isDisabled()) {
            new NetworkMonitor2();
        }

        return instance;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    /**
     * Only clears the flag. The next getInstance builds a new monitor with an empty history, and
     * events stay off until startMonitoring.
     */
    public static void enable() {
        disabled = false;
    }

    /**
     * Posts the named event with null arguments through CoreEventNotifier, and stays silent while
     * events are disabled; the lost and gained variants below follow the same pattern.
     */
    private synchronized void onNetChanged() {
        if (!eventsEnabled) {
            return;
        }
        Logger.logInfo(TAG, LogSection.Network, "netChanged: CHANGED NETWORK SERVICES");
        CoreEventNotifier.getInstance().onEvent("EVENT_NET_CONN_CHANGED", null, null, null);
    }

    private synchronized void onNetLost() {
        if (!eventsEnabled) {
            return;
        }
        Logger.logInfo(TAG, LogSection.Network, "netTurnedOff: LOST NETWORK SERVICES");
        CoreEventNotifier.getInstance().onEvent("EVENT_NET_CONN_LOST", null, null, null);
    }

    private synchronized void onNetGained() {
        if (!eventsEnabled) {
            return;
        }
        Logger.logInfo(TAG, LogSection.Network, "netTurnedOn: STARTING NETWORK SERVICES");
        CoreEventNotifier.getInstance().onEvent("EVENT_NET_CONN_GAINED", null, null, null);
    }

    /**
     * Nulls the history under the monitor's lock, so a waiting isConnected sees null and returns
     * false. It then disables creation and events, and sets disabled even when no instance exists.
     */
    public static void destroy() {
        Logger.logInfo(TAG, LogSection.Network, "NetManager: Nullify Instance");
        NetworkMonitor2 monitor = instance;
        if (monitor != null) {
            synchronized (monitor) {
                monitor.history = null;
            }
        }
        disabled = true;
        instance = null;
        eventsEnabled = false;

    }
}
