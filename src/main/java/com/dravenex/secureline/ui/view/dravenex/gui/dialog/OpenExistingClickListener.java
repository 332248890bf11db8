package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.view.View;

/**
 * Click listener that opens the existing file of a {@link FileExistsAlertDialogFragment}
 * and closes the dialog.
 */
class OpenExistingClickListener implements View.OnClickListener {
    final FileExistsAlertDialogFragment fragment;

    OpenExistingClickListener( FileExistsAlertDialogFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onOpenExisting(fragment.options);
        fragment.dismiss();
    }

}
