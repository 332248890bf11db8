/*
 * Keeps a process-wide set of weakly held activities and answers whether a given activity is one
 * of them. add records an activity, and matches walks the list, dropping any entry whose activity
 * has been garbage-collected.
 */
package com.solmetro.launcher.activityfilter;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityCache implements ActivityMatcher {
    private static ActivityCache instance;
    private List<WeakReference<Activity>> activities = new LinkedList<>();

    private ActivityCache() {}

    public static ActivityCache getInstance() {
        if (instance == null) {
            instance = new ActivityCache();
        }
        return instance;
    }

    @Override
    public boolean matches(@NonNull Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            // A null referent means the activity was collected, so the entry is removed here.
            // Pruning happens only during lookups, and it stops at the first match.
            Activity activeActivity = iterator.next().get();
            if (activeActivity == null) {
                iterator.remove();
                continue;
            }

            if (activeActivity.equals(activity)) {
                return true;
            }
        }
        return false;
    }

    public void add(@NonNull Activity activity) {
        // Duplicates are not checked, so adding the same activity twice stores two references.
        activities.add(new WeakReference<>(activity));
    }
}
