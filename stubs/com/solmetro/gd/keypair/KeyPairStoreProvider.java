// Stands in for the container SDK's internal provider of the key pair store.
package com.solmetro.gd.keypair;

public class KeyPairStoreProvider {
    private static final KeyPairStore store = new KeyPairStore();

    public static KeyPairStore get() {
        return store;
    }
}
