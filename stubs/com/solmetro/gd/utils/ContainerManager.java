// Stands in for the container SDK's container state holder; this stand-in never wipes the container.
package com.solmetro.gd.utils;

public class ContainerManager {
    private static final ContainerManager INSTANCE = new ContainerManager();

    private boolean wiped;

    public static ContainerManager getInstance() {
        return INSTANCE;
    }

    public boolean isWiped() {
        return wiped;
    }
}
