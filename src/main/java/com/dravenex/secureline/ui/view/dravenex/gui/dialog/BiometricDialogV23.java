/*
 * A bottom sheet that runs biometric authentication through BiometricAuthHelper and reports the
 * result to its host through BiometricDialogCallback. newInstance stores the purpose and username
 * in the arguments, and onAttach reads them back and requires the host context to implement the
 * callback. onCreateView inflates and locks the sheet. onResume picks a title and subtitle from
 * the purpose, shows the fingerprint prompt unless the helper reports the UI as hidden, and starts
 * a new helper, which onPause cancels. Success, cancellation and errors notify the host and
 * dismiss the sheet, while failed attempts and help messages only update the instructions text.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.log.Logger;
import app.auth.biometric.BiometricAuthHelper;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A bottom sheet dialog which uses the biometric APIs to authenticate the user.
 */
public class BiometricDialogV23 extends BottomSheetDialogFragment implements BiometricAuthHelper.BiometricCallback {
    public static final String TAG = BiometricDialogV23.class.getSimpleName();

    /**
     * Values allowed by PurposeType; they are stored as a plain int in the arguments, and onResume
     * leaves title and subtitle empty for any other value.
     */
    public static final int PURPOSE_VERIFY = 0;
    public static final int PURPOSE_SIGN_IN = 1;

    /**
     * Bundle keys written by newInstance and read back in onAttach.
     */
    private static final String PURPOSE_EXTRA_KEY = "PURPOSE_EXTRA";
    private static final String USERNAME_EXTRA_KEY = "USERNAME_EXTRA";

    // Notified when the authentication succeeds or is cancelled.
    public interface BiometricDialogCallback {
        void onCancel();

        void onSuccess();
    }

