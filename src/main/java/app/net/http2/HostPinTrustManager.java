/*
 * Pin-only policy: isChainTrusted always returns false, so a server is accepted only when a
 * certificate's key hash is an identifier in the TrustStore singleton and links back to the leaf,
 * and nothing is recorded on success.
 */
package app.net.http2;

import androidx.annotation.NonNull;

import java.security.cert.X509Certificate;

public class HostPinTrustManager extends BasePinningTrustManager {

    @Override
    protected boolean isHostPinned(String pubKeyHash) {
        return TrustStore.getInstance().isIdentifier(pubKeyHash);
    }

    @Override
    protected void onCertTrusted(@NonNull X509Certificate cert) {

    }

    @Override
    protected boolean isChainTrusted(@NonNull X509Certificate[] chain) {
        return false;
    }
}
