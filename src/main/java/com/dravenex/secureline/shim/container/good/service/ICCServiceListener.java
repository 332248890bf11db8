/*
 * Receives inter-container (ICC) service requests from other apps, checks them and turns them into
 * in-app actions such as opening a conversation, placing a secure call or sharing received files.
 * Handlers registered by service id form the table of supported services and actions.
 * onReceiveMessage wraps each incoming message in a GDProvidedServiceRequest, checks authorization
 * first and then version, service and method, and on the first failed check replies with an error
 * and returns. A request that passes is acknowledged before the action runs, and the action
 * depends on whether a context exists and the user is registered. initialize must be called on the
 * shared instance before the container can deliver requests to it.
 */
package com.dravenex.secureline.shim.container.good.service;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import app.common.util.AppPreferences;
import app.contacts.model3.MbnInfo2;
import app.member.model.ContactDao;
import app.log.Logger;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.SecureSmsApi;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles initialization and routing of Good ICC service requests.
 */
public class ICCServiceListener implements GDServiceListener {
	/**
	 * App states returned by getAppState: no application context, a context but no registered
	 * user, and a registered user; onReceiveMessage acts only in the last two.
	 */
	private static final int STATE_NO_CONTEXT = 0;
	private static final int STATE_NOT_BB = 1;
	private static final int STATE_BB = 2;

	
	/**
	 * Created eagerly, so getInstance returns the same object every time without locking.
	 */
	private static final ICCServiceListener INSTANCE = new ICCServiceListener();
	private String TAG = "SecureGDServiceProviderListener";
	/**
	 * Keyed by GDServiceHandler.getServiceId; registering a second handler with the same id
	 * replaces the first, and lookups are exact and case-sensitive.
	 */
	private final Map<String,GDServiceHandler> services = new ConcurrentHashMap<String,GDServiceHandler>();
	
	private int getAppState() {
		Context context = CTAppExtension.getAppContext();
		if (context != null) {
			if (AppPreferences.isUserRegistered(context)){
				return STATE_BB;
			} else { 
				return STATE_NOT_BB;
			}
		}
		return STATE_NO_CONTEXT;
	}

	/**
	 * Runs three checks in a fixed order (version, registered service, supported method) and stops
	 * at the first failure, which has already sent its error reply and toast, so the caller must
	 * not reply again when this returns false.
	 */
	private boolean checkCompatible(GDProvidedServiceRequest request)
	{
	    // Only version 1.0.0.0 of the service protocol is supported;
	    // on a version mismatch the client gets a version error reply.
		if(!"1.0.0.0".equals(request.getVersion()))
		{
			Logger.warn(TAG,"checkSL2GDServicesCompatible: Verions os not 1.0.0.0. It is = " + request.getVersion());
			request.replyErrorCode(GDServiceErrorCode.GDServicesErrorServiceVersionNotFound, GDICCForegroundOptions.PreferMeInForeground);
			showToast("Unsupported Service Version");
			return false;
		}
		
		final GDServiceHandler handler = services.get(request.getService());
		if(handler == null) {
			Logger.warn(TAG, "checkSL2GDServicesCompatible: Unsupported Service=" + request.getService());
			request.replyErrorCode(GDServiceErrorCode.GDServicesErrorServiceNotFound, GDICCForegroundOptions.PreferMeInForeground);
			showToast("Unsupported Service");
			return false;
		}
		
		if(!handler.handlesAction(request.getMethod())) {
			Logger.warn(TAG, "checkSL2GDServicesCompatible: Unsupported Service Method=" + request.getMethod());
			request.replyErrorCode(GDServiceErrorCode.GDServicesErrorMethodNotFound, GDICCForegroundOptions.PreferMeInForeground);
			showToast("Unsupported Service Method");
			return false;
		}
		
		return true;
	}

	/**
	 * Authorization is tested before the context, so an unauthorized app gets code 1000 even
	 * without a context. The toast is shown only when a context exists because showToast reads it,
	 * so the null-context case (1001) shows none.
	 */
	private boolean checkAuthorized(GDProvidedServiceRequest request) {
		if (!SecureLauncherActivity.isAuthorized()) {
			// reply to the client that the app is not authorized
            request.replyError(1000, "SL2 BB is not authorized. Please authorize and retry.", false, GDICCForegroundOptions.PreferMeInForeground); 
			if (CTAppExtension.getAppContext() != null) {
				showToast("SL2 BB is not authorized. Please authorize and retry.");
			}
            return false;   
		} else if (CTAppExtension.getAppContext() == null) {
			// reply to the client that app context is null
            request.replyError(1001, "SL2 BB context is NULL. Please authorize and retry.", false, GDICCForegroundOptions.PreferPeerInForeground); 
            return false;
		}
		return true;
	}

