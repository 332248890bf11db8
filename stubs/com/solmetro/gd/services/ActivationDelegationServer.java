// Stands in for the container SDK's internal ICC delegation interface ActivationDelegationServer.
package com.solmetro.gd.services;

public interface ActivationDelegationServer {
}
