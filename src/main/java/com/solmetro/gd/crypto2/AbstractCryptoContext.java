/*
 * Base for crypto classes that hold a container manager along with the crypto map and store taken
 * from it. setContainer fills all three fields together, so every constructor except the
 * no-argument one leaves them consistent.
 */
package com.solmetro.gd.crypto2;

import com.solmetro.gt.ndkproxy.icc.ContainerCryptoManager;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCryptoContext {
    protected com.solmetro.gd.storage.CryptoStore store;
    protected ContainerCryptoManager container;
    protected HashMap<String, GTContainerCrypto> containers;
    protected Map<String,Object> listener;

    public AbstractCryptoContext(){}
    public AbstractCryptoContext(ContainerCryptoManager container){
        setContainer(container);
    }
    public AbstractCryptoContext(ContainerCryptoManager container,Map<String,Object> listener){
        this(container);
        this.listener=listener;
    }
    /**
     * Replacing the manager also replaces the containers map and the store, so call this again
     * whenever the manager changes.
     */
    public void setContainer(ContainerCryptoManager container) {
        this.container = container;
        this.containers = container.getContainerCryptos();
        this.store=container.getCryptoStore();
    }
}
