package com.dravenex.secureline.shim.android.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.util.AppPreferences;
import app.log.Logger;

import java.util.TimeZone;

/**
 * Time zone receiver.
 */
public class TimeZoneChangedBroadcastReceiver extends BroadcastReceiver {

  private static final String TAG = TimeZoneChangedBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.debug(TAG, "Time Zone Changed received");
    // Tracked only while a user is logged in; a zone change made while logged out is not stored.
    if (AppPreferences.isUserLoggedIn(context)) {
      TimeZone tz = TimeZone.getDefault();
      String curr = tz.getID();
      Logger.debug(TAG, "Current is: " + curr);
      // Writes only when the zone id differs from the stored one.
      if (curr != null && !curr.equals(AppPreferences.getCurrentTimeZone(context))) {
        AppPreferences.setCurrentTimeZone(context, curr);
      }
    }
  }
}
