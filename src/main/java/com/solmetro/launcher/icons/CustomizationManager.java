/*
 * Keeps customized launcher icons in sync with a backend configuration and serves them by screen
 * density. requestIconUpdate fetches the configuration. onConfigLoaded stores the enabled flag,
 * clears cached densities the configuration no longer lists, and queues the stale ones.
 * fetchNextIcon then downloads the queued icons one at a time, and each onIconLoaded decodes,
 * stores and moves on to the next. The updating flag is set when a request starts and cleared when
 * the configuration fails or the queue drains, which blocks a second cycle meanwhile. getDrawable
 * reads from the density-aware cache and falls back to the nearest cached density when the exact
 * one is missing.
 */
package com.solmetro.launcher.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Pair;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.cache.DiskCache;
import com.solmetro.launcher.model.Customization;
import com.solmetro.launcher.model.ErrorModel;
import com.solmetro.launcher.util.DeviceUtils.Density;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.GdServiceUtils;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomizationManager implements CustomizationFetcher.ConfigCallback, IconFetcher.IconCallback {
    /**
     * Created eagerly when the class loads; the constructor reads the hosting app's context and
     * persisted settings, so both must be ready by first use.
     */
    private static CustomizationManager instance = new CustomizationManager();

    /**
     * Computed once from the configured server clusters; when false, customization is forced off
     * and cached icons are dropped.
     */
    private final boolean serviceInstalled;

    /**
     * Set by requestIconUpdate and cleared on a failed configuration or once the icon queue is
     * empty, so overlapping update cycles are refused.
     */
    private AtomicBoolean updating;
    private CustomizationFetcher configFetcher;
    private IconFetcher iconFetcher;
    private IconCustomizationService iconCache;
    /**
     * Ordered by comparator; drained one entry per fetchNextIcon call.
     */
    private PriorityQueue<ErrorModel> pendingIcons;
    /**
     * The entry whose download is in flight; onIconLoaded reads its name for logging.
     */
    private ErrorModel currentIcon;

    private boolean customizationEnabled;
    /**
     * Set only when a non-null configuration arrives, so after one successful load canFetchConfig
     * returns false, while a failed load leaves it false and allows a later retry.
     */
    private boolean configReceived;

    /**
     * Memo of a requested density and the fallback chosen for it; notifyIconsUpdated resets it
     * whenever cache content changes.
     */
    private Pair<Density, Density> densityPair = null;
    /**
     * Built from the density passed to requestIconUpdate, so icons closest to that density are
     * downloaded first.
     */
    private IconComparator comparator = null;

    private CustomizationManager() {
        configFetcher = new CustomizationFetcher(this);
        iconFetcher = new IconFetcher(this);

        updating = new AtomicBoolean(false);
        configReceived = false;

        Context context = HostingApp.getInstance().getContext();
        serviceInstalled = checkServiceInstalled();
        iconCache = new DensityIconCache(new DiskCache(context, "icons"));

        customizationEnabled = LauncherConfigStore.isCustomizationEnabled();

        // Without the service, the persisted flag is forced off and any icons cached earlier are
        // deleted.
        if (!serviceInstalled) {
            Logger.info(this, "Customization Service", "Customization service not configured for this environment. Clear customization data if available");
            LauncherConfigStore.saveCustomizationEnabled(false);
            customizationEnabled = false;
            iconCache.clearAll();
        }
    }

    private void startIconUpdate(PriorityQueue<ErrorModel> priorityQueue) {
        // An empty queue returns at once without touching the updating flag.
        if (priorityQueue.isEmpty()) {
            return;
        }

        updating.set(true);

        pendingIcons = priorityQueue;

        // start fetching
        Logger.info(this, "Customization Service", "Icon set update started");
        fetchNextIcon();
    }

    private Pair<Density, Density> findClosestDensity(Density requested) {
        if (iconCache.hasNoCustomizations()) {
            return null;
        }
        // Copied into a list so it can be sorted; the first element after sorting by
        // DensityComparator is the closest cached density.
        List<Density> densities = new ArrayList<Density>(iconCache.getCustomizedResolutions());
        Collections.sort(densities, new DensityComparator(requested));
        return new Pair<>(requested, densities.get(0));
    }

    public static CustomizationManager getInstance() {
        return instance;
    }

    private Density findFallbackDensity(Density requested) {
        // Reuses the memo only when it was made for the same requested density and that fallback
        // is still cached; otherwise it searches again.
        if (densityPair != null && densityPair.first == requested) {
            Density fallback = densityPair.second;
            if (iconCache.hasCustomization(fallback)) {
                return fallback;
            }
        }

        densityPair = findClosestDensity(requested);
        // UNKNOWN signals that no density is cached at all.
        return densityPair == null ? Density.UNKNOWN : densityPair.second;
    }

    private boolean checkServiceInstalled() {
        return !GdServiceUtils.getServerClusters("com.garrobex.gdservice.launcher-customization").isEmpty();
    }

    /**
     * Takes one entry per call and is called again from onIconLoaded, so downloads run strictly
     * one after another; an empty queue ends the cycle.
     */
    private void fetchNextIcon() {
        if (pendingIcons.isEmpty()) {
            Logger.info(this, "Customization Service", "Icon set update finished");
            updating.set(false);
            return;
        }

        currentIcon = pendingIcons.poll();
        Logger.info(this, "Customization Service", "Start fetching icon " + currentIcon.getName());
        iconFetcher.fetch(currentIcon.getUrl());
    }

    private void notifyIconsUpdated() {
        // The cached densities may have changed, so the memoized fallback is dropped before
        // listeners reload icons.
        densityPair = null;

        EventBus.post(new EventBus.Event("customization_icon_update"));
    }

    @Override
    public void onConfigLoaded(Customization config) {
        if (config == null) {
            updating.set(false);
            return;
        }

        configReceived = true;

        boolean oldState = customizationEnabled;
        customizationEnabled = config.isEnabled();
        LauncherConfigStore.saveCustomizationEnabled(customizationEnabled);

        // The state event is posted only on a transition from enabled to disabled.
        if (!customizationEnabled && oldState) {
            //notifying only when disabling only
            Logger.info(this, "Customization Service", "Customization service disabled");
            EventBus.postFlag(customizationEnabled, "customization_state_changed");
        }

        if (!customizationEnabled) {
            return;
        }

        // Capacity is at least 1 because PriorityQueue rejects an initial capacity below 1 when
        // the configuration lists no icons.
        PriorityQueue<ErrorModel> iconsToFetch = new PriorityQueue<>(Math.max(config.getIcons().size(), 1), comparator);
        // Starts with every cached density and removes each one the configuration lists; what
        // remains are densities to delete. Example: cached {A, B}, configuration lists B and C, so
        // A is cleared and C is queued, since an uncached density counts as stale.
        Set<Density> iconsToRemove = new HashSet<>(iconCache.getCustomizedResolutions());

        Logger.info(this, "Customization Service", "Customization icon set update started");
        for (ErrorModel model : config.getIcons()) {
            iconsToRemove.remove(model.getDensity());
            // Queued when the cache has no timestamp for the density or an older one than the
            // configuration's.
            if (iconCache.isCustomizationStale(model.getDensity(), model.getTimestamp())) {
                iconsToFetch.add(model);
            }
        }

        Logger.info(this, "Customization Service", "Customization icon set update : added/updated " + iconsToFetch.size() + "; removed " + iconsToRemove.size() + ";");

        if (!iconsToRemove.isEmpty()) {
            iconCache.clearIcons(iconsToRemove);
            notifyIconsUpdated();
        }

        startIconUpdate(iconsToFetch);
    }

    @Override
    public void onIconLoaded(ErrorModel response) {
        // The stored density and timestamp come from the response, while the logged name comes
        // from currentIcon.
        if (response != null && response.getData() != null) {
            String iconName = currentIcon.getName();
            Logger.info(this, "Customization Service", "Request for icon " + iconName + " succeeded");

            byte[] decoded = Base64.decode(response.getData(), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, which the
            // next check reports.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

            if (bitmap == null) {
                Logger.warn(this, "Customization Service", "Decoding from Base64 for " + this.currentIcon.getName() + " failed.");
            } else {
                // decoding success, start storing bitmap
                if (iconCache.storeIcon(response.getDensity(), bitmap, response.getTimestamp())) {
                    notifyIconsUpdated();
                } else {
                    Logger.warn(this, "Customization Service", "Storing icon " + this.currentIcon.getName() + " failed.");
                }
            }

            // Both branches advance the queue, so one failed icon does not stop the rest from
            // downloading.
            fetchNextIcon();
        } else {
            String iconName = currentIcon.getName();
            Logger.warn(this, "Customization Service", "Request for icon " + iconName + " failed");
            fetchNextIcon();
        }
    }

    /**
     * Tries the exact density first, then the nearest cached one; returns null when nothing is
     * cached.
     */
    public Drawable getDrawable(Density required, IconCustomizationService.IconState state) {
        Density resolution = required;
        if (!iconCache.hasCustomization(required)) {
            // the required density is missing, check fallback
            resolution = findFallbackDensity(required);
            Logger.info(this, "Customization Service", "Icon with required density " + required + " doesn't exists, using " + resolution + " as fallback");
        }
        if (resolution == Density.UNKNOWN) {
            // nothing found
            return null;
        }
        return iconCache.getIcon(resolution, state);
    }

    /**
     * Sets comparator before the fetch so that the queue built in onConfigLoaded orders icons
     * around this density.
     */
    public synchronized void requestIconUpdate(Density density) {
        if (updating.get() || !canFetchConfig()) {
            //already updating or nothing to do
            return;
        }

        updating.set(true);
        comparator = new IconComparator(density);
        configFetcher.fetch();
    }

    public boolean canFetchConfig() {
        return serviceInstalled && !configReceived;
    }

    public boolean isCustomizationEnabled() {
        return serviceInstalled && customizationEnabled;
    }

    /**
     * Ranks densities by distance from the target, measured as the difference in enum declaration
     * order and capped at 2, so every density two or more steps away ties. Ties go to the
     * later-declared constant: with a target at position 3, positions 2 and 4 both score 1 and 4
     * comes first; positions 0 and 6 both score 2 and 6 comes first.
     */
    private static class DensityComparator implements Comparator<Density> {

        private final Density targetDensity;

        public DensityComparator(Density targetDensity) {
            this.targetDensity = targetDensity;
        }

        public int compareDensity(final Density o1, final Density o2) {
            int densityDelta1 = Math.min(Math.abs(o1.compareTo(targetDensity)), 2);
            int densityDelta2 = Math.min(Math.abs(o2.compareTo(targetDensity)), 2);
            int compare = densityDelta1 - densityDelta2;
            return compare == 0 ? o2.compareTo(o1) : compare;
        }

        @Override
        public int compare(Density o1, Density o2) {
            return compareDensity(o1, o2);
        }
    }

    /**
     * Applies the density ranking to icon entries through each entry's density, giving the fetch
     * queue its order.
     */
    private static class IconComparator implements Comparator<ErrorModel> {

        private final DensityComparator densityComparator;

        public IconComparator(Density density) {
            densityComparator = new DensityComparator(density);
        }

        public int compareIcons(final ErrorModel o1, final ErrorModel o2) {
            return densityComparator.compareDensity(o1.getDensity(), o2.getDensity());
        }

        @Override
        public int compare(ErrorModel o1, ErrorModel o2) {
            return compareIcons(o1, o2);
        }
    }
}
