/*
 * Turns an incoming deep link into a login event. onCreate sets up a transparent window with no
 * title and calls handleIntent, which logs the link with its query stripped, passes it to
 * handleUri and then finishes the activity whether or not anything was dispatched. handleUri fills
 * a SamlRequest from the link's query parameters and, if that attempt throws, from the intent
 * extras instead. It posts the result on the shared EventBus under "EVENT_SAML_AUTHORIZED". Only
 * links whose lowercased path starts with one of the two path prefixes are acted on.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.events.EventBus;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.R;

/**
 * Open activity without theme for deeplinks handling
 * and close it as long as link processed
 */
public class DeeplinksHandler extends ScreenActivity  {

    private final String TAG = DeeplinksHandler.class.getSimpleName();
    /**
     * Both prefixes are matched with startsWith on the lowercased path, so "/SAML-Login/x" also
     * qualifies, and both lead to the same handling.
     */
    private final String samlPath = "/saml-login";
    private final String loginPath = "/login";

    /**
     * SAML request binding
     */
    public static class SamlRequest {

        /**
         * These key names are shared by the query-parameter lookup and the extras lookup in
         * handleUri.
         */
        private final String memberIdKey = "memberId",
                             tokenKey = "token",
                             domainKey = "domain";

        public Long memberId;
        public String token, domain;

        @Override
        public String toString() {
            // When a token is present it is replaced by "***", so the debug logs in handleUri
            // never print it; a missing token prints as null.
            return "SamlRequest{" +
                    "domain='" + domain + '\'' +
                    ", memberId=" + memberId +
                    ", token='" + (token == null ? null : "***") + '\'' +
                    '}';
        }
    }



    @Override
    public void onResponse(final String action, final Object object, final Object tag) throws Exception {  }

    /**
     * Reads the SAML login parameters from the Uri query, or from the intent extras
     * when the query can't be parsed, and dispatches them as an event
     * @param sourceUri - data as Uri
     */
    private void handleUri(@NonNull final Uri sourceUri) {
        try {
            // getPath() returns null for opaque URIs, and the resulting NullPointerException is
            // caught and logged like any other parse failure.
            if (sourceUri.getPath().toLowerCase().startsWith(samlPath) ||
                sourceUri.getPath().toLowerCase().startsWith(loginPath)) {
                final SamlRequest params = new SamlRequest();
                // Long.valueOf throws NumberFormatException when memberId is absent (null) or not
                // numeric, such as "abc", and the catch below then lets the extras path try. A
                // query of memberId=42&token=t&domain=d yields memberId 42 and dispatches.
                params.memberId = Long.valueOf(sourceUri.getQueryParameter(params.memberIdKey));
                params.token = sourceUri.getQueryParameter(params.tokenKey);
                params.domain = sourceUri.getQueryParameter(params.domainKey);
                Logger.debug(TAG,"SamlRequest=" + params.toString());
                EventBus.getInstance().dispatchEvent("EVENT_SAML_AUTHORIZED", params);
                // Returning here keeps the extras fallback from dispatching a second event for the
                // same link.
                return;
            }
        } catch (Exception exc) {
            Logger.debug(TAG, "ParseUri.Exc=" + exc.getMessage());
        }
        // This is reached either when the path did not match, in which case the same check below
        // fails again and nothing happens, or when query parsing threw.
        try {
            if (sourceUri.getPath().toLowerCase().startsWith(samlPath) ||
                    sourceUri.getPath().toLowerCase().startsWith(loginPath)) {
                final Intent intent = getIntent();
                final Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    final SamlRequest params = new SamlRequest();
                    // All three extras must be present. The first missing one raises an
                    // IllegalArgumentException naming it, which the catch below only logs, so no
                    // event is sent. With no extras at all, nothing is sent and nothing is logged.
                    if (bundle.containsKey(params.memberIdKey)) {
                        if (bundle.containsKey(params.tokenKey)) {
                            if (bundle.containsKey(params.domainKey)) {
                                params.memberId = bundle.getLong(params.memberIdKey);
                                params.token = bundle.getString(params.tokenKey);
                                params.domain = bundle.getString(params.domainKey);
                                Logger.debug(TAG, "SamlRequest=" + params.toString());
                                EventBus.getInstance().dispatchEvent("EVENT_SAML_AUTHORIZED", params);
                            } else {
                                throw new IllegalArgumentException("Domain param is not provided");
                            }
                        } else {
                            throw new IllegalArgumentException("Token param is not provided");
                        }
                    } else {
                        throw new IllegalArgumentException("Member ID param is not provided");
                    }
                }
            }
        } catch (Exception exc) {
            Logger.debug(TAG, "ParseIntentUri.Exc=" + exc.getMessage());
        }
    }

    /**
     * Handling any data for deeplinking
     * and closing the screen afterwards
     */
    private void handleIntent() {
        final Uri sourceUri = getIntent().getData();
        // The query is cleared before logging so that parameters such as the token stay out of the
        // log.
        Logger.debug(TAG, "URI=" + (sourceUri == null ? null : sourceUri.buildUpon().clearQuery().build()));
        if (sourceUri != null) {
            Logger.debug(TAG, "Schema="+ sourceUri.getScheme());
            Logger.debug(TAG, "Host=" + sourceUri.getHost());
            Logger.debug(TAG, "Path=" + sourceUri.getPath());

            handleUri(sourceUri);
        }
        // The activity finishes right after handling, including when the intent carries no data.
        finish();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // This is called before setContentView because window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_deeplink);
        // These flags let the window show over the lock screen, turn the display on and keep it on
        // while the activity is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // A fully transparent background (alpha 0) means this short-lived screen shows no visible
        // window while the link is processed.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        handleIntent();
    }



    @Override
    public void onClick(final View view) {}
}
