package com.solmetro.gd.mam;

/**
 * Contains details of an installable application.
 */
public class GDCatalogApplicationInstallerDetails {
    
    /**
     * Package-private, so code outside com.solmetro.gd.mam cannot name this type; outside callers read
     * only getWebApplicationUrl.
     */
    static enum ApplicationType { WebApp, NativeApp };
    
    private ApplicationType applicationType;
    private String applicationUrl;
    private String webApplicationUrl;
    
    /**
     * Only same-package code can create and fill instances; fields stay null until set.
     */
    GDCatalogApplicationInstallerDetails() {
    }

    /**
     * URL of the web application.
     */
    public String getWebApplicationUrl() { return webApplicationUrl; }
    void setWebApplicationUrl(String value) { webApplicationUrl = value; }

    void setApplicationType(ApplicationType value) { applicationType = value; }
    ApplicationType getApplicationType() { return applicationType; }
    String getApplicationUrl() { return applicationUrl; }
    void setApplicationUrl(String value) { applicationUrl = value; };
}
