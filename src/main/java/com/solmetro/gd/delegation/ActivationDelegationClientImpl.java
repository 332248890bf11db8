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

/**
 * Client for activation delegation. Requests made before setIccManager are queued with all six
 * arguments and sent in order once a manager arrives.
 */
public final class ActivationDelegationClientImpl implements ActivationDelegationClient {
	
	private LinkedList<ActivationRequest> queue;
	private IccManager iccManager = null;
	private ActivationDelegationClientListener listener = null;
	
	/**
	 * Fields follow sendActivationRequest's parameter order: value0 is userID through value5,
	 * which is enrollServerPort.
	 */
	private final class ActivationRequest //ActivationRequest - delegate requesting activation service
	{		
		public String value0;
		public String value1;
		public String value2;
		public String value3;
		public String value4;
		public String value5;

		public ActivationRequest(String lv_value0, String lv_value1, String lv_value2, String lv_value3, String lv_value4, String lv_value5) {
			this.value0 = lv_value0;
			this.value1 = lv_value1;
			this.value2 = lv_value2;
			this.value3 = lv_value3;
			this.value4 = lv_value4;
			this.value5 = lv_value5;
		}
	}
	
	public ActivationDelegationClientImpl() {
		GTLog.logTagged( 16, "zrc", "ActivationDelegationClientImpl() IN" + "\n" );
		queue = new LinkedList<ActivationRequest>();
		GTLog.logTagged( 16, "zrc", "ActivationDelegationClientImpl() OUT" + "\n" );
	}

	public synchronized void sendActivationRequest(String userID, String userPassword, String skipUserId, String skipPassword, String enrollServerHost, String enrollServerPort) throws GTServicesException
	{
		ActivationRequest myRequest = null;
		
		GTLog.logTagged( 16, "zrc", "sendActivationRequest( " + userID + " ) IN" + "\n" );
		// The immediate path rethrows send failures. The queued path defers them to setIccManager,
		// where they go to the listener instead.
		if (iccManager != null) 
		{
			// there is no saved state here
			GTLog.logTagged( 16, "zrc", " sendActivationRequest() processing right away" + "\n" );
			try
			{
				// The last two arguments are always null on both paths.
				this.iccManager.sendActivationRequest(userID, userPassword, skipUserId, skipPassword, enrollServerHost, enrollServerPort,null, null);
			}
			catch (GTServicesException e)
			{
				GTLog.logTagged( 12, "zrc", " sendActivationRequest() GTServicesException:" + "\n" );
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
				GTLog.logTagged(12, "zrc", "setListener setIccManager() exception " + e.getMessage() + "\n");					
			}
		}		
	}

	public synchronized void setIccManager(IccManager manager) 
	{
		GTLog.logTagged( 16, "zrc", "setIccManager(" + manager + ") IN" + "\n" );
		
		this.iccManager = manager;
		try
		{
			// The listener goes to the manager before queued requests are sent, so their results
			// can be delivered.
			iccManager.setActivationDelegationListener(listener);
		}
		catch (ListenerAlreadySetException e) 
		{
			GTLog.logTagged(12, "zrc", " setIccManager() exception " + e.getMessage() + "\n");			
		}
		
		//check queue until it becomes empty for queued activation req
		while (!queue.isEmpty()) 
		{			
			ActivationRequest next = queue.remove();
			GTLog.logTagged(16, "zrc", " setIccManager() processing queued act req: " + next.value0 + "\n");
			try
			{
				iccManager.sendActivationRequest(next.value0,next.value1,next.value2,next.value3,next.value4,next.value5, null, null);
			}
			catch (GTServicesException exception) 
			{
				GTLog.logTagged(12, "zrc", "setIccManager() Exception: " + exception.getMessage() + "\n");
				
				// With no listener, a queued failure is only logged. Otherwise the listener must
				// be an ActivationDelegationHandler, and the result carries value0 (the userID)
				// twice with false.
				if (listener != null)
				{
					((ActivationDelegationHandler)listener).onActivationResult(0, null, null, null, next.value0, next.value0, false);
				}
			}
		}
		GTLog.logTagged( 16, "zrc", "setIccManager() OUT" + "\n" );
	}
}
