/*
 * Holds one web app from the server reply; its fields have no setters, though the extras object
 * can still change through WebAppExtras.setUrl.
 */
package com.solmetro.launcher.webapps.model;

public class WebApp {
    private int sortOrder;
    private String id;
    private String name;
    private String iconChangeKey;
    private WebAppExtras extras;

    public WebApp(int sortOrder, String id, String name, String iconChangeKey, WebAppExtras extras) {
        this.sortOrder = sortOrder;
        this.id = id;
        this.name = name;
        this.iconChangeKey = iconChangeKey;
        this.extras = extras;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconChangeKey() {
        return iconChangeKey;
    }

    public WebAppExtras getExtras() {
        return extras;
    }

    /**
     * Equal only for objects of exactly this class whose sort order, id, name, icon change key and
     * extras all match, with null matching null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || WebApp.class != o.getClass()) return false;

        WebApp webApp = (WebApp) o;

        if (sortOrder != webApp.sortOrder) return false;
        if (id != null ? !id.equals(webApp.id) : webApp.id != null) return false;
        if (name != null ? !name.equals(webApp.name) : webApp.name != null) return false;
        if (iconChangeKey != null ? !iconChangeKey.equals(webApp.iconChangeKey) : webApp.iconChangeKey != null)
            return false;
        return extras != null ? extras.equals(webApp.extras) : webApp.extras == null;

    }

    /**
     * Uses the same five fields as equals, so equal apps hash alike; because extras are included,
     * changing an app's URL after adding it to a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (iconChangeKey != null ? iconChangeKey.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + sortOrder;
        return result;
    }

    /**
     * sortOrder is left out of the text.
     */
    @Override
    public String toString() {
        return "WebApp{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconChangeKey='" + iconChangeKey + '\'' +
                ", webAppExtras=" + extras +
                '}';
    }
}
