package com.dravenex.secureline.shim.android.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;

public class BatteryLevelReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // A switch on a null String throws NullPointerException. Actions other than battery low and
    // okay are ignored.
    switch (action) {
      case Intent.ACTION_BATTERY_LOW:
        Logger.debug("BLEVEL", "low:l= " + SystemInfo.getBatteryLevel(context));
        break;
      case Intent.ACTION_BATTERY_OKAY:
        Logger.debug("BLEVEL", "ok:l= " + SystemInfo.getBatteryLevel(context));
        break;
    }
  }
}
