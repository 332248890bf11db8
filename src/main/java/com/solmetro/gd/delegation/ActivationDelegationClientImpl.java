/*
 * Accepts activation requests and either forwards them at once to an IccManager or, while none is
 * attached, holds them in a FIFO queue. setIccManager attaches the manager, registers the stored
 * listener on it, then replays every queued request in arrival order. setListener and
 * setIccManager may run in either order, and whichever runs second hands the listener to the
 * manager. All three public methods synchronize on the instance, so a request is either queued
 * before the drain or sent directly after it.
 */
package com.solmetro.gd.delegation;

import com.solmetro.gd.activation.ActivationDelegationHandler;
import com.solmetro.gd.multiuser.User0Checker;
import com.solmetro.gd.services.ActivationDelegationClient;
import com.solmetro.gd.services.ActivationDelegationClientListener;
import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

public final class ActivationDelegationClientImpl implements ActivationDelegationClient {
	
	/**
	 * Holds requests made while no manager is attached. They are added at the tail and taken from
	 * the head, so replay keeps call order, and setIccManager empties it.
	 */
	private LinkedList<ActivationRequest> queue;
	private IccManager iccManager = null;
	private ActivationDelegationClientListener listener = null;
	
	/**
	 * Fields follow sendActivationRequest's parameter order and names.
	 */
	private final class ActivationRequest //ActivationRequest - delegate requesting activation service
	{		
		public String userID;
		public String userPassword;
		public String skipUserId;
		public String skipPassword;
		public String enrollServerHost;
		public String enrollServerPort;

		public ActivationRequest(String userID, String userPassword, String skipUserId, String skipPassword, String enrollServerHost, String enrollServerPort) {
			this.userID = userID;
			this.userPassword = userPassword;
			this.skipUserId = skipUserId;
			this.skipPassword = skipPassword;
			this.enrollServerHost = enrollServerHost;
			this.enrollServerPort = enrollServerPort;
		}
	}
	
	public ActivationDelegationClientImpl() {
		GTLog.logTagged( 16, "zrc", "ActivationDelegationClientImpl() IN" + "\n" );
		queue = new LinkedList<ActivationRequest>();
		GTLog.logTagged( 16, "zrc", "ActivationDelegationClientImpl() OUT" + "\n" );
	}

	/**
	 * Sends immediately when a manager is attached. Otherwise it stores the six values and returns
	 * without error, so a failure of a queued request is seen only through the listener.
	 */
	public synchronized void sendActivationRequest(String userID, String userPassword, String skipUserId, String skipPassword, String enrollServerHost, String enrollServerPort) throws GTServicesException
	{
		ActivationRequest myRequest = null;
		
		GTLog.logTagged( 16, "zrc", "sendActivationRequest( " + userID + " ) IN" + "\n" );
		if (iccManager != null) 
		{
			// there is no saved state here
			GTLog.logTagged( 16, "zrc", " sendActivationRequest() processing right away" + "\n" );
			try
			{
				this.iccManager.sendActivationRequest(userID, userPassword, skipUserId, skipPassword, enrollServerHost, enrollServerPort,null, null);
			}
			catch (GTServicesException e)
			{
				GTLog.logTagged( 12, "zrc", " sendActivationRequest() GTServicesException:" + "\n" );
				// Lets User0Checker inspect the failure before it is rethrown unchanged; the
				// replay path in setIccManager skips this step.
				User0Checker.checkException(e);
				throw e;
			}
			
		} 
		else 
		{
			GTLog.logTagged( 16, "zrc", " sendActivationRequest() saving for later processing" + "\n" );
			myRequest = new ActivationRequest(userID, userPassword, skipUserId, skipPassword, enrollServerHost, enrollServerPort);
			queue.add(myRequest);
		}
		GTLog.logTagged( 16, "zrc", "sendActivationRequest() OUT" + "\n" );
	}

	/**
	 * A null argument leaves the field null, so a later call still succeeds; only a stored
	 * non-null listener blocks further calls. Without a manager, setIccManager registers the
	 * listener later.
	 */
	public synchronized void setListener(ActivationDelegationClientListener listener) throws ListenerAlreadySetException {
		GTLog.logTagged( 16, "zrc", "setListener(" + listener + ")" + "\n" );
		// should not be called twice
		if (this.listener != null) {
			throw new ListenerAlreadySetException();
		}
		this.listener = listener;
		if (iccManager != null) 
		{
			try 
			{
				iccManager.setActivationDelegationListener(listener);
			} 
			catch (ListenerAlreadySetException e) 
			{
				// A refusal by the manager is only logged, and the field here keeps the new
				// listener either way.
				GTLog.logTagged(12, "zrc", "setListener setIccManager() exception " + e.getMessage() + "\n");					
			}
		}		
	}

	/**
	 * manager must not be null because it is used at once. The listener, which may still be null,
	 * is registered before the replay so that results of replayed requests can reach it.
	 */
	public synchronized void setIccManager(IccManager manager) 
	{
		GTLog.logTagged( 16, "zrc", "setIccManager(" + manager + ") IN" + "\n" );
		
		this.iccManager = manager;
		try
		{
			iccManager.setActivationDelegationListener(listener);
		}
		catch (ListenerAlreadySetException e) 
		{
			GTLog.logTagged(12, "zrc", " setIccManager() exception " + e.getMessage() + "\n");			
		}
		
		//check queue until it becomes empty for queued activation req
		while (!queue.isEmpty()) 
		{			
			// Each request is removed before it is sent, so a failing one is dropped rather than
			// retried and the loop moves on to the next.
			ActivationRequest next = queue.remove();
			GTLog.logTagged(16, "zrc", " setIccManager() processing queued act req: " + next.userID + "\n");
			try
			{
				iccManager.sendActivationRequest(next.userID,next.userPassword,next.skipUserId,next.skipPassword,next.enrollServerHost,next.enrollServerPort, null, null);
			}
			catch (GTServicesException exception) 
			{
				GTLog.logTagged(12, "zrc", "setIccManager() Exception: " + exception.getMessage() + "\n");
				
				// With no listener, a queued failure is only logged. Otherwise the listener must
				// be an ActivationDelegationHandler, and the result carries the userID
				// twice with false.
				if (listener != null)
				{
					((ActivationDelegationHandler)listener).onActivationResult(0, null, null, null, next.userID, next.userID, false);
				}
			}
		}
		GTLog.logTagged( 16, "zrc", "setIccManager() OUT" + "\n" );
	}
}
