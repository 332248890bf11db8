package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.messages.response.MessageDataFacade;

import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTDomainActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in from the sign-in screen (the SAML deep link: SamlLoginJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SignedOutStart {
    @Test
    public void signInWithUserPasswordAndDomainReachesTheDashboard() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreenIntents.loginIntent(app)).setup().get();
        // the user allows the call permissions the screen asks for
        shadowOf(app).grantPermissions(shadowOf(login).getLastRequestedPermission().requestedPermissions);
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        ((EditText) login.findViewById(R.id.domain)).setText("127.0.0.1");
        // the switch the user taps is labelled
        View remember = login.findViewById(R.id.remember_me_switch);
        assertNotNull(StartedApp.findWithText((View) remember.getParent(), "Remember me"));
        remember.performClick();
        login.findViewById(R.id.sign_in_button).performClick();

        assertTrue(signsInToTheDashboard());
        assertEquals("ann@example.com", AccountHelper.getLastAccount(app).getEmail());
        // the next sign-in with this e-mail and domain finds the device id this one registered
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getDeviceId(app) != 0
                && AppPreferences.getDeviceId(app) == MessageDataFacade.getInstance().readLong("ann@example.com", "http://127.0.0.1:8080/api/Mobile/")));
        // and the account she picks on the switch-user panel
        long me = AppPreferences.getCachedTimestamp(app);
        ViewGroup accounts = Robolectric.buildActivity(CTDomainActivity.class, ScreenIntents.domainIntent(app)).setup().get().findViewById(R.id.containerForFirstRow);
        assertTrue(StartedApp.waitFor(() -> accounts.getChildCount() > 1));
        accounts.getChildAt(0).performClick();
        assertEquals(me, MemberStore.getInstance().getMemberIdByGlobalId(MessageDataFacade.getInstance().readString("ann@example.com", "http://127.0.0.1:8080/api/Mobile/")));
    }

    @Test
    public void theDeviceSetupAfterARefusedSignInKeepsTheUsersSettings() {
        boolean sound = UserSettings.getSoundNotificationEnabled(app);
        UserSettings.setSoundNotificationEnabled(app, !sound);
        // what the sign-in screen runs when the server refuses the device with a notice to the user
        MainAppManager.completeDeviceSetup(app);
        assertEquals(!sound, UserSettings.getSoundNotificationEnabled(app));
    }

    @Test
    public void theKeyboardsNextKeyOnTheDomainFieldKeepsTheSignInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreenIntents.loginIntent(app)).setup().get();
        EditText domain = login.findViewById(R.id.domain);
        domain.setText("127.0.0.1");
        domain.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(login.isFinishing());
    }
}
