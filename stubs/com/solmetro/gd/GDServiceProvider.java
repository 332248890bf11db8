// Stands in for the container SDK's service provider entry.
package com.solmetro.gd;

import android.graphics.Bitmap;

import java.util.Vector;

public class GDServiceProvider {
    private final String identifier;
    private final String address;
    private final String name;
    private final String version;
    private final Vector<GDServiceDetail> services;
    private final Vector<GDAppServer> serverCluster;

    public GDServiceProvider(String identifier, String address, String name, String version,
                             Vector<GDServiceDetail> services, Vector<GDAppServer> serverCluster) {
        this.identifier = identifier;
        this.address = address;
        this.name = name;
        this.version = version;
        this.services = services;
        this.serverCluster = serverCluster;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** The settings carry no icons. */
    public Bitmap getIcon() {
        return null;
    }

    public Vector<GDServiceDetail> getServices() {
        return services;
    }

    public Vector<GDAppServer> getServerCluster() {
        return serverCluster;
    }
}
