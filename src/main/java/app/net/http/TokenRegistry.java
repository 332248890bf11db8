/*
 * Keeps a process-wide set of request JSON objects and writes one authentication token into every
 * one still registered when asked. getInstance lazily creates the single registry with
 * double-checked locking. register and unregister add and drop objects, and
 * updateAuthenticationToken walks the set under the same lock.
 */
package app.net.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TokenRegistry maintains a list of JSONObjects that require
 * a valid AuthenticationToken field.  Whenever the token
 * changes, all registered JSONObjects are updated with the new value
 * without updating each request individually.
 */


public class TokenRegistry {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * registry.
     */
    private static volatile TokenRegistry instance;
    /**
     * Used as a weak set: values are always null, and an entry disappears once its JSON object is
     * no longer strongly reachable elsewhere, so registering never keeps a request alive.
     */
    private WeakHashMap<JSONObject, Byte> objects;

    private TokenRegistry() {
        this.objects = new WeakHashMap<JSONObject, Byte>();
    }

    public static TokenRegistry getInstance() {
        if (instance == null) {
            synchronized (TokenRegistry.class) {
                if (instance == null) {
                    instance = new TokenRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized void register(@Nullable JSONObject jObj) {
        if (jObj != null) {
            objects.put(jObj, null);
        }
    }

    public synchronized void unregister(@Nullable JSONObject jObj) {
        if (jObj != null) {
            objects.remove(jObj);
        }
    }

    public synchronized int size() {
        return objects.size();
    }

    public synchronized boolean updateAuthenticationToken(@NonNull final String newToken) {
        @SuppressWarnings("UnusedAssignment")
        JSONObject obj = null;
        boolean success = true;
        Iterator<Map.Entry<JSONObject, Byte>> it = objects.entrySet().iterator();
        while (it.hasNext()) {
            try {
                obj = it.next().getKey();
                if (obj != null) {
                    obj.put("AuthenticationToken", newToken);
                }
            } catch (JSONException e) {
                success = false;
            }
        }
        return success;
    }
}
