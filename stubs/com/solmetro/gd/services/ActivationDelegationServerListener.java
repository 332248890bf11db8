// Stands in for the container SDK's internal ICC delegation interface ActivationDelegationServerListener.
package com.solmetro.gd.services;

public interface ActivationDelegationServerListener {
}
