/*
 * Parsed getApps reply holding store type, change key, web app list and unseen count; the store
 * type is converted from its string form when constructed.
 */
package com.solmetro.launcher.webapps.model;

import java.util.List;

public class WebAppsResponse {

    private AppStoreType appStoreType;
    private String changeKey;
    private List<WebApp> webApps;
    private int unseenAppsCount;

    public WebAppsResponse(String appStoreType, String changeKey, List<WebApp> webApps, int unseenAppsCount) {
        this.appStoreType = AppStoreType.fromString(appStoreType);
        this.changeKey = changeKey;
        this.webApps = webApps;
        this.unseenAppsCount = unseenAppsCount;
    }

    /**
     * WebAppsManager saves the ordinal and turns stored numbers back into constants with
     * fromOrdinal, so reordering or inserting constants changes how stored values decode.
     */
    public enum AppStoreType {
        /**
         * Returned when there is no app store type set
         */
        MISSING,
        /**
         * Returned when unknown value for app store type is
         * returned by the server
         */
        INVALID,
        UEM,
        GPLAY,
        ACCESS,
        NONE;

        /**
         * Indexes values() directly; a number outside 0 to 5 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static AppStoreType fromOrdinal(int ordinal) {
            return values()[ordinal];
        }

        /**
         * Matching ignores case: "gplay" gives GPLAY, null gives MISSING through the caught
         * NullPointerException, and any unmatched text such as "store" gives INVALID.
         */
        public static AppStoreType fromString(String appStoreTypeAsString) {
            try {
                return AppStoreType.valueOf(appStoreTypeAsString.toUpperCase());
            } catch (NullPointerException e) {
                return MISSING;
            } catch (IllegalArgumentException e) {
                return INVALID;
            }
        }
    }

    public AppStoreType getAppStoreType() {
        return appStoreType;
    }

    public String getChangeKey() {
        return changeKey;
    }

    public List<WebApp> getWebApps() {
        return webApps;
    }

    public int getUnseenAppsCount() {
        return unseenAppsCount;
    }

    @Override
    public String toString() {
        return "GetWebAppsResponse{" +
                "mAppStoreType=" + appStoreType +
                ", changeKey='" + changeKey + '\'' +
                ", mWebApps=" + webApps +
                ", mUnseenAppsCount=" + unseenAppsCount +
                '}';
    }
}
