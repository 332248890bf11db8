// Stands in for the container SDK's internal ICC delegation interface CertificateSigningRequestListener.
package com.solmetro.gd.services;

public interface CertificateSigningRequestListener {
}
