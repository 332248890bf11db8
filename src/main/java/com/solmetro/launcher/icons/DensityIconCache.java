/*
 * Adds an in-memory layer over the disk-backed icon service that holds drawables for only one
 * density at a time, keyed by icon state. getIcon answers from memory when the density matches,
 * otherwise loads from the superclass and evicts the previously held density on a switch. Storing
 * or clearing a density evicts it from memory first, so the next read reloads fresh data.
 */
package com.solmetro.launcher.icons;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.cache.DiskCache;
import com.solmetro.launcher.util.DeviceUtils.Density;

import java.util.HashMap;
import java.util.Map;

public class DensityIconCache extends IconCustomizationService {

    /**
     * Null before the first load and UNKNOWN after an eviction, so neither matches a real density.
     */
    private Density currentDensity;
    private Map<IconState, Drawable> drawables = new HashMap<>();

    public DensityIconCache(DiskCache cache) {
        super(cache);
    }

    @Override
    public Drawable getIcon(Density density, IconState state) {
        if (density == currentDensity && drawables.containsKey(state)) {
            return drawables.get(state);
        }

        Drawable drawable = super.getIcon(density, state);
        // A missing icon leaves the held density and drawables unchanged.
        if (drawable == null) {
            return null;
        }

        if (currentDensity != density) {
            evictDensity(currentDensity);
        }

        currentDensity = density;
        drawables.put(state, drawable);
        return drawable;
    }

    @Override
    public boolean storeIcon(Density density, Bitmap icon, long timestamp) {
        evictDensity(density);
        return super.storeIcon(density, icon, timestamp);
    }

    @Override
    public void clearIcon(Density density) {
        evictDensity(density);
        super.clearIcon(density);
    }

    public void evictDensity(Density density) {
        // Acts only when the given density is the one held in memory; other densities have nothing
        // to evict.
        if (density != currentDensity) {
            return;
        }
        currentDensity = Density.UNKNOWN;
        drawables.clear();
    }
}
