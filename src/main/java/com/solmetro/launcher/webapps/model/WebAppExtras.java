/*
 * Launch settings for one web app: target URL, open mode, app to launch and flags.
 */
package com.solmetro.launcher.webapps.model;

public class WebAppExtras {
    private String url;
    private int openMode;
    private String appToLaunch;
    private int flags;

    public WebAppExtras(String url, int openMode, String appToLaunch, int flags) {
        this.url = url;
        this.openMode = openMode;
        this.appToLaunch = appToLaunch;
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The only mutator; UrlNormalizer uses it to add an http scheme. Because url takes part in
     * equals and hashCode here and in WebApp, changing it changes both objects' hashes.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getAppToLaunch() {
        return appToLaunch;
    }

    public int getOpenMode() {
        return openMode;
    }

    /**
     * All four fields are compared, with null matching null, and only exact WebAppExtras instances
     * can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || WebAppExtras.class != o.getClass()) return false;

        WebAppExtras that = (WebAppExtras) o;

        if (openMode != that.openMode) return false;
        if (flags != that.flags) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return appToLaunch != null ? appToLaunch.equals(that.appToLaunch) : that.appToLaunch ==
                null;

    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + openMode;
        result = 31 * result + (appToLaunch != null ? appToLaunch.hashCode() : 0);
        result = 31 * result + flags;
        return result;
    }

    /**
     * Only url and appToLaunch are printed; openMode and flags are left out.
     */
    @Override
    public String toString() {
        return "WebAppExtras{" +
                "url='" + url + '\'' +
                ", appToLaunch='" + appToLaunch + '\'' +
                '}';
    }
}
