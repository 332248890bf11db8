// Stand-in for the SDK internal class com.solmetro.gt.ndkproxy.icc.SessionRegistry (not in the first commit).
package com.solmetro.gt.ndkproxy.icc;

import java.util.HashMap;
import java.util.Map;

public class SessionRegistry {
    public static final class SessionManager {
    private final Map<String, SessionInfo> sessions = new HashMap<>();
    public synchronized SessionInfo getSession(String packageName) { return sessions.get(packageName); }
    public synchronized void putSession(String packageName, SessionInfo info) { sessions.put(packageName, info); }
    public synchronized void clearSession(String packageName) { sessions.remove(packageName); }
    }
    private static final SessionManager MANAGER = new SessionManager();
    public static SessionManager getSessionManager() { return MANAGER; }
}
