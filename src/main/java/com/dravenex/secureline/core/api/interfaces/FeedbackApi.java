/*
 * Lazily created singleton for MBN lookups. It fills session data from AppPreferences and
 * DomainStore into the caller's request at call time and returns nothing; any outcome is left to
 * MbnRequestHandler.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import b.a.a.a.a.f.requests.MbnDetailsRequest;
import b.a.a.a.a.f.requests.MbnListRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.mbn.service.MbnRequestHandler;

/**
 * MBN requests are stamped with the token and domain URL and passed to MbnRequestHandler.
 * getMbnDetails calls fetchMbnDetails and listMbns calls fetchMbnList.
 */
public class FeedbackApi {
    public static FeedbackApi INSTANCE = null;
    /**
     * An instance field holding the simple class name, so each instance carries its own copy.
     */
    private final String TAG = FeedbackApi.class.getSimpleName();

    public static FeedbackApi getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new FeedbackApi();
        }
        return INSTANCE;
    }

    /**
     * The details and list requests differ only in request type and handler method; neither sets a
     * member id.
     */
    public void getMbnDetails(Context context, MbnDetailsRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        MbnRequestHandler.getInstance().fetchMbnDetails(request);
    }

    public void listMbns(Context context, MbnListRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        MbnRequestHandler.getInstance().fetchMbnList(request);
    }
}
