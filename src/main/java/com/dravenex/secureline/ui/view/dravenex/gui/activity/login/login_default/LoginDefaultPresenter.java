/*
 * Drives a sign-in screen: it reads username, password and domain from the view, trims and
 * lowercases them, validates them and hands login to LoginModel, or first asks for permissions or
 * reports no network. Login results and logout notices arrive as session events under two names.
 * start registers for them and stop unregisters and drops the view, so results only reach the
 * presenter between those calls. The password being submitted is held in pendingPassword from
 * performLogin until handleLoginResult, which uses it to decide whether to store the account and
 * whether to open biometric set-up or the dashboard. onResume recomputes whether the biometric
 * button is active, and the username and domain change callbacks rerun it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.error.codes.ServerErrorCode;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.ApiResponse;

import com.dravenex.secureline.executive.service.ResultInfo;
import com.dravenex.secureline.ui.account.SecureLineAccountBean;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class for SignIN screen
 */

public class LoginDefaultPresenter implements LoginContract.LoginPresenter, UiEventListener {

    private static final String TAG = "f";

    /**
     * Codes returned by validateInputs and passed to view.showInputError; validateInputs tests in
     * the order these are numbered and returns only the first failure.
     */
    public static final int INPUT_OK = 0;
    public static final int INPUT_USERNAME_EMPTY = 1;
    public static final int INPUT_USERNAME_INVALID = 2;
    public static final int INPUT_PASSWORD_EMPTY = 3;
    public static final int INPUT_DOMAIN_EMPTY = 4;
    public static final int INPUT_DOMAIN_INVALID = 5;

    /**
     * Codes passed to view.showBiometricError by the biometric paths below.
     */
    public static final int BIOMETRIC_NONE = 0;
    public static final int BIOMETRIC_DEVICE_UNSUPPORTED = 1;
    public static final int BIOMETRIC_NOT_ENROLLED = 2;
    public static final int BIOMETRIC_ENROLLMENT_REQUIRED = 3;
    public static final int BIOMETRIC_ACCOUNT_MISSING = 4;
    public static final int BIOMETRIC_DISABLED = 5;
    public static final int BIOMETRIC_PASSWORD_MISSING = 6;

    private LoginContract.LoginView view;
    private LoginModel loginModel;

    /**
     * Set by performLogin just before loginModel.login and read then cleared by handleLoginResult;
     * handleLogoutEvent also clears it. When it is null at result time, an empty string is used
     * instead.
     */
    @Nullable
    private String pendingPassword;

    /**
     * Trims and lowercases, so " Example.COM " becomes "example.com" before validation or lookup.
     */
    @NonNull
    private String normalizeDomain(@NonNull String domain) {
        return domain.trim().toLowerCase();
    }

    /**
     * Only trims and keeps case, so "  Pa55 " becomes "Pa55".
     */
    @NonNull
    private String trimPassword(@NonNull String password) {
        return password.trim();
    }




    /**
     * Source-retention IntDef, so lint can check that int values match these constants; it leaves
     * no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            INPUT_OK,
            INPUT_USERNAME_EMPTY,
            INPUT_USERNAME_INVALID,
            INPUT_PASSWORD_EMPTY,
            INPUT_DOMAIN_EMPTY,
            INPUT_DOMAIN_INVALID
    })
    public @interface LoginError {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            BIOMETRIC_NONE,
            BIOMETRIC_DEVICE_UNSUPPORTED,
            BIOMETRIC_NOT_ENROLLED,
            BIOMETRIC_ENROLLMENT_REQUIRED,
            BIOMETRIC_ACCOUNT_MISSING,
            BIOMETRIC_DISABLED,
            BIOMETRIC_PASSWORD_MISSING
    })
    public @interface BiometricError {
    }


    /**
     * The presenter builds its own LoginModel; no event listeners are registered until start.
     */
    public LoginDefaultPresenter(@NonNull LoginContract.LoginView view) {
        this.view = view;
        loginModel = new LoginModel();
    }

