package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog set up from a ProgressDialogConfig; updateProgress sets the percentage of a
 * determinate dialog.
 */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context, ProgressDialogConfig config) {
        super(context);
        if (config.titleRes != 0) {
            setTitle(config.titleRes);
        }
        if (config.messageRes != 0) {
            setMessage(context.getString(config.messageRes));
        }
        setCancelable(config.cancelable);
        setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        setIndeterminate(config.indeterminate);
        setProgressStyle(config.indeterminate || !config.showProgress ? STYLE_SPINNER : STYLE_HORIZONTAL);
        setMax(100);
    }

    public ProgressDialog2(Context context, ProgressDialogBuilder builder) {
        this(context, builder.config);
    }

    public void updateProgress(int percent) {
        setProgress(percent);
    }
}
