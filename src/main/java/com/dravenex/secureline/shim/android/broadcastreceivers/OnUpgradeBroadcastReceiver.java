package com.dravenex.secureline.shim.android.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import app.common.util.AppPreferences;
import app.log.Logger;

import com.solmetro.gd.error.GDNotAuthorizedError;

/**
 * Enables broadcast listening for application "onUpgrade..." events.
 */
public class OnUpgradeBroadcastReceiver extends BroadcastReceiver {

  /**
   * Shortcut to apply specific upgrade routines based on provided versionCode.
   *
   * @param context     valid context
   * @param versionCode version code of the installed package
   */
  private void applyUpgrades(Context context, int versionCode) {
    // Both checks match every versionCode of 78 or more. The flags are therefore set again on
    // every later upgrade broadcast, not only the one that reaches 78.
    if (versionCode >= 78) {
      AppPreferences.setResetConversationLastUpdateValue(context, true);
      Logger.debug(OnUpgradeBroadcastReceiver.class.getSimpleName(),
              "[UPGRADE] version 78 processed");
    }
    if (versionCode >= 78) {
      AppPreferences.setGetCallLogsByLastRecord(context, true);
      Logger.debug(OnUpgradeBroadcastReceiver.class.getSimpleName(),
              "[UPGRADE] version 78 processed (CallLogs)");
    }
  }

  /**
   * Reads the installed package version and applies the matching upgrade routines.
   *
   * @param context default context
   * @param intent  incoming intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.debug(OnUpgradeBroadcastReceiver.class.getSimpleName(),
            "[UPGRADE] onUpgrade begins");
    try {
      // Flags 0 request no extra package details. The version comes from the installed package,
      // not from the intent.
      PackageInfo upgradedInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      Logger.debug(OnUpgradeBroadcastReceiver.class.getSimpleName(),
              "[UPGRADE] new v=" + upgradedInfo.versionName + ".c=" + upgradedInfo.versionCode);
      applyUpgrades(context, upgradedInfo.versionCode);
    } catch (Exception e) {
      Logger.error(OnUpgradeBroadcastReceiver.class.getSimpleName(),
              "[UPGRADE] Exception=" + e.getMessage());
    } catch (GDNotAuthorizedError gdE) {
      Logger.error(OnUpgradeBroadcastReceiver.class.getSimpleName(),
              "[UPGRADE] GDNot Authorized=" + gdE.getMessage());
    }
  }
}
