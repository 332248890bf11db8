package app.net.http2;

import androidx.annotation.NonNull;

import java.security.cert.X509Certificate;

public class PinningTrustManager extends BasePinningTrustManager {

    @Override
    protected void onCertTrusted(@NonNull X509Certificate cert) {//if cert is trusted, maintain the cert
        TrustStore.getInstance().addCertificate(cert);
    }

    @Override
    protected boolean isChainTrusted(@NonNull X509Certificate[] chain) {//check chain
        return TrustStore.getInstance().isTrustedChain(chain);
    }

    @Override
    protected boolean isHostPinned(String pubKeyHash) {// check Dynamic host key
        return TrustStore.getInstance().isWhitelisted(pubKeyHash);
    }
}
