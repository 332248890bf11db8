// Stands in for the container SDK's internal biometric-protected crypto provider.
package com.solmetro.gd.ndkproxy.auth;

public interface CryptoAuthProvider {
    boolean isUseIv();

    int getCipherMode();

    int getProtocolVersion();
}
