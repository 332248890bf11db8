/*
 * Keeps the auth delegation listener and registers it on an IccManager once both have been
 * supplied, in whichever order they arrive.
 */
package com.solmetro.gd.delegation;

import com.solmetro.gd.services.AuthDelegationServer;
import com.solmetro.gd.services.AuthDelegationServerListener;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class AuthDelegationServerImpl implements AuthDelegationServer {
	private IccManager iccManager = null;
	AuthDelegationServerListener listener = null;

	public AuthDelegationServerImpl() {
		GTLog.logTagged( 16, "yvj", "AuthDelegationServerImpl() IN" + "\n" );
		GTLog.logTagged( 16, "yvj", "AuthDelegationServerImpl() OUT" + "\n" );
	}
	
	/**
	 * Not synchronized. manager must not be null, and the listener passed on may still be null if
	 * setListener has not run.
	 */
	public void setIccManager(IccManager manager) 
	{
		GTLog.logTagged( 16, "yvj", "setIccManager(" + manager + ") IN" + "\n" );
	
		this.iccManager = manager;
		try
		{
			iccManager.setAuthDelegationListener(listener);
		}
		catch (ListenerAlreadySetException e) 
		{
			GTLog.logTagged(12, "yvj", "setIccManager() exception " + e.getMessage() + "\n");
		}
		GTLog.logTagged( 16, "yvj", "setIccManager() OUT" + "\n" );
	}
	
	
	@Override
	public void setListener(AuthDelegationServerListener listener) throws ListenerAlreadySetException {
		// should not be called twice
		if (this.listener != null) {
			throw new ListenerAlreadySetException();
		}
		this.listener = listener;
		if (iccManager != null) {
			// A ListenerAlreadySetException thrown by the manager is not caught here and reaches
			// the caller, after the field has already been set.
			iccManager.setAuthDelegationListener(listener);
		}
	}
}
