/*
 * Holds process-wide static state: a ready flag that is true as soon as the class loads, an
 * authorized flag that stays false until something sets it, and public pending URL, token and
 * user-id strings. Its event callback ignores every response.
 */
package com.dravenex.secureline.ui.controller.manager;

import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;

public class AppFlags implements ConversationCallback {
    private static boolean appReady;
    public static boolean authorized;
    public static String pendingAuthUrl;
    public static String pendingGdToken;
    public static String pendingPolicyToken;
    public static String pendingUserId;

    static {
        appReady = true;
    }

    public static boolean isAppReady() {
        return appReady;
    }

    public static boolean isAppAuthorized() {
        return authorized;
    }

    public static void setAppReady(boolean b) {
        appReady = b;
    }

    public static void setAppAuthorized(boolean b) {
        authorized = b;
    }

    @Override
    public void onResponse(String s, Object o, Object o1) throws Exception {

    }
}
