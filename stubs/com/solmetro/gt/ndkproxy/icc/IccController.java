// Stand-in for the SDK internal class com.solmetro.gt.ndkproxy.icc.IccController (not in the first commit).
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.iccprotocol.IccManagerStateListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IccController {
    public static final class Manager {
    private final Set<IccManagerStateListener> listeners = new HashSet<>();
    public synchronized boolean isRegistered(IccManagerStateListener listener) { return listeners.contains(listener); }
    public void process(int delay) { }
    }
    private static final Manager MANAGER = new Manager();
    private static final Map<String, IccConnection> CONNECTIONS = new HashMap<>();
    public static Manager getManager() { return MANAGER; }
    public static synchronized IccConnection getConnection(String packageName) { return CONNECTIONS.get(packageName); }
}
