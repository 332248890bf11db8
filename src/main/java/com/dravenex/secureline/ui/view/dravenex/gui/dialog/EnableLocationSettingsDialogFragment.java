/*
 * Shows a location-settings prompt built on BaseRemoveAlertDialog. The Settings button calls the
 * host's SettingsListener and dismisses, Cancel only dismisses, and the third button is hidden.
 * The RemoveType passes through the arguments as its ordinal and is restored into the inherited
 * removeType field. The listener comes from the attaching activity and is cleared in onCleanup.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class EnableLocationSettingsDialogFragment extends BaseRemoveAlertDialog {

    public static final String TAG = EnableLocationSettingsDialogFragment.class.getSimpleName();

    private static final String TARGET_DIALOG_EXTRA = "target_dialog_extra";

    SettingsListener settingsListener;

    public interface SettingsListener {
        void onEnableLocationClicked();
    }

    public static EnableLocationSettingsDialogFragment newInstance(RemoveType targetDialogType) {
        EnableLocationSettingsDialogFragment dialog = new EnableLocationSettingsDialogFragment();
        Bundle args = new Bundle();
        // The ordinal round trip depends on the same enum order when writing and reading; the
        // constant at index 2 comes back as values()[2].
        args.putInt(TARGET_DIALOG_EXTRA, targetDialogType.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        if(args.containsKey(TARGET_DIALOG_EXTRA)) {
            // Without the key, removeType keeps whatever value it already had.
            this.removeType = RemoveType.values()[args.getInt(TARGET_DIALOG_EXTRA)];
        }
    }

    @Override
    protected void onCleanup() {
        this.settingsListener = null;
    }

    @Override
    protected void setupButtons(SecureTextView settingsButton, SecureTextView cancelButton, SecureTextView thirdButton, SecureTextView fourthButton) {
        settingsButton.setText(R.string.settings);
        cancelButton.setText(R.string.cancel);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on attachListener having set settingsListener; after onCleanup sets it to
                // null, this call would fail.
                settingsListener.onEnableLocationClicked();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        thirdButton.setVisibility(View.GONE);
    }

    @Override
    protected void attachListener(Activity activity) {
        // Throws ClassCastException if the activity does not implement SettingsListener; nothing
        // in this class catches it.
        settingsListener = (SettingsListener) activity;
    }

}
