// Stands in for the container SDK's internal manager of the containers' crypto.
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.storage.CryptoStore;

import java.util.HashMap;

public class ContainerCryptoManager {
    private final HashMap<String, GTContainerCrypto> containerCryptos = new HashMap<>();
    private final CryptoStore cryptoStore = new CryptoStore();

    public HashMap<String, GTContainerCrypto> getContainerCryptos() {
        return containerCryptos;
    }

    public CryptoStore getCryptoStore() {
        return cryptoStore;
    }
}
