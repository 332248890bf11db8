package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

/**
 * Shows an alert dialog described by an AlertDialogConfig; every button reports to the listener.
 */
public class AlertDialogHelper {

    private final Context context;
    private final AlertDialogConfig config;
    @Nullable
    private final DialogInterface.OnClickListener listener;

    public AlertDialogHelper(Context context, AlertDialogConfig config, @Nullable DialogInterface.OnClickListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setCancelable(config.isCancelable());
        if (config.getMessageRes() != 0) {
            builder.setMessage(config.getMessageRes());
        } else {
            builder.setMessage(config.getMessage());
        }
        if (config.getPositiveRes() != null) {
            builder.setPositiveButton(config.getPositiveRes(), listener);
        }
        if (config.getNegativeRes() != null) {
            builder.setNegativeButton(config.getNegativeRes(), listener);
        }
        if (config.getNeutralRes() != null) {
            builder.setNeutralButton(config.getNeutralRes(), listener);
        }
        return builder.show();
    }
}
