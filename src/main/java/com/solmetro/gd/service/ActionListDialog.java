/*
 * Shows a list dialog of target labels after registering a ScheduledEventListener for
 * listItemSelectedAction broadcasts. The constructor keeps a read-only view of the targets.
 * showDialog builds the listener from this dialog and the callback, converts the labels with
 * TargetUtils.toDisplayNames and passes them to GDDialogActivity.showListDialog.
 */
package com.solmetro.gd.service;

import android.content.Context;
import android.content.IntentFilter;

import com.solmetro.gd.BroadcastDispatcher;
import com.solmetro.gd.ui.dialogs.GDDialogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionListDialog
{

    final List<ServiceResolution.Target2> items;

    public ActionListDialog(List<? extends ServiceResolution.Target2> targets, com.solmetro.gd.DialogPresenter config)
    {
        // unmodifiableList wraps targets without copying, so later changes to the caller's list
        // still show through items.
        this.items = Collections.<ServiceResolution.Target2>unmodifiableList(targets);
        this.dialogConfig = config;
    }

    private final com.solmetro.gd.DialogPresenter dialogConfig;
    
    public void showDialog(ResultCallback<ServiceResolution.Target2> callback, Context context)
    {
        if (callback == null)
        {
            // A null callback becomes one that ignores results, so the listener never receives
            // null.
            callback = new ResultCallback<ServiceResolution.Target2>()
            {
                public void onResult(ServiceResolution.Target2 target, Exception exception)
                {
                }
            };
        }
        final ScheduledEventListener itemSelectedListener = new ScheduledEventListener(this, callback);
        // Registered before the dialog appears, so the receiver is already in place for any
        // broadcast the dialog sends.
        BroadcastDispatcher.getInstance().registerReceiver(itemSelectedListener, new IntentFilter("listItemSelectedAction"));
        List<String> list = new ArrayList<String>(this.items.size());
        // Labels follow the order of items: a provider address for a ServiceTarget and a package
        // name for an ActivityTarget, as ServiceResolver sets them.
        for (ServiceResolution.Target2 target : this.items)
            list.add(target.label);
        List<String> bundleList = TargetUtils.toDisplayNames(list, context);
        GDDialogActivity.showListDialog(bundleList, context);
    }
}
