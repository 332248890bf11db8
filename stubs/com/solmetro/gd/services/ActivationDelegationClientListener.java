// Stands in for the container SDK's internal ICC delegation interface ActivationDelegationClientListener.
package com.solmetro.gd.services;

public interface ActivationDelegationClientListener {
}
