// Stands in for the container SDK's internal container dialogs (shown as platform alert dialogs).
package com.solmetro.gd.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class GDDialogActivity {

    /** The chosen row goes out as the in-process broadcast "listItemSelectedAction" with extra "index". */
    public static void showListDialog(List<String> items, Context context) {
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), (dialog, which) -> LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("listItemSelectedAction").putExtra("index", which)))
                .show();
    }

    public static void showMessageDialog(String message, Context context) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
