package com.solmetro.gd.mam;

/**
 * Contains details of an application icon.
 */
public class GDCatalogIconDetails {
    
    private String resource;
	private String url;
    private String hash;
    /**
     * Width and height remain 0 until their setters run.
     */
    private int width;
    private int height;
    
    /**
     * Only same-package code creates these, and no setter checks its value.
     */
    GDCatalogIconDetails() {
    }
    
    /**
     * Hash of the icon data.
     */
    public String getHash() { return hash; }
    
    /**
     * Height of the icon.
     */
    public int getHeight() { return height; }
    
    /**
     * Name of the icon data resource.
     */
    public String getResource() { return resource; }
    
    /**
     * URL of the icon data.
     */
    public String getUrl() { return url; }
    
    /**
     * Width of the icon.
     */
    public int getWidth() { return width; }

    /**
     * Setters are package-private, so callers outside com.solmetro.gd.mam see icons as read-only.
     */
    void setUrl(String value) { url = value; }
    void setResource(String value) { resource = value; }
    void setHash(String value) { hash = value; }
    void setWidth(int value) { width = value; }
    void setHeight(int value) { height = value; }
}
