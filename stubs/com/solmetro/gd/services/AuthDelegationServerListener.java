// Stands in for the container SDK's internal ICC delegation interface AuthDelegationServerListener.
package com.solmetro.gd.services;

public interface AuthDelegationServerListener {
}
