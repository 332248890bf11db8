/*
 * Links Java with native code. NI hands control straight to the native nNI, and CC turns a
 * certificate array into raw encoded bytes. CC takes a plain Object and checks the type itself.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.util.Log;

import com.solmetro.gd.ndkproxy.GDLog;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HWASettings {
    public static void NI(){
        nNI();
    }

    /**
     * Returns one encoded byte array per certificate whose getEncoded call succeeds. Failures are
     * logged and dropped, so for three certificates where the second fails, the result has two
     * entries and its positions no longer match the input. Any object that is not a Certificate[],
     * including null, yields null.
     */
    private static byte[][] CC(Object object) {
        if (object instanceof Certificate[]) {
            Certificate[] certificates = ((Certificate[]) object);
            List<byte[]> encodedCertificates = new ArrayList<>();
            for (Certificate certificate : certificates) {
                try {
                    encodedCertificates.add(certificate.getEncoded());
                } catch (CertificateEncodingException ex) {
                    GDLog.log(12, "HWAttestation fail to encode certificate " + Log.getStackTraceString(ex));
                }
            }
            GDLog.log(16, "HWAttestation " + encodedCertificates.size() + " certificates");
            byte[][] certificatesToSend = new byte[encodedCertificates.size()][];
            for (int i = 0; i < encodedCertificates.size(); i++) {
                certificatesToSend[i] = encodedCertificates.get(i);
            }

            return certificatesToSend;
        } else {
            GDLog.log(16, "HWAttestation wrong type");
            return null;
        }
    }

    private static native void nNI();
}
