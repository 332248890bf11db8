// Stands in for the container SDK's internal listener of a biometric-protected crypto operation.
package com.solmetro.gd.ndkproxy.auth;

public interface CryptoResultListener {
    void onEncrypted(byte[] data);

    void onDecrypted(byte[] data);

    void onFailure(Exception error, boolean fatal);

    void onError(int errorCode, CharSequence message);

    void handleTimeout();

    void handleRetry();
}
