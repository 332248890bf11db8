// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.enterprise.GDESharedIDImpl (not served by any registry).
package com.solmetro.gd.ndkproxy.enterprise;

import java.util.UUID;

public class GDESharedIDImpl {
    private static String sharedId;
    public static synchronized String zxx() { if (sharedId == null) { sharedId = UUID.randomUUID().toString(); } return sharedId; }
}
