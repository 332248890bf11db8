/*
 * Opens one activity target: launch points the held Intent at the target's package and class
 * names, adds FLAG_ACTIVITY_NEW_TASK and starts it from the given Context.
 */
package com.solmetro.gd.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class TargetLauncher
{

    public TargetLauncher(ServiceResolution.ActivityTarget activityTarget, ServiceResolution.IntentHolder intentInfo)
    {
        this.target = activityTarget;
        this.intentInfo = intentInfo;
    }

    final ServiceResolution.ActivityTarget target;
    final ServiceResolution.IntentHolder intentInfo;

    public void launch(Context context)
    {
        Intent intent = intentInfo.intent;
        intent.setComponent(new ComponentName(target.label, target.className));
        // Android requires NEW_TASK when startActivity is called from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
