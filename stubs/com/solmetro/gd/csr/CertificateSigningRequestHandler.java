// Stands in for the container SDK's internal certificate signing result handler.
package com.solmetro.gd.csr;

public interface CertificateSigningRequestHandler extends com.solmetro.gd.services.CertificateSigningRequestListener {
    void onCertificateSigningResult(int result, String certificate, String requester, String target, boolean success);
}
