package com.solmetro.launcher.model;

import java.util.Collections;
import java.util.Map;

/**
 * Policy data: the owning package (null for marker values), policy flags and marker values.
 */
public class MarkerMap {
    public static final MarkerMap EMPTY = new MarkerMap(null, Collections.<String, Boolean>emptyMap(), Collections.<String, String>emptyMap());

    private final String id;
    private final Map<String, Boolean> policies;
    private final Map<String, String> values;
    private ApiError error;

    public MarkerMap(String id, Map<String, Boolean> policies, Map<String, String> values) {
        this.id = id;
        this.policies = policies;
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return id;
    }

    public Map<String, Boolean> getPolicies() {
        return policies;
    }

    public Map<String, Boolean> getActions() {
        return policies;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public Map<String, String> getMarkers() {
        return values;
    }

    public ApiError getError() {
        return error;
    }
}
