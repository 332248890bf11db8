// Stands in for the container SDK's internal ICC delegation interface ActivationDelegationClient.
package com.solmetro.gd.services;

public interface ActivationDelegationClient {
}
