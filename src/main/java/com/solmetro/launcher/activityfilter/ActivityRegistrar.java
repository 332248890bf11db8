package com.solmetro.launcher.activityfilter;

import android.app.Activity;

/**
 * ActivityRegistrar registers all passed activities into ActivityCache, which can be later queried with ActivityCache.matches().
 */
class ActivityRegistrar {
    /**
     * Adds a client Activity to ActivityCache, so that ActivityCache.matches() recognizes it.
     *
     * @param clazz the activity to register
     */
    static void register(Activity clazz) {
        // The activity is held only weakly, so registering it does not keep it alive; once
        // collected it stops matching.
        ActivityCache.getInstance().add(clazz);
    }
}
