// Stands in for the container SDK's internal ICC manager that carries delegation requests to peer container apps (no peer is reachable here).
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.services.ActivationDelegationClientListener;
import com.solmetro.gd.services.ActivationDelegationServerListener;
import com.solmetro.gd.services.AuthDelegationServerListener;
import com.solmetro.gd.services.CertificateSigningRequestListener;
import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gd.services.ReauthListener;

public class IccManager {
    private Object activationClientListener;
    private Object activationServerListener;
    private Object authServerListener;
    private Object csrListener;
    private Object reauthListener;

    public void setActivationDelegationListener(ActivationDelegationClientListener listener) throws ListenerAlreadySetException {
        activationClientListener = listener;
    }

    public void setActivationServerListener(ActivationDelegationServerListener listener) throws ListenerAlreadySetException {
        activationServerListener = listener;
    }

    public void setAuthDelegationListener(AuthDelegationServerListener listener) throws ListenerAlreadySetException {
        authServerListener = listener;
    }

    public void setCsrListener(CertificateSigningRequestListener listener) throws ListenerAlreadySetException {
        csrListener = listener;
    }

    public void setReauthListener(ReauthListener listener) throws ListenerAlreadySetException {
        reauthListener = listener;
    }

    public void sendActivationRequest(String userId, String password, String skipUserId, String skipPassword,
                                      String host, String port, String extra0, String extra1) throws GTServicesException {
        send("activationRequest", userId);
    }

    public void sendCsrRequest(String v0, String v1, String v2, String v3, String v4, String v5, String v6, String v7,
                               String extra0, String extra1) throws GTServicesException {
        send("csrRequest", v0);
    }

    /** No peer container app answers ICC delegation here, so every send fails. */
    public void send(String kind, String id) throws GTServicesException {
        throw new GTServicesException("no ICC peer for " + kind + " " + id);
    }
}
