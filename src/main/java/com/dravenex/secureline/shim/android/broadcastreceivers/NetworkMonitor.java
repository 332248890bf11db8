package com.dravenex.secureline.shim.android.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkMonitor extends BroadcastReceiver {

  /**
   * Receives broadcasts but performs no action on them.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
