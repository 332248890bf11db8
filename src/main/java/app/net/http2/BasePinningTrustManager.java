/*
 * Accepts a server certificate chain if the subclass's isChainTrusted says so. Otherwise it walks
 * the chain from the leaf up and accepts the first certificate whose public-key hash the subclass
 * reports as pinned and that links back to the leaf through valid issuer names and signatures;
 * onCertTrusted receives that certificate. If neither check passes, the chain is rejected with a
 * CertificateException. Subclasses supply the three policy hooks and never see the hashing or link
 * checks.
 */
package app.net.http2;

import android.annotation.SuppressLint;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.log.Logger;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public abstract class BasePinningTrustManager implements X509TrustManager {
    // generate key hash
    private String publicKeyHash(X509Certificate cert) throws NoSuchAlgorithmException
    {
        // Only the DER-encoded public key is hashed, not the whole certificate, so a reissued
        // certificate with the same key keeps the same pin; the 32-byte digest becomes a
        // 44-character Base64 string with no line breaks.
        byte[] encoded = cert.getPublicKey().getEncoded();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return Base64.encodeToString(digest.digest(encoded), Base64.NO_WRAP);
    }

    // each certificate up to index must be issued and signed by the next one
    private boolean isLinkedTo(X509Certificate[] chain, int index) {
        // With index 0 the loop doesn't run and the result is true, so a pinned leaf needs no link
        // check. Example: for chain [leaf, intermediate, root] with index 1, it only checks that
        // the leaf names the intermediate as issuer and is signed by the intermediate's key.
        for (int i = 0; i < index; i++) {
            if (!chain[i].getIssuerX500Principal().equals(chain[i + 1].getSubjectX500Principal())) {
                return false;
            }
            try {
                // verify throws on a bad signature or an unusable key, and any such failure counts
                // as not linked.
                chain[i].verify(chain[i + 1].getPublicKey());
            } catch (GeneralSecurityException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1) validate remote-server-certificate chain, if possible
     * 2) if (1) fails, CHECK the certificate hash against local contents
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // The subclass policy is tried first, and pins are consulted only if it rejects the
            // chain.
            if (isChainTrusted(chain)) { // check if remote-server-certificate chain is trusted, return if true
                return;
            }

            // The first pinned certificate that links back to the leaf wins, and it may not be the
            // leaf itself. An empty chain skips the loop and is rejected below.
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                String currentPinHash = publicKeyHash(cert);
                if (isHostPinned(currentPinHash) && isLinkedTo(chain, i)) {// checking Dynamic hash key
                    onCertTrusted(cert);
                    return;// host key trusted
                }
            }
        } catch (NoSuchAlgorithmException exception) {
            Logger.debug(getClass().getSimpleName(), "failedCeArrSize=" + chain.length);
            // A missing SHA-256 provider is wrapped and rethrown, so the handshake fails instead
            // of passing.
            throw new CertificateException(exception);
        }

        Logger.debug(getClass().getSimpleName(), "failedCeArrSize=" + chain.length);
        throw new CertificateException("Any certificate in chain is not trusted");
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    protected abstract void onCertTrusted(@NonNull X509Certificate cert);


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Gets the chain as the server sent it; returning true accepts it without any pin check and
     * without calling onCertTrusted.
     */
    protected abstract boolean isChainTrusted(@NonNull X509Certificate[] chain);

    /**
     * Gets the Base64 SHA-256 key hash produced by publicKeyHash.
     */
    protected abstract boolean isHostPinned(String currentPinHash);
}
