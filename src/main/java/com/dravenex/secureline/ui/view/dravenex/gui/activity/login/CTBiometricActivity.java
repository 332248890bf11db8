/*
 * Offers to turn on biometric sign-in after login. The screen reads a value and a name from its
 * launching intent, and the Turn On button opens a biometric dialog. This activity implements that
 * dialog's callback interface, and its onSuccess and onCancel below handle the outcome. On success
 * the value is encrypted with KeystoreCipher and stored against the name through AccountHelper.
 * Skip, back and success all lead to the dashboard, and this screen then closes with a vertical
 * animation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.events.UiEventListener;
import device.identity.KeystoreCipher;

import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BiometricDialogV23;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

public class CTBiometricActivity extends BaseAnimatedActivity
        implements UiEventListener, BiometricDialogV23.BiometricDialogCallback {

    /**
     * Intent keys the caller must set; readExtras throws if either string is missing, so the
     * screen cannot be created without both.
     */
    public static final String VALUE_EXTRA = "VALUE_EXTRA";
    public static final String NAME_EXTRA = "NAME_EXTRA";

    private static final String TAG = CTBiometricActivity.class.getSimpleName();

    private Button skipButton;
    private Button turnOnButton;

    /**
     * Filled by readExtras during onCreate. The NonNull marks hold only because a missing extra
     * aborts creation before any click can reach onSuccess.
     */
    @NonNull private String valueExtra;
    @NonNull private String nameExtra;

    private void bindViews() {
        skipButton = findViewById(R.id.skipBtn);
        turnOnButton = findViewById(R.id.turnOnBtn);
    }

    private void bindClickListeners() {
        skipButton.setOnClickListener(this::onSkipClick);
        turnOnButton.setOnClickListener(this::showBiometricDialog);
    }

    private void readExtras() {
        String paramValueExtra = getIntent().getStringExtra(VALUE_EXTRA);

        if (paramValueExtra == null) {
            throw new RuntimeException("Bio: value extra is not provided or null");
        }

        String paramNameExtra = getIntent().getStringExtra(NAME_EXTRA);

        if (paramNameExtra == null) {
            throw new RuntimeException("Bio: name extra is not provided or null");
        }

        valueExtra = paramValueExtra;
        nameExtra = paramNameExtra;
    }

    private void showBiometricDialog(View v) {
        CommonUtils.showDialogSafely(this, BiometricDialogV23.TAG, BiometricDialogV23.newInstance(0, null));
    }

    private void openNextScreen() {
        startActivity(ScreenIntents.dashboardIntent(this));
        // Finishing removes this screen, so leaving the dashboard does not land back here.
        finishWithAnimation(R.anim.screen_vertical_appear, R.anim.screen_vertical_disappear);
    }

    private void onSkipClick(View v) {
        openNextScreen();
    }

    @Override
    public void onBackPressed() {
        // Back acts like Skip: it goes forward to the dashboard instead of returning to the
        // previous screen.
        openNextScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric);
        // Must run before any click can happen, because onSuccess reads both
        // fields.
        readExtras();
        bindViews();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onResponse(String eventName, Object eventArg, Object externalEventArg) throws Exception {}

    @Override
    public void handleUIEvent(String eventName, Object eventData) {

    }

    /**
     * Cancelling does nothing, which leaves the user on this screen to try again or skip.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess() {
        // A null result means no encrypted value was produced; then nothing is stored, and the
        // user still goes on to the dashboard without biometric sign-in.
        String encryptedPassword = (new KeystoreCipher()).encrypt(valueExtra);

        if (encryptedPassword != null) {
            AccountHelper.updatePassword(this, nameExtra, encryptedPassword);
        }

        openNextScreen();
    }
}