    @Override
    public void start() {
        // With no usable view, start returns before registering listeners, so no login result will
        // reach this presenter.
        if (view == null || !view.isValid()) {
            return;
        }

        registerEventListeners(true);

        // A login already running when the screen starts shows the spinner; the later result event
        // turns it off.
        if (loginModel.isServiceRunning()) {
            view.setLoading(true);
        }

        view.showAppVersion(loginModel.getAppVersion());
        // The saved account prefills the fields first, so the policy values below override it when
        // they are non-empty.
        SecureLineAccountBean account = loginModel.getCurrentAccount();
        if (account != null) {
            view.setUsername(account.getEmail());
            view.setDomain(account.getDomain());
            // Remember-me is ticked whenever a current account exists, but text watchers are
            // attached only when isRememberMeEnabled is true.
            view.setRememberMe(true);
            if (loginModel.isRememberMeEnabled()) {
                view.setTextWatchers(true);
            }
        }
        String policyUsername = loginModel.getPolicyUsername();
        if (policyUsername != null && !policyUsername.isEmpty()) {
            view.setUsername(policyUsername);
        }
        String policyHostname = loginModel.getPolicyHostname();
        if (policyHostname != null && !policyHostname.isEmpty()) {
            view.setDomain(policyHostname);
        }
        // Permissions are requested on every start, after the fields are filled.
        view.requestPermissions();
    }


    @Override
    public void onSignIn(
            @NonNull String usernameInput,
            @NonNull String passwordInput,
            @NonNull String domainInput,
            boolean rememberMe) {

        if (view == null || !view.isValid()) return;

        // Normalizing before validation makes a username of only spaces count as empty and report
        // INPUT_USERNAME_EMPTY.
        String username = normalizeUsername(usernameInput);
        String password = trimPassword(passwordInput);
        String domain = normalizeDomain(domainInput);

        int errorId = validateInputs(username, password, domain, true);
        if (errorId != INPUT_OK) {
            view.showInputError(errorId);
            return;
        }

        view.hideKeyboard();
        performLogin(username, password, domain, rememberMe);
    }


    @Override
    public void onForgotPassword(@NonNull String usernameInput, @NonNull String domainInput) {
        if (view == null || !view.isValid()) {
            return;
        }

        String username = normalizeUsername(usernameInput);
        String domain = normalizeDomain(domainInput);

        // No validation here, so empty strings can reach the forgot-password screen.
        view.openForgotPasswordScreen(username, domain);
    }

    @Override
    public void onUsernameChanged(@NonNull String username) {
        // The argument is unused; onResume reads the current fields from the view and re-evaluates
        // the biometric button on each edit.
        onResume();
    }

    @Override
    public void onDomainChanged(@NonNull String domain) {
        onResume();
    }

    @Override
    public void onReportProblem(@NonNull String usernameInput, @NonNull String domainInput) {
        if (view == null || !view.isValid()) {
            return;
        }

        String username = normalizeUsername(usernameInput);
        String domain = normalizeDomain(domainInput);

        view.openReportProblemScreen(username, domain);
    }

    @Override
    public void onBiometricRetry() {
        if (view == null || !view.isValid()) {
            return;
        }

        // The fields come from the view rather than from parameters. The stored password must pass
        // through decrypt and still be non-empty. Every failure shows BIOMETRIC_DISABLED.
        String username = normalizeUsername(view.getUsername());
        String domain = normalizeDomain(view.getDomain());
        boolean rememberMe = view.isRememberMeOn();


        // The stored account is found by username alone; the domain is not part of the lookup and
        // only goes to performLogin.
        SecureLineAccountBean accountBean = loginModel.getAccount(username);

        if (accountBean == null) {
            Logger.debug(TAG, "Biometric auth -> Result -> Error. Account is not found");
            view.showBiometricError(BIOMETRIC_DISABLED);
            return;
        }

        if (accountBean.getPassword() == null || accountBean.getPassword().isEmpty()) {
            Logger.debug(TAG, "Biometric auth -> Result -> Error. password is NULL or empty");
            view.showBiometricError(BIOMETRIC_DISABLED);
            return;
        }

        String password = loginModel.decrypt(accountBean.getPassword());

        if (password == null || password.isEmpty()) {
            Logger.debug(TAG, "Biometric auth -> Result -> Error. decrypt password is NULL");
            view.showBiometricError(BIOMETRIC_DISABLED);
            return;
        }
        Logger.debug(TAG, "Biometric auth -> Result -> Success. Start login from bio auth");
        performLogin(username, password, domain, rememberMe);
    }

