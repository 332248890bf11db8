// Stands in for the container SDK's internal crypto of one container.
package com.solmetro.gt.ndkproxy.icc;

public class GTContainerCrypto {
    /** No key agreement runs in this stand-in, so the peer's public key is not needed. */
    public void setRemotePublicDHKey(byte[] remoteDH) {
    }

    /** Without a shared key a string passes between the containers as it is. */
    public String transform(String str) {
        return str;
    }
}
