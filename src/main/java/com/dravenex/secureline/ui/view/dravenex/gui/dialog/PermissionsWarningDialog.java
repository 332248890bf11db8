/*
 * Warns that a permission is missing and offers to open the app's system settings page.
 * newInstance turns the string resource into text and stores it under the same message key the
 * notification warning uses. onAttach reads it back, onCreateView fills the shared warning layout,
 * and the first button starts the app settings intent.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.sl2_bb.R;

public class PermissionsWarningDialog extends BaseWarningDialogFragment {

    public static final String TAG = PermissionsWarningDialog.class.getSimpleName();

    private String message;

    /**
     * messageRes is resolved immediately with the given context, so the arguments hold plain text
     * rather than a resource id.
     */
    public static PermissionsWarningDialog newInstance(Context context, @StringRes int messageRes) {
        PermissionsWarningDialog permissionInstance = new PermissionsWarningDialog();
        Bundle args = new Bundle();
        args.putString("MESSAGE_DIALOG_EXTRA", context.getString(messageRes));
        permissionInstance.setArguments(args);
        return permissionInstance;
    }

    @Override
    protected void onFirstButton() {
        startActivity(ScreenIntents.appSettingsIntent(getHostContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("MESSAGE_DIALOG_EXTRA")) {
                message = args.getString("MESSAGE_DIALOG_EXTRA");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.warning_dialog_layout, null);

        setupView(view);
        setMessage(message);

        setFirstButton(R.string.goToAppSettings);
        // The second button is labelled cancel; this class defines no handler for it.
        setSecondButton(R.string.cancel);

        return view;
    }
}
