/*
 * Accepts certificate signing requests made of eight string values and either forwards them
 * straight to an IccManager or, while none is attached, keeps them in a FIFO queue. setIccManager
 * attaches the manager, registers the stored CSR listener on it, then replays queued requests in
 * arrival order. sendCSRRequest and setIccManager synchronize on the instance, so a request either
 * lands in the queue before the drain or is sent directly after it.
 */
package com.solmetro.gd.delegation;

import com.solmetro.gd.csr.CertificateSigningRequestHandler;
import com.solmetro.gd.multiuser.User0Checker;
import com.solmetro.gd.services.CertificateSigningRequestClient;
import com.solmetro.gd.services.CertificateSigningRequestListener;
import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

public class CertificateSigningRequestClientImpl implements CertificateSigningRequestClient {
	
	/**
	 * Filled only while no manager is attached, and drained head-first by setIccManager.
	 */
	private LinkedList<CsrRequest> queue;
	private IccManager iccManager = null;
	private CertificateSigningRequestListener listener = null;
	
	private final class CsrRequest //CsrRequest - delegate requesting Certificate Signing Request
	{		
		public String value0;
		public String value1;
		public String value2;
		public String value3;
		public String value4;
		public String value5;
		public String value6;
		public String value7;

		/**
		 * Stores the eight values by position. value0 is the one that is logged and reported back
		 * on failure.
		 */
		public CsrRequest(String lv_value0, String lv_value1, String lv_value2, String lv_value3, String lv_value4, String lv_value5, String lv_value6, String lv_value7) {
			this.value0 = lv_value0;
			this.value1 = lv_value1;
			this.value2 = lv_value2;
			this.value3 = lv_value3;
			this.value4 = lv_value4;
			this.value5 = lv_value5;
			this.value6 = lv_value6;
			this.value7 = lv_value7;
		}
	}
	
	public CertificateSigningRequestClientImpl() {
		GTLog.logTagged( 16, "jvf", "CertificateSigningRequestClientImpl IN" + "\n" );
		queue = new LinkedList<CertificateSigningRequestClientImpl.CsrRequest>();
		GTLog.logTagged( 16, "jvf", "CertificateSigningRequestClientImpl OUT" + "\n" );
	}

	/**
	 * Only value0 is logged. With a manager attached, a failure goes through User0Checker and is
	 * rethrown; without one, the request is queued and the call succeeds.
	 */
	public synchronized void sendCSRRequest(String lv_value0, String lv_value1, String lv_value2, String lv_value3, String lv_value4, String lv_value5, String lv_value6, String lv_value7)
			throws GTServicesException {
		CsrRequest myRequest = null;
		
		GTLog.logTagged( 16, "jvf", "sendCSRRequest( " + lv_value0 + " ) IN" + "\n" );
		if (iccManager != null) 
		{
			// there is no saved state here
			GTLog.logTagged( 16, "jvf", " sendCSRRequest() processing right away" + "\n" );
			try
			{
				this.iccManager.sendCsrRequest(lv_value0, lv_value1, lv_value2, lv_value3, lv_value4, lv_value5, lv_value6, lv_value7,null, null);
			}
			catch (GTServicesException e)
			{
				GTLog.logTagged( 12, "jvf", " sendCSRRequest() GTServicesException:" + "\n" );
				User0Checker.checkException(e);
				throw e;
			}
			
		} 
		else 
		{
			GTLog.logTagged( 16, "jvf", " sendCSRRequest() saving for later processing" + "\n" );
			myRequest = new CsrRequest(lv_value0, lv_value1, lv_value2, lv_value3, lv_value4, lv_value5, lv_value6, lv_value7);
			queue.add(myRequest);
		}
		GTLog.logTagged( 16, "jvf", "sendCSRRequest() OUT" + "\n" );
	}

	/**
	 * Not synchronized. Only the first non-null listener is kept, and a refusal by the manager is
	 * only logged.
	 */
	public void setListener(CertificateSigningRequestListener listener) throws ListenerAlreadySetException {
		GTLog.logTagged( 16, "jvf", "setListener(" + listener + ")" + "\n" );
		// should not be called twice
		if (this.listener != null) {
			throw new ListenerAlreadySetException();
		}
		this.listener = listener;
		if (iccManager != null) 
		{
			try 
			{
				iccManager.setCsrListener(listener);
			} 
			catch (ListenerAlreadySetException e) 
			{
				GTLog.logTagged(12, "jvf", "setListener setIccManager() exception " + e.getMessage() + "\n");					
			}
		}		
	}

	/**
	 * manager must not be null. The listener is registered first so that failures of replayed
	 * requests can be reported to it.
	 */
	public synchronized void setIccManager(IccManager manager) 
	{
		GTLog.logTagged( 16, "jvf", "setIccManager(" + manager + ") IN" + "\n" );
		
		this.iccManager = manager;
		try 
		{
			iccManager.setCsrListener(listener);
		} catch (ListenerAlreadySetException e) {
			GTLog.logTagged(12, "jvf", " setIccManager() exception " + e.getMessage() + "\n");
		}
		
		while (!queue.isEmpty()) //check Queue until it becomes empty for queued CSR req
		{			
			// Each request is removed before it is sent, so a failed one is not retried and the
			// loop continues.
			CsrRequest next = queue.remove();
			GTLog.logTagged(16, "jvf", " setIccManager() processing queued CSR req: " + next.value0 + "\n");
			try
			{
				this.iccManager.sendCsrRequest(next.value0,next.value1,next.value2,next.value3,next.value4,next.value5,next.value6,next.value7, null, null);
			}
			catch (GTServicesException exception) 
			{
				GTLog.logTagged(12, "jvf", "setIccManager() Exception: " + exception.getMessage() + "\n");
				
				// The listener must be a CertificateSigningRequestHandler here or the cast fails.
				// The result passes value0 in two slots with false, and the exception is not
				// rethrown.
				if (listener != null)
				{
					((CertificateSigningRequestHandler) listener).onCertificateSigningResult(0, null, next.value0, next.value0, false);
				}
			}
		}
		GTLog.logTagged( 16, "jvf", "setIccManager() OUT" + "\n" );
	}
}
