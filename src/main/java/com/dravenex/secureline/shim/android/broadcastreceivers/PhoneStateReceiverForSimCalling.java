package com.dravenex.secureline.shim.android.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.log.Logger;
import app.contacts.model2.LogSection;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;

/**
 * Waiting for a "ringing" SIM call in background.
 */
public class PhoneStateReceiverForSimCalling extends BroadcastReceiver {
  public static final String LOG_TAG = "PhoneStateReceiverForSimCalling";

  /**
   * 60 * 1000 = 60000 ms.
   */
  private static final int MAX_ALIVE_MS = 60 * 1000; // 1 minute = 60 secs.

  private String simLabel;
  private String expectedNumber;
  private String bareNumber;
  private long creationTime;

  /**
   * Private. Instances come from the two-argument constructor, which starts the 60000 ms lifetime.
   */
  private PhoneStateReceiverForSimCalling() {
    creationTime = System.currentTimeMillis();
  }

  public void stopPendingCalls() {
    NotificationHelper2.cancelSimIncomingCallNotification(CTAppExtension.getAppContext());
  }

  public boolean isExpired() {
    // Expired only when more than 60000 ms have passed; exactly 60000 ms still counts as alive.
    return (System.currentTimeMillis() - creationTime) > MAX_ALIVE_MS;
  }

  public void register() {
    IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    // Registered on the application context, so it stays active until unregister is called.
    CTAppExtension.getAppContext().registerReceiver(this, intentFilter);
  }

  public void unregister() {
    // Android throws IllegalArgumentException when unregistering a receiver that is not
    // registered. It is swallowed because the manager and this receiver can both unregister.
    try {
      CTAppExtension.getAppContext().unregisterReceiver(this);
    } catch (Exception ex) {
      // No logging, since receiver can be unregistered in another place...
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    if (state == null) {
      // A missing state becomes "", so neither branch below matches.
      state = "";
    }
    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
    Logger.logInfo(LOG_TAG, LogSection.Voice, "State =" + state);
    Logger.infoLocalized(LOG_TAG, LogSection.Voice, "Number =" + number);
    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
      // Handler is bound to the thread running onReceive. Expiry is checked when the delayed task
      // runs 2000 ms later, not when the broadcast arrived.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (isExpired()) {
            Logger.logInfo(LOG_TAG, LogSection.Voice,
              "Max alive time elapsed. Ignore incoming call processing. Unsubscribe this receiver.");
            PhoneStateReceiverManager.getInstance().unregister();
          } else {
            // On API 28 and above the notification is shown without comparing numbers. Below that,
            // the number must be present and match expectedNumber.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              NotificationHelper2.showSimIncomingCallNotification(
                CTAppExtension.getAppContext(), simLabel);
            } else if (number!=null) {
              // Check that the incoming number matches the expected one
              boolean sameNumbers = VoiceCallUtils.isSameNumber(expectedNumber, number);

              if (sameNumbers) {
                NotificationHelper2.showSimIncomingCallNotification(
                  CTAppExtension.getAppContext(), simLabel);
              } else {
                Logger.warnLocalized(LOG_TAG, LogSection.Voice,
                  "Phone numbers mismatch: expected=\"" + expectedNumber + "\"" +
                    ".actual=\"" + number + "\"");
              }
            }
            else {
                Logger.warn(LOG_TAG, "Phone number incoming is NULL (API<P)");
            }
          }
        }
      }, 2000);
    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
      // IDLE ends the wait. The manager unregisters this receiver, cancels the notification and
      // drops its singleton.
      Logger.logInfo(LOG_TAG, LogSection.Voice, "Call is finished. Unsubscribe receiver.");
      PhoneStateReceiverManager.getInstance().unregister();
    }
  }

  public PhoneStateReceiverForSimCalling(String number, String simLabel) {
    this();
    // A missing + is prefixed, so "15551234567" becomes "+15551234567". A number containing +
    // anywhere is kept as is. A null number throws here.
    this.expectedNumber = number.contains("+") ? number : new StringBuffer(number).insert(0, "+").toString();
    this.bareNumber = number.replace("+", "");
    this.simLabel = simLabel;
  }

}
