// Stand-in for the container SDK internal class com.solmetro.gd.ugpem.ssc (not served by any registry).
package com.solmetro.gd.ugpem;

import android.app.Application;
import java.util.HashMap;
import java.util.Map;

public class ssc {
    private static final ssc INSTANCE = new ssc();
    private final Map<String, Object> values = new HashMap<>();
    public static ssc dmjhw() { return INSTANCE; }
    public void zxx(Application application) { }
    public synchronized boolean dmjhw(String key) { return Boolean.TRUE.equals(values.get(key)); }
    public synchronized void zxx(String key, boolean value) { values.put(key, value); }
    public synchronized String zxx(String key) { Object v = values.get(key); return v instanceof String ? (String) v : null; }
    public synchronized void zxx(String key, String value) { values.put(key, value); }
    public synchronized void nlu(String key, String value) { values.put(key, value); }
    public synchronized boolean nlu(String key) { return values.containsKey(key); }
    public synchronized void nlu() { values.clear(); }
}
