package com.dravenex.secureline.shim.container.intune;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A holder for key values used for system configuration
 */
public class IntuneConfig {
    private static final String TAG = "a";

    /**
     * MAM Authority URL. It can either be shared or tenant-specific URL. e.g:
     * "https://login.microsoftonline.com/common"
     */
    public static final String AUTHORITY_URL = "https://login.microsoftonline.com/common";

    /** REDIRECT_URI of added platform in this application */
    private static final String REDIRECT_URI =
            "msauth://com.example.intune/REDIRECT_SIGNATURE_HASH";

    /** Microsoft Graph API endpoint for the /v1.0/me endpoint */
    public static final String GRAPH_ME_URL = "https://graph.microsoft.com/v1.0/me";

    /** Microsoft Graph API endpoint for the Graph API */
    public static final String GRAPH_BASE_URL = "https://graph.microsoft.com/";

    /** Client ID from the Azure App Portal for this application */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Status codes are compared by value, so VALID and EXPIRED must stay distinct numbers.
     */
    public static final int TOKEN_STATUS_VALID = 1;

    /** Token is expired */
    public static final int TOKEN_STATUS_EXPIRED = 2;

    /** Key used in storing userID in store */
    private static final String USER_ID_KEY = "user_id";

    /** Key when we want to update token during silent token acquisition failure. */
    private static final String SHOULD_UPDATE_TOKEN_KEY = "should_update_token";

    /**
     * These flags start out null, so they must be assigned before any get or set call is made on
     * them.
     */
    private static AtomicBoolean tokenRefreshing;
    private static AtomicBoolean sessionChecking;
}
