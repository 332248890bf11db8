/*
 * Login screen acting as the view half of LoginContract. It binds its widgets and hands each user
 * action to a LoginDefaultPresenter together with the current field values. It carries out
 * whatever the presenter asks for: toasts, the progress dialog, visibility flags and navigation to
 * other screens. The presenter is created and started in onCreate, told about onResume, and
 * stopped in onDestroy. Username and domain edits reach it through debounced watchers that the
 * presenter itself switches on or off via setTextWatchers.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.error.codes.ServerErrorCode;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureAutoCompleteTextView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedTextWatcher;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BiometricDialogV23;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

public class LoginActivity extends ScreenActivity implements LoginContract.LoginView,
                                                             BiometricDialogV23.BiometricDialogCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * At most one dialog is held here. showProgress dismisses the old one first and
     * dismissProgress nulls the field, so a non-null value means a dialog was created and not yet
     * dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * Tracks which transformation the password field uses. It starts as hidden and flips on each
     * toggle.
     */
    private boolean passwordVisible = false;

    /**
     * This code is sent with the permission request and matched again in
     * onRequestPermissionsResult; results with other request codes go to the superclass.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 9000;

    private LoginContract.LoginPresenter presenter;

    /* views */
    private SecureAutoCompleteTextView emailField;
    private SecureEditText passwordField;
    private SecureEditText domainField;

    private ImageView passwordToggle;
    private SecureTextView forgotPasswordLink;
    private ToggleButtonRelativeLayout rememberMeSwitch;
    private SecureTextView versionView;
    private Button signInButton;
    private Button reportProblemButton;
    private View biometricButton;

    /**
     * The presenter is called only when onTextDelayed fires (delay argument 1000), not on every
     * keystroke. The watcher is attached only while setTextWatchers(true) is in effect, so
     * setUsername calls made while it is detached are not reported back to the presenter.
     */
    private DebouncedTextWatcher usernameWatcher = new DebouncedTextWatcher(1000) {
        @Override
        public void onTextDelayed(String text) {
            presenter.onUsernameChanged(text);
        }
    };

    /**
     * Applies the same debounce to the domain field, feeding presenter.onDomainChanged.
     */
    private DebouncedTextWatcher domainWatcher = new DebouncedTextWatcher(1000) {
        @Override
        public void onTextDelayed(String text) {
            presenter.onDomainChanged(text);
        }
    };

    /**
     * Nulling the field after dismissing lets showProgress and onDestroy call this repeatedly
     * without acting on a stale dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void bindViews() {
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        domainField = findViewById(R.id.domain);
        passwordToggle = findViewById(R.id.hideShowPassword);
        forgotPasswordLink = findViewById(R.id.forgotPasswordLink);
        rememberMeSwitch = findViewById(R.id.remember_me_switch);
        versionView = findViewById(R.id.appVersionTextView);
        signInButton =  findViewById(R.id.sign_in_button);
        reportProblemButton = findViewById(R.id.reportProblemButton);
        biometricButton = findViewById(R.id.biometricBtn);
    }

    private void configureAutofill() {
        // The autofill exclusion uses an API added in Android O, hence the version check; older
        // devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            emailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // ORs in the underline flag so the link's existing paint flags are kept.
        forgotPasswordLink.setPaintFlags(forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void togglePasswordVisibility() {
        // The selection is saved because swapping the transformation method can move the cursor.
        // It is restored at the end so the caret stays where the user left it.
        int start = passwordField.getSelectionStart();
        int end = passwordField.getSelectionEnd();

        if (!passwordVisible) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.password_show));
            passwordVisible = true;
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.password_hide));
            passwordVisible = false;
        }

        passwordField.setSelection(start, end);
    }

    private void setupEditorAction() {
        domainField.setOnEditorActionListener((v, actionId, event) -> {
            // This submits with the same arguments as the sign-in button. A key-down event
            // delivered to this listener counts as well, so a hardware Enter press also signs in.
            // Returning true marks the action as handled.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                presenter.onSignIn(getUsername(), getPassword(), getDomain(), isRememberMeOn());
                return true;
            }
            return false;
        });
    }

    private void setClickListeners() {
        signInButton.setOnClickListener(this);
        biometricButton.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        rememberMeSwitch.setOnClickListener(this);
        reportProblemButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
    }

    /**
     * Replaces any dialog already showing, then shows one that ignores outside touches and Back.
     * Only setLoading(false), onDestroy or another showProgress removes it.
     */
    private void showProgress() {
        dismissProgress();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_dialog_login));
        progressDialog.show();
    }

    @Override
    public void showBiometricPrompt(@NonNull String username) {
        CommonUtils.showDialogSafely(this, BiometricDialogV23.TAG, BiometricDialogV23.newInstance(1, username));
    }

    @Override
    public void showAppVersion(@NonNull String version) {
        versionView.setText(getString(R.string.dashboardAppVersion, version));
    }

    @Override
    public @NonNull String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public @NonNull String getDomain() {
        return domainField.getText().toString();
    }

    @Override
    public void openBiometricScreen(@NonNull String username, @NonNull String password) {
        startActivity(ScreenIntents.biometricIntent(this, username, password));
    }

    @Override
    public void showInputError(int type) {
        // -1 marks an unrecognised type, and in that case no toast is shown.
        int messageRes = -1;
        switch (type) {
            case LoginDefaultPresenter.INPUT_USERNAME_EMPTY:
                messageRes = R.string.username_null;
                break;

            case LoginDefaultPresenter.INPUT_USERNAME_INVALID:
                messageRes = R.string.userNameInvalid;
                break;

            case LoginDefaultPresenter.INPUT_PASSWORD_EMPTY:
                messageRes = R.string.password_null;
                break;

            case LoginDefaultPresenter.INPUT_DOMAIN_EMPTY:
                messageRes = R.string.domain_null;
                break;

            case LoginDefaultPresenter.INPUT_DOMAIN_INVALID:
                messageRes = R.string.domainInvalid;
                break;
        }

        if (messageRes != -1) {
            Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showBiometricError(int errorType) {
        int errorRes = -1;
        switch (errorType) {
            case LoginDefaultPresenter.BIOMETRIC_DEVICE_UNSUPPORTED:
                errorRes = R.string.biometricErrorNoDeviceSupport;
                break;

            case LoginDefaultPresenter.BIOMETRIC_NOT_ENROLLED:
                errorRes = R.string.biometricErrorNoEnrolled;
                break;

            case LoginDefaultPresenter.BIOMETRIC_ENROLLMENT_REQUIRED:
                errorRes = R.string.biometricErrorNoEnrolledFinger;
                break;

            // These three account-state codes share the not-signed-in message. Unlisted codes
            // leave errorRes at -1 and show nothing.
            case LoginDefaultPresenter.BIOMETRIC_ACCOUNT_MISSING:
            case LoginDefaultPresenter.BIOMETRIC_DISABLED:
            case LoginDefaultPresenter.BIOMETRIC_PASSWORD_MISSING:
                errorRes = R.string.biometricErrorIsNotSignedIn;
                break;
        }
        if (errorRes != -1) {
            Toast.makeText(this, errorRes, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showErrorType(@Nullable ServerErrorCode errorType) {
        // A null code is mapped to SYS_UNKNOWN, so it shows that code's localized message rather
        // than the generic fallback in showError.
        if (errorType == null) {
            errorType = ServerErrorCode.SYS_UNKNOWN;
        }
        showError(errorType.getLocalizedMessage());
    }

    @Override
    public void setBiometricActivated(boolean activated) {
        biometricButton.setActivated(activated);
    }

    @Override
    public void openDashboard() {
        startActivity(ScreenIntents.dashboardIntent(this));
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void openReportProblemScreen(@NonNull String username, @NonNull String domain) {
        startActivity(ScreenIntents.reportProblemIntent(this, username, domain));
    }

    @Override
    public void showNoNetwork() {
        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideKeyboard() {
        // Nothing happens when no view has focus, since there is then no window token to hide the
        // keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void showError(@Nullable String message) {
        // A null message falls back to the generic server-error string.
        Toast.makeText(this, message == null ? getString(R.string.unknownServerErrorErrMsg) : message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void setBiometricVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so hiding it doesn't
        // shift neighbouring views.
        biometricButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setReportVisible(boolean visible) {
        reportProblemButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setTextWatchers(boolean enabled) {
        // onDestroy also comes through here with false so that both watchers are detached.
        if (enabled) {
            emailField.addTextChangedListener(usernameWatcher);
            domainField.addTextChangedListener(domainWatcher);
        } else {
            emailField.removeTextChangedListener(usernameWatcher);
            domainField.removeTextChangedListener(domainWatcher);
        }
    }

    @Override
    public void requestPermissions() {
        PermissionHelper.requestAllCallPermissions(this, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void setRememberMe(boolean rememberMe) {
        rememberMeSwitch.setTurnedOn(rememberMe);
    }

    @Override
    public boolean isValid() {
        // Returns false once the activity is finishing, for example after closeScreen.
        return !isFinishing();
    }

    @Override
    public boolean isRememberMeOn() {
        return rememberMeSwitch.isTurnedOn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                presenter.onSignIn(getUsername(), getPassword(), getDomain(), isRememberMeOn());
                break;

            case R.id.biometricBtn:
                presenter.onBiometricLogin(getUsername(), getDomain());
                break;

            case R.id.forgotPasswordLink:
                presenter.onForgotPassword(getUsername(), getDomain());
                break;

            // The click is forwarded to the switch's own handler. The presenter only learns the
            // value when isRememberMeOn is read at sign-in.
            case R.id.remember_me_switch:
                rememberMeSwitch.onClick(v);
                break;

            case R.id.reportProblemButton:
                presenter.onReportProblem(getUsername(), getDomain());
                break;

            case R.id.hideShowPassword:
                togglePasswordVisibility();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, because the findViewById lookups there
        // depend on it.
        setContentView(R.layout.ct_login);

        bindViews();
        configureAutofill();

        // instantiate presenter
        presenter = new LoginDefaultPresenter(this);
        // start() runs after the views are bound and autofill is configured, but before the click
        // and editor listeners are attached.
        presenter.start();

        setClickListeners();
        setupEditorAction();
    }

    @Override
    protected void onDestroy() {
        // Detaching the watchers stops further text changes from reaching them. Dismissing a
        // showing dialog here keeps its window from outliving the activity.
        setTextWatchers(false);
        dismissProgress();

        // presenter is null only if onCreate did not get as far as creating it.
        if (presenter != null) {
            presenter.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                boolean allPermissionsGranted = true;
                // Both arrays are indexed together, and a result that is neither granted nor
                // denied is ignored. If both arrays are empty, allPermissionsGranted stays true
                // and no message is shown.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(TAG, "Permission Granted: " + permissions[i]);

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                        allPermissionsGranted = false;
                    }
                }

                // Any single denial shows both denial messages, the first through showToast and
                // the second as a Toast.
                if (!allPermissionsGranted) {
                    showToast(R.string.voiceLibraryPermissionsDeniedOnLoginToast);
                    Toast.makeText(this, R.string.phonePermissionsDeniedToast, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // presenter is assigned in onCreate, which precedes onResume.
        presenter.onResume();
    }

    @Override
    public void openForgotPasswordScreen(@NonNull String username, @NonNull String domain) {
        startActivity(ScreenIntents.forgotPasswordIntent(this, username, domain));
        // The forgot-password screen enters with screen_vertical_appear; 0 means this screen gets
        // no exit animation.
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    @Override
    public @NonNull String getUsername() {
        return emailField.getText().toString();
    }

    @Override
    public void setDomain(@NonNull String domain) {
        domainField.setText(domain);
    }

    @Override
    public void setUsername(@NonNull String username) {
        emailField.setText(username);
    }

    /**
     * Callbacks from BiometricDialogV23: cancelling only shows a toast, while success hands
     * control back to the presenter through onBiometricRetry.
     */
    @Override
    public void onCancel() {
        Toast.makeText(this, R.string.biometricErrorCanceled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        presenter.onBiometricRetry();
    }

    @Override
    public void onResponse(String action, Object object, Object tag) throws Exception { }
}