    @Override
    public void onBiometricLogin(@NonNull String usernameInput, @NonNull String domainInput) {
        if (view == null || !view.isValid()) {
            return;
        }

        // Checks run in a fixed order: network, device security, biometric status, fields,
        // account, biometric flag, stored password, permissions. The first failure shows its own
        // error and stops.
        boolean isConnected = loginModel.isConnected();
        if (!isConnected) {
            view.showNoNetwork();
            return;
        }

        boolean isDeviceSecured = loginModel.isDeviceSecured();
        if (!isDeviceSecured) {
            Logger.debug(TAG, "Biometric clicked -> Error -> device doesn't support biometric");
            view.showBiometricError(BIOMETRIC_DEVICE_UNSUPPORTED);
            return;
        }

        // Status 0 is the only value that passes. A status of 2 shows BIOMETRIC_NOT_ENROLLED, and
        // any other non-zero status, such as 1, shows BIOMETRIC_ENROLLMENT_REQUIRED.
        int status = loginModel.getBiometricStatus();
        if (status != 0) {
            Logger.debug(TAG, "Biometric clicked -> Error -> biometric is not enrolled." + "code=" + status);
            if (status == 2) {
                view.showBiometricError(BIOMETRIC_NOT_ENROLLED);
            } else {
                view.showBiometricError(BIOMETRIC_ENROLLMENT_REQUIRED);
            }
            return;
        }

        String username = normalizeUsername(usernameInput);
        String domain = normalizeDomain(domainInput);

        // An empty password with isPasswordRequired false skips the password check, so only
        // username and domain are validated.
        int errorId = validateInputs(username, "", domain, false);
        if (errorId != INPUT_OK) {
            Logger.debug(TAG, "Biometric icon clicked -> Error -> Not fields are filled out (username or domain)");
            view.showInputError(errorId);
            return;
        }

        // Remember-me is switched on before the account checks, so it stays on even when a later
        // check fails.
        view.setRememberMe(true);

        SecureLineAccountBean accountBean = loginModel.getAccount(username);

        if (accountBean == null) {
            Logger.debug(TAG, "Biometric clicked -> Error -> Account doesn't exists");
            view.showBiometricError(BIOMETRIC_ACCOUNT_MISSING);
            return;
        }

        if (!accountBean.isBiometricUsed()) {
            Logger.debug(TAG, "Biometric clicked -> Error -> Account exists, but BiometricUsed flag is FALSE");
            view.showBiometricError(BIOMETRIC_DISABLED);
            return;
        }

        if (accountBean.getPassword() == null || accountBean.getPassword().isEmpty()) {
            Logger.debug(TAG, "Biometric clicked -> Error -> Account exists, but password is not provided");
            view.showBiometricError(BIOMETRIC_PASSWORD_MISSING);
        } else {

            // When permissions are missing, the prompt is not shown and only the permission
            // request is made.
            boolean permissionAllowed = loginModel.hasAllCallPermissions();
            if (!permissionAllowed) {
                Logger.debug(TAG, "Biometric clicked -> Error -> Permissions are not allowed");
                view.requestPermissions();
            } else {
                Logger.debug(TAG, "Biometric clicked -> Success -> calling biometric prompt");
                view.showBiometricPrompt(username);
            }
        }
    }



    @Override
    public void onResume() {
        if (view == null || !view.isValid()) {
            return;
        }

        // When the remember-me feature is off, the button is hidden; every other exit below leaves
        // visibility alone and only sets activation.
        boolean rememberMeEnabled = loginModel.isRememberMeEnabled();
        if (!rememberMeEnabled) {
            Logger.debug(TAG, "Biometric button set up -> GONE -> this is not E version");
            view.setBiometricVisible(false);
            return;
        }

        boolean isSecured = loginModel.isDeviceSecured();
        if (!isSecured) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> device doesn't support biometric");
            view.setBiometricActivated(false);
            return;
        }

