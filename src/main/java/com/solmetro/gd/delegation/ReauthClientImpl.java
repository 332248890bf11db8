/*
 * Sends reauthentication requests through an IccManager, or queues them in call order while no
 * manager is attached. Each call builds a ReauthRequest object up front, which later receives the
 * manager and is sent. setIccManager attaches the manager, registers the reauth listener on it and
 * replays the queue. sendReauthRequest, setListener and setIccManager all synchronize on the
 * instance.
 */
package com.solmetro.gd.delegation;

import com.solmetro.gd.authentication.ndkproxy.icc.ReauthProvider;
import com.solmetro.gd.multiuser.User0Checker;
import com.solmetro.gd.reauthrequest.ReauthRequest;
import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gd.services.ReauthClient;
import com.solmetro.gd.services.ReauthListener;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

public final class ReauthClientImpl implements ReauthClient {
	
	/**
	 * Holds fully built ReauthRequest objects rather than raw arguments, and is filled only while
	 * iccManager is null.
	 */
	private LinkedList<ReauthRequest> queue;
	private IccManager iccManager = null;
	private ReauthListener listener = null;
	
	public ReauthClientImpl() {
		GTLog.logTagged( 16, "pltut", "ReauthClientImpl() IN" + "\n" );
		queue = new LinkedList<ReauthRequest>();
		GTLog.logTagged( 16, "pltut", "ReauthClientImpl() OUT" + "\n" );
	}

	public synchronized void sendReauthRequest(String id, String requester, String title, String message, long timeout, long reauthTtlMillis, int retries, boolean servicesApplication, boolean notificationsRegistered)
			throws GTServicesException {
		ReauthRequest myRequest = null;
		
		GTLog.logTagged( 16, "pltut", "sendReauthRequest( " + id + " ) IN" + "\n" );
		
		// Built on both paths, so a queued object is the same one that is later sent.
		myRequest = new ReauthRequest(id, requester, title, message, timeout, reauthTtlMillis, retries, servicesApplication, notificationsRegistered);
		
		if (iccManager != null) 
		{
			// there is no saved state here
			GTLog.logTagged( 16, "pltut", " sendReauthRequest() processing right away" + "\n" );
			try
			{
				// The request gets the current manager and is then sent. A failure is checked by
				// User0Checker and rethrown.
				myRequest.setIccManager(iccManager);
				myRequest.send();
			}
			catch (GTServicesException e)
			{
				GTLog.logTagged( 12, "pltut", " sendReauthRequest() GTServicesException:" + "\n" );
				User0Checker.checkException(e);
				throw e;
			}
			
		} 
		else 
		{
			GTLog.logTagged( 16, "pltut", " sendReauthRequest() saving for later processing" + "\n" );
			queue.add(myRequest);
		}
		GTLog.logTagged( 16, "pltut", "sendReauthRequest() OUT" + "\n" );
	}

	public synchronized void setListener(ReauthListener listener) throws ListenerAlreadySetException {
		GTLog.logTagged( 16, "pltut", "setListener(" + listener + ")" + "\n" );
		// should not be called twice
		if (this.listener != null) {
			throw new ListenerAlreadySetException();
		}
		this.listener = listener;
		if (iccManager != null) 
		{
			try 
			{
				iccManager.setReauthListener(listener);
			} 
			catch (ListenerAlreadySetException e) 
			{
				GTLog.logTagged(12, "pltut", "setListener setIccManager() exception " + e.getMessage() + "\n");					
			}
		}		
	}

	/**
	 * manager must not be null. The listener is set first so that replay failures can be reported.
	 */
	public synchronized void setIccManager(IccManager manager) 
	{
		GTLog.logTagged( 16, "pltut", "setIccManager(" + manager + ") IN" + "\n" );
		
		this.iccManager = manager;
		try
		{
			iccManager.setReauthListener(listener);
		}
		catch (ListenerAlreadySetException e) 
		{
			GTLog.logTagged(12, "pltut", " setIccManager() exception " + e.getMessage() + "\n");
		}
		
		while (!queue.isEmpty()) //check Queue until it becomes empty for queued Reauth req
		{			
			// Each request is removed before sending, so a failed one is dropped and the rest
			// still run.
			ReauthRequest next = queue.remove();
			GTLog.logTagged(16, "pltut", " setIccManager() processing queued reauth req: " + next.getId() + "\n");
			try
			{
				next.setIccManager(iccManager);
				next.send();
			}
			catch (GTServicesException exception) 
			{
				GTLog.logTagged(12, "pltut", "setIccManager() Exception: " + exception.getMessage() + "\n");
				
				// The listener must be a ReauthProvider here. It receives an empty id and the
				// fixed values 500 and 0, and the error is not rethrown.
				if (listener != null)
				{
					((ReauthProvider) listener).onReauthResponse("", 500, 0);
				}
			}
		}
		GTLog.logTagged( 16, "pltut", "setIccManager() OUT" + "\n" );
	}
}
