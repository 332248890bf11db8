/*
 * Decides by class whether an activity passes a filter. The constructor builds one class list from
 * the caller's list. In exclusive mode it adds a fixed set of built-in activities plus optional
 * classes looked up by name at runtime. matches returns the mode flag when the activity's class or
 * a superclass is listed, and the inverse otherwise.
 */
package com.solmetro.launcher.activityfilter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.solmetro.gd.GDIccReceivingActivity;
import com.solmetro.gd.ui.GDInternalActivity;
import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.LauncherButtonManager;
import com.solmetro.launcher.LauncherButtonManager.ActivityFilterMode;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Matches activities by class.
 * In exclusive mode, the listed activities (plus the default and SIS ones) match;
 * otherwise, activities that are not in the list match.
 */
public class ExclusiveActivityFilter implements ActivityMatcher {
  /**
   * Activities always added to the list in exclusive mode.
   */
  private static final Collection<Class> defaultActivities = Collections.unmodifiableList(Arrays.asList(
      GDInternalActivity.class,
      GDIccReceivingActivity.class,
      LaunchPadActivity.class,
      SecurityStatusActivity.class
  ));

  private final boolean exclusive;
  private final Collection<Class> activities = new ArrayList<>();

  public ExclusiveActivityFilter(Collection<Class> activities, ActivityFilterMode mode) {
    // A null list is allowed and treated as empty.
    if (activities != null) {
      this.activities.addAll(activities);
    }
    if (mode == ActivityFilterMode.Exclusive) {
      this.activities.addAll(defaultActivities);
      this.activities.addAll(loadSisActivities());
    }
    exclusive = mode == ActivityFilterMode.Exclusive;
  }

  private Collection<Class> loadSisActivities() {
    Collection<Class> activities = new ArrayList<>();

    // These three lookups share one try block, so if one class is missing, the later ones in the
    // block are skipped too.
    try {
      activities.add(Class.forName("com.garrobex.analytics.analyticsengine.SIS.SISSettingsGDActivity"));
      activities.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.SISPrimerGDActivity"));
      activities.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.SISLearnMoreGDActivity"));
    } catch (ClassNotFoundException e) {
      Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "SIS classes not present");
    }

    // This class is looked up separately, so its absence doesn't affect the group above, and the
    // group's absence doesn't affect it.
    try {
      activities.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.LocationPermissionAndSettingsGDActivity"));
    } catch (ClassNotFoundException e) {
      Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Analytics class LocationPermissionAndSettingsGDActivity not present");
    }

    return activities;
  }

  @Override
  public boolean matches(@NonNull Activity activity) {
    for (Class activityClass : activities) {
      // isAssignableFrom also accepts subclasses of a listed class. In exclusive mode a listed
      // class returns true. In any other mode the same activity returns false, and an unlisted one
      // returns true.
      if (activityClass.isAssignableFrom(activity.getClass())) {
        return exclusive;
      }
    }
    return !exclusive;
  }
}
