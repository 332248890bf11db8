// Stands in for the container SDK's internal handler of the shared identity (certificate) store.
package com.solmetro.gd.ndkproxy.ui;

public class GDIdentitySharedStoreHandler {
    public enum SharedStoreState {
        NOT_SHARED,
        SHARED
    }
}
