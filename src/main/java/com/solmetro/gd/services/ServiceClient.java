/*
 * Sends requests to an inter-app service, and cancels them, through a lazily created singleton
 * bound to a NativeServiceClient callback object. sendRequest checks the binding and
 * authorization, then validates the payload type. It wraps the payload in a Bundle tagged as an
 * object and hands it to the client session with a foreground mode, returning the session's string
 * result. Listeners registered before setCallback are held and forwarded when the callback
 * arrives.
 */
package com.solmetro.gd.services;

import android.os.Bundle;

import com.solmetro.gd.auth.AuthorizationState;
import com.solmetro.gd.checks.StateChecks;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.iccbridge.ClientSession;
import com.solmetro.gd.iccbridge.IccException;
import com.solmetro.gd.iccbridge.IccOptions;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceErrorHandler;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.icc.NativeServiceClient;
import com.solmetro.gd.delegation.ClientSessionImpl;
import com.solmetro.gt.ndkproxy.icc.IccRequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

  public final class ServiceClient

{

  private static ServiceClient instance = null;

  /**
   * Null until setCallback; sendRequest and cancel refuse to work while it is null, and every use
   * casts it to NativeServiceClient.
   */
  ServiceCallback callback;

  GDServiceClientListener listener;

  

  private ServiceClient() {}

  

  public static synchronized ServiceClient getInstance()

  {

    if (instance == null) {

      instance = new ServiceClient();

    }

  

    return instance;

  }

  

  public void setCallback(ServiceCallback callback)

  {

    this.callback = callback;

    

    // Forwards a listener registered earlier, so setListener may run before setCallback.
    if (listener != null)

    {

      ((NativeServiceClient) callback).setListener(listener);

    }

  }

  

  public String sendRequest(String service, String operation, String requesterId, String messageId, Object payload, String[] attachments, GDICCForegroundOptions foregroundSetting)

    throws GDServiceException, GDNotAuthorizedError

  {

    if (callback == null) {

      StateChecks.failNotInitialized();

    }

    AuthorizationState.getInstance().checkAuthorized();

    

    ClientSession session = ((NativeServiceClient) callback).getSession();

    

    if (service == null) {

      throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);

    }

    // Unlike the response path, a GDServiceError payload is rejected here. Only null, the listed
    // value types, ArrayList and Map implementations pass.
    if ((payload != null) && (!(payload instanceof Boolean)) && (!(payload instanceof Double)) && (!(payload instanceof Integer)) && (!(payload instanceof Map)) && (!(payload instanceof ArrayList)) && (!(payload instanceof String)) && (!(payload instanceof byte[]))) {

      throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);

    }

    

    Bundle bundle = new Bundle();

    bundle.putSerializable("GDServicesBundleTypeKey", "GDBundleTypeObject");

    bundle.putSerializable("GDBundlePayLoad", (Serializable) payload);

    

    try

    {

      // Converts through the ordinal, so a null foregroundSetting throws before the session is
      // reached and is not caught below.
      IccOptions.ForegroundMode option = IccOptions.ForegroundMode.fromOrdinal(foregroundSetting.ordinal());

      

      ClientSessionImpl sess = (ClientSessionImpl) session;

      

      return sess.sendRequest(service, operation, requesterId, messageId, bundle, attachments, option);

    }

    catch (IccException error)

    {

      // Logs the bridge error's message and text before converting and rethrowing it.
      GDLog.log(12, "Exception = " + error.getMessage() + " error = " + error.toString());

      throw GDServiceErrorHandler.GDServiceException(error);

    }

  }

  

  public void cancel(String messageId)

    throws GDServiceException, GDNotAuthorizedError

  {

    if (callback == null) {

      StateChecks.failNotInitialized();

    }

    AuthorizationState.getInstance().checkAuthorized();

    

    ClientSession session = ((NativeServiceClient) callback).getSession();

    

    try

    {

      ClientSessionImpl sess = (ClientSessionImpl) session;

      

      // Cancels by message ID through the request manager singleton; bridge failures surface as
      // GDServiceException.
      IccRequestManager.getInstance().cancel(messageId);

    }

    catch (IccException e)

    {

      throw GDServiceErrorHandler.GDServiceException(e);

    }

  }

  

  /**
   * Goes straight to the bound callback when present; otherwise the listener is held until
   * setCallback.
   */
  public void setListener(GDServiceClientListener listener)

    throws GDServiceException, GDNotAuthorizedError

  {

    if (callback != null) {

      ((NativeServiceClient) callback).setListener(listener);

    } else {

      this.listener = listener;

    }

  }

}
