/*
 * Gathers the login screen's data and platform calls in one BaseExecutor subclass. Each method
 * forwards to a helper, cache or service using getContext(). They cover config and biometric
 * checks, permission checks, stored accounts, policy values, the login service, presence updates
 * and shortcut publishing. The class keeps no fields of its own.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.ChangePresenceStatusRequest;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.messaging.tasks.TaskDispatcher;
import app.task.base.BaseExecutor;
import app.auth.biometric.BiometricAuthHelper;
import app.auth.policy.SecurePolicyStateFactory;
import app.common.util.AppPreferences;
import app.settings.cache.ConfigCache;
import device.identity.DeviceUtils;
import device.identity.KeystoreCipher;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.executive.service.LoginServiceE;
import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.account.SecureLineAccountBean;
import com.dravenex.secureline.ui.controller.manager.ShortcutHelper;
import com.dravenex.sl2_bb.MainAppManager;

public class LoginModel extends BaseExecutor {

    public boolean isBiometricAllowedByConfig() {
        // Whether biometrics are allowed is read from the cached config, queried with getUptime().
        return ConfigCache.getInstance().isAllowBiometricAuth(getUptime());
    }

    public int getBiometricStatus() {
       return BiometricAuthHelper.getBiometricStatus(getContext());
    }

    public boolean hasAllCallPermissions() {
        return PermissionHelper.hasAllCallPermissions(getContext());
    }

    public boolean isDeviceSecured() {
        return BiometricAuthHelper.isDeviceSecured(getContext());
    }

    public void setPresenceAvailable() {
        // Marks the member as Available with an empty status message, using getUptime() as the
        // member ID, and hands the request to TaskDispatcher.
        ChangePresenceStatusRequest statusRequest = new ChangePresenceStatusRequest();
        statusRequest.setMemberId(getUptime());
        statusRequest.setStatusMessage("");
        statusRequest.setStatus(PresenceStatus.Available);
        TaskDispatcher.getInstance().changePresenceStatus(getContext(), statusRequest);
    }

    public void clearSession() {
        // Delegates to MainAppManager.completeDeviceSetup with the current context.
        MainAppManager.completeDeviceSetup(getContext());
    }

    public void addAccount(@NonNull SecureLineAccountBean account) {
        AccountHelper.saveAccount(getContext(), account);
    }

    public void removeAccount(@NonNull String guid) {
        AccountHelper.clearCredentials(getContext(), guid);
    }

    public void login(@NonNull String username, @NonNull String password, @NonNull String domainName, boolean rememberMe) {
        // Because isRememberMeEnabled returns false, rememberPassword is false on every call
        // whatever the switch shows. The login itself runs in LoginServiceE.
        boolean rememberPassword = (isRememberMeEnabled() && rememberMe);
        LoginServiceE.startLogin(getContext(), username, password, domainName, rememberPassword);
    }

    @Nullable
    public String getPolicyHostname() {
        // loadPolicy is called each time rather than kept, and the hostname may be null.
        return SecurePolicyStateFactory.getInstance().loadPolicy().getHostname();
    }

    @Nullable
    public String getPolicyUsername() {
        return SecurePolicyStateFactory.getInstance().loadPolicy().getUsername();
    }

    public boolean isRememberMeEnabled() {
        // This constant false turns off password remembering in login.
        return false;
    }

    @Nullable
    public SecureLineAccountBean getCurrentAccount() {
        return AccountHelper.getLastAccount(getContext());
    }

    public boolean isServiceRunning() {
        return LoginServiceE.isRunning(getContext());
    }

    /**
     * Decrypt an encrypted String using encryption utils.
     * @param strEncrypted - String, encrypted.
     * @return String, decrypt.
     */
    @Nullable
    public String decrypt(@Nullable String strEncrypted) {
        // Null input returns null without creating a cipher; otherwise each call builds a new
        // KeystoreCipher to decrypt.
        if(strEncrypted != null) {
            KeystoreCipher cipher = new KeystoreCipher();
            return cipher.decrypt(strEncrypted);
        }
        return null;
    }

    public void clearLoginState() {
        // Resets the launched-first preference to false.
        AppPreferences.setLaunchedFirst(getContext(), false);
    }

    public void clearAccounts() {
        AccountHelper.removeAllAccounts(getContext());
    }

    @Nullable
    public SecureLineAccountBean getAccount(@NonNull String username) {
        return AccountHelper.findAccountBean(getContext(), username);
    }

    public void publishShortcuts() {
        // Shortcuts are published only on Android O and later; on older versions the call does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ShortcutHelper.publishShortcuts(getContext());
        }
    }

    public String getAppVersion() {
        return DeviceUtils.getAppVersion(getContext());
    }
}
