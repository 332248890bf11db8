/*
 * Defines the two sides of the login screen's presenter/view split. LoginPresenter receives user
 * actions and lifecycle signals, each carrying the field values the view read at that moment.
 * LoginView exposes field access, visibility flags, messages and navigation for the presenter to
 * drive.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.error.codes.ServerErrorCode;
import app.task.base.Checkable;
import app.task.base.Startable;

public class LoginContract {

    /**
     * LoginActivity calls start on this in onCreate and stop in onDestroy, and forwards onResume
     * from its own lifecycle.
     */
    public interface LoginPresenter extends Startable {

        void onBiometricLogin(@NonNull String username, @NonNull String domainName);
        void onForgotPassword(@NonNull String username, @NonNull String domainName);
        void onReportProblem(@NonNull String username, @NonNull String domainName);

        void onResume();
        void onBiometricRetry();
        void onSignIn(@NonNull String username, @NonNull String password, @NonNull String domainName, boolean rememberMe);
        void onUsernameChanged(@NonNull String username);
        void onDomainChanged(@NonNull String domain);
    }

    /**
     * isValid comes from this parent type; LoginActivity implements it as "not finishing".
     */
    public interface LoginView extends Checkable {

        void closeScreen();
        void openDashboard();
        void openReportProblemScreen(@NonNull String username, @NonNull String domain);
        void openBiometricScreen(@NonNull String username, @NonNull String password);
        void openForgotPasswordScreen(@NonNull String username, @NonNull String domain);

        @NonNull String getUsername();
        void setUsername(@NonNull String username);

        @NonNull String getPassword();

        @NonNull String getDomain();
        void setDomain(@NonNull String domain);

        boolean isRememberMeOn();
        void setRememberMe(boolean rememberMe);

        void setReportVisible(boolean visible);
        void setBiometricVisible(boolean visible);
        void setBiometricActivated(boolean activated);


        /**
         * Toggles the debounced username and domain watchers that feed onUsernameChanged and
         * onDomainChanged.
         */
        void setTextWatchers(boolean enabled);
        void requestPermissions();

        void showAppVersion(@NonNull String version);

        void setLoading(boolean enabled);
        void showNoNetwork();
        void showBiometricPrompt(@NonNull String username);
        /**
         * Both error methods take int codes. LoginActivity maps LoginDefaultPresenter's constants
         * to messages and shows nothing for unknown codes.
         */
        void showBiometricError(int errorType);
        void showInputError(int errorType);
        void showError(@Nullable String message);
        void showErrorType(@Nullable ServerErrorCode error);
        void hideKeyboard();
    }
}