	/**
	 * Posts to the main looper so the toast is shown on the UI thread whichever thread calls this;
	 * it needs a non-null application context at call time, and a failure while showing is only
	 * logged.
	 */
	private void showToast(final String message) {
        final Handler handler = new Handler(CTAppExtension.getAppContext().getMainLooper());
        handler.post(() -> {
            try {
                Toast.makeText(CTAppExtension.getAppContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.warn(TAG, "Error displaying toast=" + e.getMessage());
            }
        });
    }

	public static ICCServiceListener getInstance() { return INSTANCE; }

	/**
	 * Returns 0 when no contact entry matches the global id.
	 */
	private static long getMemberIdByGlobalId(String globalId) {
		MbnInfo2 _mbn = ContactDao.getInstance().findMbnByGlobalId(globalId);

		if (_mbn != null){
			return _mbn.getMemberId();
		}
		return 0;
	}

	/**
	 * Routes a request to the handler registered for its service.
	 */
    private void handleAppRequest(GDProvidedServiceRequest request)
    {
	    // Logging request information
        Logger.debug(TAG, "handleAppRequest(\"" + request.getService() + "\", \"" + request.getVersion() + "\", \"" + request.getSourceAddress() + "\", \"" + request.getMethod() + "\", (params), (attachments), \"" + request.getRequestId() + "\")");

        // Finding handler
        final GDServiceHandler handler = services.get(request.getService());
        // Request handling
        if(handler != null) {
            handler.handleRequest(request);
        }
        else { // If service was not found then return error
            // Unlike checkCompatible, this path asks for the peer in the foreground and shows no
            // toast.
            request.replyErrorCode(GDServiceErrorCode.GDServicesErrorServiceNotFound, GDICCForegroundOptions.PreferPeerInForeground);
        }
    }

    private void handleFrontRequest(GDProvidedServiceRequest request)
    {
    	// Check API version
    	if(!"1.0.0.0".equals(request.getVersion()))
    	{
    		Logger.debug(TAG, "handleFrontRequest: ERROR!");
            request.replyErrorCode(GDServiceErrorCode.GDServicesErrorServiceVersionNotFound, GDICCForegroundOptions.PreferPeerInForeground);
            return;
    	}

    	// Handling front service service request
		if (request.getMethod().equals("FRONT_REQ"))
		{
			try
			{
				Logger.debug(TAG, "handleFrontRequest: GDService.bringToFront");
				GDService.bringToFront(request.getSourceAddress());
			} catch (GDServiceException e)
			{
				Logger.debug(TAG, "handleFrontRequest: bringToFront: " + e.getMessage());
			}
		}
		else
		{
			request.replyErrorCode(GDServiceErrorCode.GDServicesErrorMethodNotFound, GDICCForegroundOptions.PreferPeerInForeground);	
		}    	
    }

	/**
	 * Brings the given application to the foreground.
	 */
	public void bringToFront(String applicationID) {
		Logger.debug(TAG,"bringToFront(\"" + applicationID);
		try {
			// A failure is logged with its exception and not rethrown, so callers cannot tell
			// whether the app came to the front.
			GDService.bringToFront(applicationID);
		} catch (GDServiceException e) {
			Logger.errorWithException(TAG, "bringToFront: Error: " + e.getMessage(), e);
		}
	}

	/**
	 * Registers this object as the ICC service listener.
	 */
	public void initialize() {
		// A failure here becomes an unchecked RuntimeException, so the caller stops instead of
		// running without a service listener.
		try {
			GDService.setServiceListener(this);
		} catch (GDServiceException e) {
			Logger.errorWithException(TAG, "initialize: cannot set ICC Service Listener: " + e.getMessage(),e);
			throw new RuntimeException("Cannot start ICC service");
		}
	}


	public void registerService(GDServiceHandler handler)
	{
		// Must run before requests for this service arrive; until then checkCompatible rejects
		// them as an unsupported service.
		services.put(handler.getServiceId(), handler);
	}

	@Override
	public void onMessageSent(String clientAppName, String requestId, String[] attachments) {
		Logger.debug(TAG, "onMessageSent: request Id = "+requestId);
	}

	@Override
	public void onReceiveMessage(String clientAppName, String service, String version, String method,
								 Object params, String[] attachments, String requestId) {

		Logger.debug(TAG, "onReceiveMessage: clientAppName=" + clientAppName);
		Logger.debug(TAG, "onReceiveMessage: service=" + service);
		Logger.debug(TAG, "onReceiveMessage: version=" + version);
		Logger.debug(TAG, "onReceiveMessage: method=" + method);
		Logger.debug(TAG, "onReceiveMessage: params=" + TextFormatUtils.ellipsize((params != null) ? params.toString() : null));
		Logger.debug(TAG, "onReceiveMessage: attachments=" + ((attachments != null) ? attachments.length: "NULL"));
		Logger.debug(TAG, "onReceiveMessage: requestId=" + requestId);
		// The request object carries the reply channel; every check below replies through it.
		GDProvidedServiceRequest request = new GDProvidedServiceRequest(
				clientAppName,
				service,
				version,
				method,
				params,
				attachments,
				requestId);
		
		// Authorization is checked before compatibility, so an unauthorized request gets code 1000
		// even for an unknown service; each early return also clears keyboardVisible.
		if (!checkAuthorized(request)) {
			
			CommonUtils.keyboardVisible = false;
			return;
		}

		if (!checkCompatible(request))
		{
			CommonUtils.keyboardVisible = false;
			return;
		}

		// Set only after both checks pass, and cleared again at the end of this method after the
		// two-second pause.
		CommonUtils.keyboardVisible = true;

		// The ack is sent before the action runs, so the client sees success even when nothing
		// below happens, for example in STATE_NO_CONTEXT or for an unmatched service. The
		// registered handler's handleRequest is not called on this path.
		request.replyAck(GDICCForegroundOptions.PreferMeInForeground);
		
		String address = "";
		String displayName = "";
		String addresses = "";

		// params must be a HashMap whose "addresses" entry is itself a map holding the number
		// under "value". For example, {addresses={value=+1 (555) 010-0000}, displayName=Desk}
		// gives address "+15550100000". A different type throws ClassCastException, and without
		// params or addresses the address stays empty.
		if (params != null){

			@SuppressWarnings("unchecked")
			HashMap<String, ?> paramsMap = (HashMap<String, ?>)params;

			@SuppressWarnings("unchecked")
			HashMap<String, String> addr = (HashMap<String, String>)paramsMap.get("addresses");
			addresses = (addr != null) ? addr.get("value") : null;
			displayName = (String)paramsMap.get("displayName");
			address = (addresses != null) ? PhoneNumberUtils.stripSeparators(addresses) : "";

		}

		// STATE_NO_CONTEXT has no case, so nothing opens even though the request was already
		// acknowledged.
		final int appState = getAppState();
		switch(appState) {
			case STATE_NOT_BB:
				SecureSmsApi.openLauncherWithPrompt(CTAppExtension.getAppContext());
				break;
			case STATE_BB:
				// If sending message
				if ("com.solmetro.gdservice.send-text-message".equalsIgnoreCase(service)) {


					Logger.debug(TAG, "ICC sending SSMS " + TextFormatUtils.redact(TextFormatUtils.formatNumber(address)) + " @" + TextFormatUtils.ellipsize(displayName) + ": in onReceiveMessage");

					SecureSmsApi.openConversationWith(CTAppExtension.getAppContext(), address);
				}
				// If Place call happens
				else if ("com.solmetro.gdservice.place-call".equalsIgnoreCase(service)) {

					Logger.debug(TAG, "ICC placing secure call to " + TextFormatUtils.redact(TextFormatUtils.formatNumber(address)) + "@ " + TextFormatUtils.ellipsize(displayName) + ": in onReceiveMessage");
					// An empty address, for example when params held no addresses, opens the calls
					// tab instead of dialling.
					if(address.equalsIgnoreCase("") || address.equalsIgnoreCase(null))
					{
						SecureSmsApi.openCallsTab(CTAppExtension.getAppContext());
					} else {
						SecureSmsApi.initiateSecureCall(address);
					}
				}
				// If getting shared file
				else if ("com.solmetro.gdservice.transfer-file".equalsIgnoreCase(service)) {

					Logger.debug(TAG, "ICC sharing received file + displayName: in onReceiveMessage");

					// Attachments are passed on unchanged and may be null.
					SecureSmsApi.shareWithDialog(CTAppExtension.getAppContext(), attachments);
				} else { Logger.debug(TAG, "onReceiveMessage: invalid request: in onReceiveMessage");
				}
				break;
		}

	    try {
	    	// Blocks the calling thread for 2 s while keyboardVisible stays true; an interrupt is
	    	// logged and the flag is still cleared afterwards.
	    	Thread.sleep(2000);
	    } catch (InterruptedException ie) {
	    	Logger.errorWithException(TAG, "Exception thrown when calling sleep", ie);
	    }
	    CommonUtils.keyboardVisible = false;
	}

	@Override
	public void onReceivingAttachmentFile(String clientAppName, String service, long bytesTransferred, String fileName) {}

	@Override
	public void onReceivingAttachments(String application, int attachmentCount, String requestId) {}
}
