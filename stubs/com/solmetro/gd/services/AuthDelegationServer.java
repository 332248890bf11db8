// Stands in for the container SDK's internal auth delegation server interface.
package com.solmetro.gd.services;

public interface AuthDelegationServer {
    void setListener(AuthDelegationServerListener listener) throws ListenerAlreadySetException;
}
