// Stands in for the container SDK's internal native MTD policy configuration (no MTD policy is pushed here).
package com.solmetro.gd.ndkproxy.util;

import com.solmetro.gd.policy.MtdPolicy;

import java.util.HashMap;
import java.util.Map;

public class DarkModeConfig {
    private final Map<String, Object> data = new HashMap<>();

    protected void init() throws ClassNotFoundException {
    }

    protected boolean isMTDEnabled() {
        return false;
    }

    protected boolean isContainerLocked() {
        return false;
    }

    protected void injectDataFloat(long id, String key, float value) {
        data.put(id + "." + key, value);
    }

    protected void injectDataString(long id, String key, String value) {
        data.put(id + "." + key, value);
    }

    protected void injectDataArray(long id, String key, Object[] values) {
        data.put(id + "." + key, values);
    }

    protected void injectDataHashMap(long id, String key, HashMap values) {
        data.put(id + "." + key, values);
    }

    protected MtdPolicy getMTDPolicy(boolean container) {
        return new MtdPolicy();
    }
}
