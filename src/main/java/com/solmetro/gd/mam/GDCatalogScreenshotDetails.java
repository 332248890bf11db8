package com.solmetro.gd.mam;

/**
 * Contains details of an application screenshot.
 */
public class GDCatalogScreenshotDetails {
    
    private String resource;
	private String url;
    private String hash;
    
    /**
     * Only same-package code creates these; fields stay null until the package-private setters
     * run, and no setter checks its value.
     */
    GDCatalogScreenshotDetails() {
    }
    
    /**
     * Hash of the screenshot data.
     */
    public String getHash() { return hash; }
    
    /**
     * Name of the screenshot data resource.
     */
    public String getResource() { return resource; }
    
    /**
     * URL of the screenshot data.
     */
    public String getUrl() { return url; }
    

    void setUrl(String value) { url = value; }
    void setResource(String value) { resource = value; }
    void setHash(String value) { hash = value; }
}
