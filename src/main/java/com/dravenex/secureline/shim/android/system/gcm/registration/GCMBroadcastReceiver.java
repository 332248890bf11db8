package com.dravenex.secureline.shim.android.system.gcm.registration;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 *
 * Legacy GCM broadcast receiver; it does nothing on receive.
 *
 * @deprecated legacy GCM support
 */
@Deprecated public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(
            Context context,
            Intent intent)
    {
    }
}
