/*
 * Forwards reauthentication results to an IccManager and keeps the single server listener, passing
 * it to the manager whenever both are present. setListener and setIccManager may run in either
 * order, and the later one registers the listener on the manager. Nothing is queued:
 * sendReauthResult always acts at once with whatever manager is attached.
 */
package com.solmetro.gd.delegation;

import com.solmetro.gd.multiuser.User0Checker;
import com.solmetro.gd.reauthresult.ReauthResult;
import com.solmetro.gd.services.ActivationDelegationServer;
import com.solmetro.gd.services.ActivationDelegationServerListener;
import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class ActivationDelegationServerImpl implements ActivationDelegationServer {
	
	private IccManager iccManager = null;
	private ActivationDelegationServerListener listener = null;

	public ActivationDelegationServerImpl() {
		GTLog.logTagged( 16, "gsn", "ActivationDelegationServerImpl() IN" + "\n" );
		GTLog.logTagged( 16, "gsn", "ActivationDelegationServerImpl() OUT" + "\n" );
	}
	
	/**
	 * Not synchronized. It reads iccManager once into a local, so the whole send uses one manager.
	 * When ReauthResult.create returns null, nothing is sent and no error is raised.
	 */
	public void sendReauthResult(String userID, int authType,	int actionId) throws GTServicesException
	{
		GTLog.logTagged(16, "gsn", " sendReauthResult() processing right away" + "\n");
		try {
			IccManager manager = iccManager;
			ReauthResult result = ReauthResult.create(userID, authType, actionId);
			if (result != null) {
				result.setIccManager(manager);
				result.send();
			}
		} catch (GTServicesException e) {
			GTLog.logTagged(12, "gsn", " sendReauthResult() GTServicesException:" + "\n");
			// User0Checker sees the failure first; the exception is then rethrown unchanged.
			User0Checker.checkException(e);
			throw e;
		}
	}
	
	public synchronized void setListener(ActivationDelegationServerListener listener) throws ListenerAlreadySetException {
		// should not be called twice
		if (this.listener != null) {
			throw new ListenerAlreadySetException();
		}
		this.listener = listener;
		if (iccManager != null) {
			try {
				iccManager.setActivationServerListener(listener);
			} catch (ListenerAlreadySetException e) {
				GTLog.logTagged(12, "gsn", "setListener setIccManager() exception " + e.getMessage() + "\n");
			}
		}

	}

	/**
	 * manager must not be null. A new manager gets the current listener, possibly null, and a
	 * refusal is only logged.
	 */
	public synchronized void setIccManager(IccManager manager) {
		GTLog.logTagged(16, "gsn", "setIccManager(" + manager + ") IN" + "\n");
		iccManager  = manager;		
		try {
			iccManager.setActivationServerListener(listener);
		} catch (ListenerAlreadySetException e) {
			GTLog.logTagged(12, "gsn", "setIccManager() exception " + e.getMessage() + "\n");
		}
		GTLog.logTagged(16, "gsn", "setIccManager() OUT" + "\n");
	}
}
