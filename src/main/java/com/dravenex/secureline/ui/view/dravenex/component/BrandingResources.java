/*
 * Looks up drawables, strings and string arrays through an id translation map, and falls back to a
 * chained instance when an id has no mapping. Each getter resolves the requested id to a mapped
 * resource id and loads it from this instance's Resources. Otherwise it forwards the original id
 * to the fallback, and returns null once the chain ends.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.Map;

public class BrandingResources {
    @SuppressWarnings("unused")
    private static final String TAG = "BrandingResources";

    private Resources resources;
    private Map<Integer, Integer> idMap;
    private BrandingResources fallback;

    public BrandingResources(Context context, Map<Integer, Integer> idMap, BrandingResources fallback) {
        this(context.getResources(), idMap, fallback);
    }

    public BrandingResources(Resources resources, Map<Integer, Integer> idMap, BrandingResources fallback) {
        this.resources = resources;
        this.idMap = idMap;
        this.fallback = fallback;
    }

    /**
     * Returns 0 as the "not mapped" marker when the map or Resources is missing or the id has no
     * entry, so an id mapped to 0 is also treated as unmapped.
     */
    private int resolveId(int id) {
        if (idMap != null && resources != null) {
            Integer resourceId = idMap.get(id);
            if (resourceId != null) {
                return resourceId;
            }
        }

        return 0;
    }


    public Drawable getDrawable(int id) {
        int resourceId = resolveId(id);
        if (resourceId != 0) {
            return resources.getDrawable(resourceId);
        }

        if (fallback != null) {
            // The fallback gets the original, untranslated id, so each level of the chain applies
            // its own map.
            return fallback.getDrawable(id);
        }

        return null;
    }

    public String getString(int id, Object ...formatArgs) {
        int resourceId = resolveId(id);
        if (resourceId != 0) {
            return resources.getString(resourceId, formatArgs);
        }

        if (fallback != null) {
            return fallback.getString(id, formatArgs);
        }

        return null;
    }

    public String[] getStringArray(int id) {
        int resourceId = resolveId(id);
        if (resourceId != 0) {
            return resources.getStringArray(resourceId);
        }

        if (fallback != null) {
            return fallback.getStringArray(id);
        }

        return null;
    }
}
