// Stands in for the container SDK's internal ICC delegation interface CertificateSigningRequestClient.
package com.solmetro.gd.services;

public interface CertificateSigningRequestClient {
}