    /**
     * Represents the ultimate purpose of the fingerprint.
     */
    @IntDef({
            PURPOSE_VERIFY,
            PURPOSE_SIGN_IN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurposeType {
    }

    private SecureTextView titleView;
    private SecureTextView identityView;
    private SecureTextView secondaryTextView;
    private ImageView iconView;
    private SecureTextView instructionsView;
    private View cancelButton;
    private View containerView;
    /**
     * Assigned in onAttach from the host context; attach throws if the host does not implement the
     * interface, so it is set before any view or authentication callback runs.
     */
    private BiometricDialogCallback callback;
    /**
     * Read once in onCreateView; when true the container is GONE and neither the prompt nor error
     * messages are drawn, though authentication still runs.
     */
    private boolean isUiHidden;
    @Nullable
    private String userName;
    @PurposeType
    private int purpose;

    /**
     * A new helper is built on every onResume and cancelled on every onPause, so each return to
     * the foreground starts a fresh authentication.
     */
    private BiometricAuthHelper biometricHelper;

    /**
     * Must run before setupCancelButton and the show methods, which all use these fields; the ids
     * come from two different R classes.
     */
    private void bindViews(@NonNull View view) {
        containerView = view.findViewById(R.id.container);
        titleView = view.findViewById(R.id.title);
        identityView = view.findViewById(com.dravenex.sl2_bb.R.id.identity);
        secondaryTextView = view.findViewById(com.dravenex.sl2_bb.R.id.secondaryText);
        iconView = view.findViewById(R.id.icon);
        instructionsView = view.findViewById(com.dravenex.sl2_bb.R.id.instructions);
        cancelButton = view.findViewById(com.dravenex.sl2_bb.R.id.cancel);
    }

    /**
     * Factory method to get a new instance of this dialog.
     *
     * @param purpose   The info that should be shown in the dialog to denote the ultimate
     *                  purpose of the fingerprint.
     * @param username  The username to be displayed. This value is used only when purpose is {@link
     *                  #PURPOSE_SIGN_IN}
     * @return a new instance of this dialog
     */
    public static BiometricDialogV23 newInstance(@PurposeType int purpose, @Nullable String username) {
        // The username is stored even for PURPOSE_VERIFY; onResume reads it only for
        // PURPOSE_SIGN_IN.
        BiometricDialogV23 biometricDialog = new BiometricDialogV23();
        Bundle args = new Bundle();
        args.putInt(PURPOSE_EXTRA_KEY, purpose);
        args.putString(USERNAME_EXTRA_KEY, username);
        biometricDialog.setArguments(args);
        return biometricDialog;
    }

    /**
     * Shows an error message with the error icon.
     *
     * @param message message
     */
    private void showError(String message) {
        // Tints icon and text red; only showFingerprintPrompt sets the blue and grey colours back,
        // so an error stays visible until the next onResume.
        iconView.setImageResource(com.dravenex.sl2_bb.R.drawable.ic_error_outline_white_64dp);
        iconView.setColorFilter(ContextCompat.getColor(CTAppExtension.getAppContext(), com.dravenex.sl2_bb.R.color.holo_red_light), PorterDuff.Mode.SRC_IN);
        instructionsView.setText(message);
        instructionsView.setTextColor(ContextCompat.getColor(CTAppExtension.getAppContext(), com.dravenex.sl2_bb.R.color.holo_red_light));
    }

    /**
     * Show fingerprint prompt
     *
     * @param title - Title string to be shown
     * @param subtitle - Subtitle string to be shown
     */
    private void showFingerprintPrompt(String title, String subtitle) {
        titleView.setText(title);
        secondaryTextView.setText(subtitle);
        iconView.setImageResource(com.dravenex.sl2_bb.R.drawable.ic_fingerprint_white_64dp);
        iconView.setColorFilter(ContextCompat.getColor(CTAppExtension.getAppContext(), com.dravenex.sl2_bb.R.color.mainBlueColor), PorterDuff.Mode.SRC_IN);
        instructionsView.setText(com.dravenex.sl2_bb.R.string.fingerprintInstructionsTouchSensor);
        instructionsView.setTextColor(ContextCompat.getColor(CTAppExtension.getAppContext(), com.dravenex.sl2_bb.R.color.soft_grey));
    }

    private void setupCancelButton() {
        // The host is told of the cancel before the sheet is dismissed, so it can react while the
        // fragment is still attached.
        cancelButton.setOnClickListener(view -> {
            callback.onCancel();
            dismiss();
        });
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        // This callback and the other "not supported / not available / internal error /
        // permission" callbacks only log: the host is not notified and the sheet stays open.
        Logger.debug(TAG, "onBiometricAuthenticationNotSupported");
    }

    @Override
    public void onAuthenticationFailed() {
        Logger.debug(TAG, "onAuthenticationFailed");
        // A failed attempt only shows a message; the sheet stays open so the user can try again.
        if (!isUiHidden) {
            showError(getString(com.dravenex.sl2_bb.R.string.fingerprintFailed));
        }
    }

    @Override
    public void onSdkVersionNotSupported() {
        Logger.debug(TAG, "onSdkVersionNotSupported");
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Logger.debug(TAG, "onBiometricAuthenticationNotAvailable");
    }

    @Override
    public void onBiometricAuthenticationInternalError(String message) {
        Logger.debug(TAG, "onBiometricAuthenticationInternalError=" + message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked at attach time so a host without the callback fails at once, not later when
        // authentication finishes.
        if (context instanceof BiometricDialogCallback) {
            this.callback = (BiometricDialogCallback) context;
        } else {
            throw new ClassCastException("Activity must implement BiometricDialogCallback");
        }

        Bundle args = getArguments();
        if (args != null) {
            // A missing purpose value falls back to PURPOSE_VERIFY; a missing arguments bundle as
            // a whole is rejected.
            purpose = args.getInt(PURPOSE_EXTRA_KEY, PURPOSE_VERIFY);
            userName = args.getString(USERNAME_EXTRA_KEY);
        } else {
            throw new RuntimeException("Arguments must be provided");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the theme to apply.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, com.dravenex.sl2_bb.R.style.SL2BottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dravenex.sl2_bb.R.layout.dialog_biometric_bottom_sheet, container, false);
        bindViews(view);

        setupCancelButton();

        isUiHidden = BiometricAuthHelper.isUiHidden();
        if (isUiHidden) {
            containerView.setVisibility(View.GONE);
        }
        // Together with the next two steps, outside touches, programmatic cancel and the back key
        // are all blocked, so only the cancel button or an authentication result closes the sheet.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Consume all key events so the dialog is not dismissed with the back key
        getDialog().setOnKeyListener((dialog, keyCode, event) -> true);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening while the sheet is not in the foreground; onResume builds a new helper
        // and restarts.
        biometricHelper.cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: PURPOSE_SIGN_IN with a null username gives title signIn and subtitle "", while
        // PURPOSE_VERIFY gives the app name and verifyYourIdentity.
        String title = "";
        String subtitle = "";

        switch (purpose) {
            case PURPOSE_SIGN_IN:
                title = getString(com.dravenex.sl2_bb.R.string.signIn);
                subtitle = userName != null ? userName : "";
                break;
            case PURPOSE_VERIFY:
                title = getString(com.dravenex.sl2_bb.R.string.app_name);
                subtitle = getString(com.dravenex.sl2_bb.R.string.verifyYourIdentity);
                break;
        }

        // The same title and subtitle also go to the helper builder below, so a hidden UI still
        // passes them to the system prompt.
        if (!isUiHidden) {
            showFingerprintPrompt(title, subtitle);
        }

        // Start biometric authentication
        biometricHelper = new BiometricAuthHelper.Builder(getContext()).
                setTitle(title).
                setSubtitle(subtitle).
                setNegativeButtonText(getString(com.dravenex.sl2_bb.R.string.cancel)).
                build();
        // This fragment is the BiometricCallback, so every outcome arrives at the overrides in
        // this class.
        biometricHelper.authenticate(this);
    }

    @Override
    public void onAuthenticationCancelled() {
        Logger.debug(TAG, "onAuthenticationCancelled");
        // Cancellation and errors are handled alike: the host sees onCancel.
        // dismissAllowingStateLoss is used because these callbacks can arrive after the fragment's
        // state has been saved.
        callback.onCancel();
        dismissAllowingStateLoss();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Logger.debug(TAG, "onAuthenticationError=" + errString);
        callback.onCancel();
        dismissAllowingStateLoss();
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Logger.debug(TAG, "onBiometricAuthenticationPermissionNotGranted");
    }

    @Override
    public void onAuthenticationSuccessful() {
        Logger.debug(TAG, "onAuthenticationSuccessful");
        // Success is the only path that reports onSuccess to the host.
        callback.onSuccess();
        dismissAllowingStateLoss();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Logger.debug(TAG, "onAuthenticationHelp=" + helpString);
        if (!isUiHidden) {
            // Help text is shown with the same red error styling as a failed attempt.
            showError(helpString.toString());
        }
    }
}
