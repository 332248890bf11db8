package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Signing in by a SAML deep link. A class of its own, so that it starts in a process no earlier
 * sign-in ran in: the stores stay open across a class's tests, and LoginJobsTest's signed-in
 * session, sent to a new backend, made that backend expire the token and the app sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SamlLoginJobsTest extends SignedOutStart {
    @Test
    public void samlDeepLinkSignsInWithTheMemberAndTokenItCarries() throws Exception {
        // no IdP can be had: the policy names a stand-in address (nothing in this container build sets one)
        Field idp = SecurePolicy.class.getDeclaredField("idpUrl");
        idp.setAccessible(true);
        idp.set(SecurePolicyStateFactory.getInstance().loadPolicy(), "https://idp.example.test/sso");
        CTSamlLoginActivity saml = Robolectric.buildActivity(CTSamlLoginActivity.class, ScreenIntents.samlLoginIntent(app)).setup().get();
        Intent browser;
        do {
            // the start's own screens may be queued before the browser
            browser = shadowOf(app).getNextStartedActivity();
        } while (browser != null && browser.getComponent() != null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://idp.example.test/sso", browser.getDataString());

        // the IdP sends the browser back to the app's link, with the token the server issued for Ann
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sl.example.test/saml-login?memberId=" + ann
                + "&token=" + backend.samlToken(ann) + "&domain=127.0.0.1")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(DeeplinksHandler.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(DeeplinksHandler.class, link.setClassName(app, handler.activityInfo.name)).setup();

        // the backend accepts only that member with that token
        assertTrue(signsInToTheDashboard());
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) == ann));
        assertTrue(saml.isFinishing());
    }
}
