/*
 * Combines several matchers with a logical OR: an activity matches if any member matches, checked
 * in constructor order and stopping at the first hit.
 */
package com.solmetro.launcher.activityfilter;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CompositeActivityMatcher implements ActivityMatcher {

    private List<ActivityMatcher> matchers = new LinkedList<>();

    public CompositeActivityMatcher(ActivityMatcher... matchers) {
        // The varargs array is copied into the list.
        this.matchers.addAll(Arrays.asList(matchers));
    }

    @Override
    public boolean matches(@NonNull Activity activity) {
        for (ActivityMatcher matcher : matchers) {
            if (matcher.matches(activity)) {
                return true;
            }
        }
        // An empty composite matches nothing.
        return false;
    }
}
