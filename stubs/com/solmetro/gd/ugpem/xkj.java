// Stand-in for the container SDK internal class com.solmetro.gd.ugpem.xkj (not served by any registry).
package com.solmetro.gd.ugpem;

import java.util.HashMap;
import java.util.Map;

public class xkj {
    private final Map<String, Boolean> values = new HashMap<>();
    public synchronized boolean nlu(String key) { return Boolean.TRUE.equals(values.get(key)); }
    public synchronized void zxx(String key, boolean value) { values.put(key, value); }
}