        // Same rule as onBiometricLogin: only status 0 lets the button become active.
        int status = loginModel.getBiometricStatus();
        if (status != 0) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> biometric is not enrolled." + "code=" + status);
            view.setBiometricActivated(false);
            return;
        }

        String username = normalizeUsername(view.getUsername());
        String domain = normalizeDomain(view.getDomain());

        if (username.isEmpty()) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> username input is empty");
            view.setBiometricActivated(false);
            return;
        }

        if (domain.isEmpty()) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> domain input is empty");
            view.setBiometricActivated(false);
            return;
        }

        // The domain must be non-empty, but like the username it is not part of the lookup, which
        // uses the username only.
        SecureLineAccountBean accountBean = loginModel.getAccount(username);

        if (accountBean == null) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> account is NULL");
            view.setBiometricActivated(false);
            return;
        }

        if (!accountBean.isBiometricUsed()) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> isBiometricUsed = FALSE");
            view.setBiometricActivated(false);
            return;
        }

        if (accountBean.getPassword() == null || accountBean.getPassword().isEmpty()) {
            Logger.debug(TAG, "Biometric button set up -> InActive -> password is not registered");
            view.setBiometricActivated(false);
            return;
        }

        Logger.debug(TAG, "Biometric button set up -> Active");
        view.setBiometricActivated(true);
    }

    @Override
    public void handleUIEvent(String eventName, Object object) {
        // Only the two registered event names are handled. Each is handed to
        // loginModel.postCallback rather than run on the caller's thread, and both handlers are
        // marked @UiThread.
        switch (eventName) {
            case "EVENT_LOGIN_SERVICE_RESULT":
                loginModel.postCallback(this::handleLoginResult, object);
                break;

            case "EVENT_INITIATE_LOGOUT":
                loginModel.postCallback(this::handleLogoutEvent, object);
                break;

            default:
                break;
        }
    }


    @Override
    public void stop() {
        // After stop, callbacks that were already posted find view null and return, though
        // handleLoginResult still clears pendingPassword first.
        registerEventListeners(false);
        view = null;
    }


    @UiThread
    private void handleLogoutEvent(
            @Nullable Object object) {

        // Cleared before the view check, so no password is kept even when the screen is gone.
        pendingPassword = null;

        if (view == null || !view.isValid()) return;

        view.setLoading(false);
        view.setReportVisible(true);

        ApiResponse ar = null;

        if (object instanceof ApiResponse) {
            ar = (ApiResponse) object;
        }

        // A payload that is not an ApiResponse ends here, after the spinner and report link are
        // reset.
        if (ar == null) return;

        // fromNameOrNull can give null; then clearSession is skipped and showErrorType receives
        // null.
        ServerErrorCode errorCode = ServerErrorCode.fromNameOrNull(ar.getErrorCode());
        if (errorCode != null && errorCode.isNotifyUser()) {
            loginModel.clearSession();
        }

        view.showErrorType(errorCode);
    }


    @UiThread
    private void handleLoginResult(@Nullable Object object) {
        // The password is captured and cleared before any early return, so it is not kept past
        // this result whatever happens next.
        String password = pendingPassword != null ? pendingPassword : "";
        pendingPassword = null;

        if (view == null || !view.isValid() || !(object instanceof ResultInfo)) {
            return;
        }

        ResultInfo result = (ResultInfo) object;
        view.setLoading(false);
        // Success hides the report link and continues in onLoginSuccess. On failure the reason
        // only selects a log line, and the view always shows result.message.
        if (result.success) {
            Logger.debug(TAG, "Login Completed");
            view.setReportVisible(false);
            onLoginSuccess(view, password);
        } else {
            view.setReportVisible(true);
            switch (result.reason) {
                case LOGIN_API_FAILED:
                    Logger.warn(TAG, "Login: Login Failed");
                    break;
                case REGISTER_DEVICE_FAILED:
                    Logger.warn(TAG, "Login: Device Registration Failed");
                    break;
                case FCM_TOKEN_NOT_EXISTS:
                    Logger.warn(TAG, "Login: Failed to get push token for FCM");
                    break;
                case UPDATE_FCM_TOKEN_FAILED:
                    Logger.warn(TAG, "Login: Failed to update push token on BO");
                    break;
                case CERTIFICATE_PINS_RECEIVING_FAILURE:
                    Logger.warn(TAG, "Login: Failed to receive pins");
                    break;
                default:
                    break;
            }
            view.showError(result.message);
        }
    }


    private void performLogin(
            @NonNull String username,
            @NonNull String password,
            @NonNull String domain,
            boolean rememberMe) {

        if (view == null || !view.isValid()) {
            return;
        }

        // Password login is stopped here too when hasAllCallPermissions is false, and permissions
        // are requested instead.
        boolean isSupported = loginModel.hasAllCallPermissions();
        if (!isSupported) {
            view.requestPermissions();
            return;
        }

        // Connectivity is checked only after permissions pass, so with both missing, only the
        // permission request appears.
        if (!loginModel.isConnected()) {
            view.showNoNetwork();
            return;
        }

        // pendingPassword is stored before login starts, so the result handler can read it when
        // the result event arrives.
        view.setLoading(true);
        pendingPassword = password;
        loginModel.login(username, password, domain, rememberMe);
    }

    /**
     * Returns the first failing check. For example, an empty username and an empty domain give
     * INPUT_USERNAME_EMPTY only.
     */
    private int validateInputs(
            @NonNull String username,
            @NonNull String password,
            @NonNull String domain,
            boolean isPasswordRequired) {
        if (username.isEmpty()) {
            return INPUT_USERNAME_EMPTY;
        }

        if (!TextFormatUtils.isValidUsername(username)) {
            return INPUT_USERNAME_INVALID;
        }

        if (isPasswordRequired && password.isEmpty()) {
            return INPUT_PASSWORD_EMPTY;
        }

        if (domain.isEmpty()) {
            return INPUT_DOMAIN_EMPTY;
        }

        if (!TextFormatUtils.isValidDomain(domain)) {
            return INPUT_DOMAIN_INVALID;
        }

        return INPUT_OK;
    }

    /**
     * The same array is used to add and to remove, and its names match the cases in handleUIEvent.
     */
    private void registerEventListeners(boolean register) {
        String[] events = new String[]{
                "EVENT_LOGIN_SERVICE_RESULT",
                "EVENT_INITIATE_LOGOUT",
        };
        if (register) {
            loginModel.getSessionManager().addListeners(events, this);
        } else {
            loginModel.getSessionManager().removeListeners(events, this);
        }
    }

    @NonNull
    private String normalizeUsername(@NonNull String username) {
        return username.trim().toLowerCase();
    }

    /**
     * Username, domain and remember-me are read again from the view, not taken from the login
     * call; the password comes from pendingPassword.
     */
    @UiThread
    private void onLoginSuccess(@NonNull LoginContract.LoginView view, @NonNull String password) {
        loginModel.setPresenceAvailable(); 

        loginModel.clearLoginState();

        String username = normalizeUsername(view.getUsername());
        String domain = normalizeDomain(view.getDomain());
        boolean rememberMe = view.isRememberMeOn();
        boolean runBioScreen = false;

        if (rememberMe) {
            // Holds the password just used to sign in; it is stored by addAccount below when
            // remember-me is on.
            SecureLineAccountBean secureLineAccountBean = new SecureLineAccountBean(username, password, domain);

            if (loginModel.isRememberMeEnabled()) {
                boolean isConfigAllowed = loginModel.isBiometricAllowedByConfig();
                boolean isDeviceSecured = loginModel.isDeviceSecured();
                int deviceState = loginModel.getBiometricStatus();
                // The lookup happens before addAccount, so the comparison below uses the account
                // stored before this login.
                SecureLineAccountBean accountBean = loginModel.getAccount(secureLineAccountBean.getEmail());
                Logger.debug(TAG, "Biometric after login: "
                        + "allowedByConfig=" + isConfigAllowed + "."
                        + "deviceSupportsBio=" + isDeviceSecured + "."
                        + "deviceEnrolledWithBio=" + deviceState + "."
                        + "accountByEmail=" + (accountBean != null ? "Exists" : "NULL"));
                // The set-up screen runs only when all three checks pass and the stored account
                // has no password, or one that differs after decrypt from the one just used.
                if (isConfigAllowed && isDeviceSecured && deviceState == 0) {

                    if (accountBean == null) {
                        Logger.debug(TAG, "Biometric after login: " + "account with username didn't exist." + " Run Biometric set up screen.");
                        runBioScreen = true;
                    } else {
                        if (accountBean.getPassword() == null ||
                                accountBean.getPassword().isEmpty()) {
                            Logger.debug(TAG, "Biometric after login: " + "password doesn't exists." + " Run Biometric set up screen.");
                            runBioScreen = true;
                        } else {

                            String decryptedPasswordByAccountData
                                    = loginModel.decrypt(accountBean.getPassword());

                            // Stored password "old" and new password "new" give runBioScreen true;
                            // equal passwords leave it false and lead to the dashboard. A null
                            // decrypt result also counts as different.
                            if (!secureLineAccountBean.getPassword()
                                    .equals(decryptedPasswordByAccountData)) {
                                Logger.debug(TAG, "Biometric after login: " + "password exists, but is not the same." + " Run Biometric set up screen.");
                                runBioScreen = true;
                            }
                        }
                    }
                } else {
                    // The old account is removed here and then re-added from the new bean by
                    // addAccount below, so the stored record is replaced.
                    loginModel.removeAccount(secureLineAccountBean.getEmail());
                }
            }

            loginModel.addAccount(secureLineAccountBean);
        } else {
            // With remember-me off, all stored accounts are cleared, not only this user's.
            loginModel.clearAccounts();
        }

        loginModel.publishShortcuts();

        // The biometric set-up screen receives the plain password; otherwise the dashboard opens.
        if (runBioScreen) {
            view.openBiometricScreen(username, password);
        } else {
            view.openDashboard();
        }

        // The login screen closes after either navigation.
        view.closeScreen();
    }


}
