package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.sl2_bb.R;

/**
 * This class shows a warning that background usage is restricted
 */
public class BackgroundRestrictionsWarningDialog extends BaseWarningDialogFragment implements View.OnClickListener {

    public static final String TAG = BackgroundRestrictionsWarningDialog.class.getSimpleName();
    private String message;

    /**
     * Constructs a new warning dialog with the background restriction message
     * @param context The context used to read the message resources
     * @return The new instance of the dialog to be displayed by the host context
     */
    public static BackgroundRestrictionsWarningDialog newInstance(Context context) {
        // The message is formatted once, here, and kept in the arguments, so recreation reuses the
        // same text.
        final BackgroundRestrictionsWarningDialog dialog = new BackgroundRestrictionsWarningDialog();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, String.format(context.getResources().getString(R.string.backgroundRestrictedWarnMessage),
                context.getResources().getString(R.string.app_name)));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onFirstButton() {
        // The base onClick dismisses the dialog after the settings screen is started.
        startActivity(ScreenIntents.appSettingsIntent(getHostContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(MESSAGE_KEY)) {
            this.message = bundle.getString(MESSAGE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded; the layout inflated below is used instead.
        super.onCreateView(inflater, container, savedInstanceState);
        final View dialogView = inflater.inflate(R.layout.warning_dialog_layout, null);
        setupView(dialogView);
        setMessage(this.message);
        setFirstButton(R.string.goToAppSettings);
        // onSecondButton is not overridden, so Ignore only dismisses.
        setSecondButton(R.string.ignore);
        return dialogView;
    }
}
