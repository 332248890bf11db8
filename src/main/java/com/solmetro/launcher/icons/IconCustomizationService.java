/*
 * Keeps custom launcher icons on disk for each screen density, in an active and an idle variant,
 * and records in a separate timestamp store when each density's icon was last updated. The
 * timestamp store decides which densities count as customized and whether an icon is stale, while
 * the disk cache holds only the image files, so storing and clearing touch both.
 */
package com.solmetro.launcher.icons;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.cache.DiskCache;
import com.solmetro.launcher.util.DeviceUtils.Density;
import com.solmetro.launcher.util.ImageUtils;
import com.solmetro.launcher.util.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IconCustomizationService {
    private DiskCache iconStore;
    private UpdateTimestamps customizationStore;

    public static enum IconState {
        ACTIVE,
        IDLE
    }

    public IconCustomizationService(DiskCache iconStore) {
        this.iconStore = iconStore;
        this.customizationStore = LauncherConfigStore.getCacheIconTimes();
    }

    /**
     * Builds the disk-cache file name from the lowercased enum names, e.g. Density.UNKNOWN with
     * IDLE gives "icon_unknown_idle.png".
     */
    private static String iconFileName(Density density, IconState iconState) {
        return String.format("icon_%s_%s.png", density.name().toLowerCase(), iconState.name().toLowerCase());
    }


    public Drawable getIcon(Density density, IconState state) {
        return iconStore.getDrawable(iconFileName(density, state));
    }

    public void clearAll() {
        // Copies the customized densities into a new set first, because each clearIcon call
        // removes its density from the store that set is read from.
        clearIcons(new HashSet<>(getCustomizedResolutions()));
    }

    public void clearIcons(Collection<Density> densities) {
        for (Density density : densities) {
            clearIcon(density);
        }
    }

    public boolean isCustomizationStale(Density density, long lastUpdateTime) {

        // An unknown density is never reported stale, so it never asks for a refresh.
        if (density == Density.UNKNOWN) {
            Logger.warnWithTag(this, "Customization Service", "Unknown icon resolution");
            return false;
        }

        return customizationStore.isStale(density, lastUpdateTime);
    }

    public boolean storeIcon(Density density, Bitmap icon, long lastUpdateTime) {
        Bitmap active = ImageUtils.drawableToBitmap(icon);
        // The idle variant is derived from the active bitmap, so both files for a density come
        // from the same source image.
        Bitmap inactive = ImageUtils.createSemiTransparent(active);

        boolean activeStored = iconStore.saveBitmap(iconFileName(density, IconState.ACTIVE), active);
        boolean inactiveStored = iconStore.saveBitmap(iconFileName(density, IconState.IDLE), inactive);

        // The timestamp is written only when both files were saved; if either save fails the store
        // keeps whatever it had before, even though one new file may already be on disk.
        if (activeStored && inactiveStored) {
            Logger.infoWithTag(this, "Customization Service", "Storing icon for " + density + " result : succeeded");
            customizationStore.put(density, lastUpdateTime);
            return true;
        } else {
            Logger.infoWithTag(this, "Customization Service", "Storing icon for " + density + " result : failed");
            return false;
        }
    }

    public Set<Density> getCustomizedResolutions() {
        return Collections.unmodifiableSet(customizationStore.getKeys());
    }

    public void clearIcon(Density density) {
        Logger.infoWithTag(this, "Customization Service", "Clear customization icons for " + density);
        customizationStore.remove(density);
        iconStore.delete(iconFileName(density, IconState.ACTIVE));
        iconStore.delete(iconFileName(density, IconState.IDLE));
    }

    public boolean hasNoCustomizations() {
        return customizationStore.isEmpty();
    }

    public boolean hasCustomization(Density density) {
        return customizationStore.contains(density);
    }
}
