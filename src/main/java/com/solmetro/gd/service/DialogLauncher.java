/*
 * Shows a message dialog: show passes the text given at construction and the caller's Context to
 * GDDialogActivity.showMessageDialog.
 */
package com.solmetro.gd.service;

import android.content.Context;

import com.solmetro.gd.ui.dialogs.GDDialogActivity;

public class DialogLauncher
{

    public DialogLauncher(String message, com.solmetro.gd.DialogPresenter config)
    {
        this.message = message;
        this.dialogConfig = config;
    }

    final String message;
    final com.solmetro.gd.DialogPresenter dialogConfig;

    public void show(Context context)
    {
        GDDialogActivity.showMessageDialog(this.message, context);
    }

}
