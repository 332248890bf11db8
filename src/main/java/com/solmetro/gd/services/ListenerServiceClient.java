/*
 * Sends responses to an inter-app service, and cancels them, through a lazily created singleton
 * bound to a provider object by setService. Each send checks the binding and authorization, then
 * validates the payload type. It packs either a plain object or a GDServiceError into a Bundle
 * under fixed keys and hands that to the provider connection with a foreground mode. A listener
 * set before binding is kept in a field and passed on when setService runs.
 */
package com.solmetro.gd.services;

import android.os.Bundle;

import com.solmetro.gd.auth.AuthorizationState;
import com.solmetro.gd.checks.StateChecks;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.iccbridge.IccException;
import com.solmetro.gd.iccbridge.IccOptions;
import com.solmetro.gd.iccbridge.ProviderConnection;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceErrorHandler;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gd.ndkproxy.icc.NativeServiceProvider;
import com.solmetro.gd.delegation.ProviderConnectionImpl;
import com.solmetro.gt.ndkproxy.icc.IccRequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

  public final class ListenerServiceClient

{

  private static ListenerServiceClient instance = null;

  /**
   * Null until setService, and sendMessage and cancel refuse to work while it is null. Every use
   * casts it to NativeServiceProvider.
   */
  ListenerServiceCallback service;

  GDServiceListener listener;

  

  private ListenerServiceClient() {}

  

  public static synchronized ListenerServiceClient getInstance()

  {

    if (instance == null) {

      instance = new ListenerServiceClient();

    }

    return instance;

  }

  

  public void setService(ListenerServiceCallback service) {

    this.service = service;

    

    // Replays a listener registered before the binding, so setListener may be called before
    // setService.
    if (listener != null)

    {

      ((NativeServiceProvider) service).setListener(listener);

    }

  }

  

  public void sendMessage(final String service, Object data, GDICCForegroundOptions foregroundSetting, String[] attachments, String token)

    throws GDServiceException, GDNotAuthorizedError

  {

    if (this.service == null) {

      StateChecks.failNotInitialized();

    }

    AuthorizationState.getInstance().checkAuthorized();

    ProviderConnection conn = ((NativeServiceProvider) this.service).getConnection();

    

    // A null target name fails with invalid parameters, but only after the binding and
    // authorization checks have passed.
    if (service == null) {

      throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);

    }

    

    // Accepted payloads are null or one of the listed types. A LinkedList, for example, is
    // rejected because only ArrayList is listed, while any Map implementation passes.
    if ((data != null) && (!(data instanceof Boolean)) && (!(data instanceof Double)) && (!(data instanceof Integer)) && (!(data instanceof Map)) && (!(data instanceof ArrayList)) && (!(data instanceof String)) && (!(data instanceof byte[])) && (!(data instanceof GDServiceError)))

    {

      throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);

    }

    

    Bundle bundle = new Bundle();

    

    // A plain payload is tagged as an object. A GDServiceError is flattened into separate code,
    // custom-flag, message and details entries tagged as an error.
    if (!(data instanceof GDServiceError))

    {

      bundle.putSerializable("GDServicesBundleTypeKey", "GDBundleTypeObject");

      

      bundle.putSerializable("GDBundlePayLoad", (Serializable) data);

    }

    else

    {

      GDServiceError error = (GDServiceError)data;

      boolean isCustom = false;

      int errorCode;

      

      if (error.getErrorCode() == GDServiceErrorCode.GDServicesErrorCustom)

      {

        isCustom = true;

      }

      

      // A custom error sends its app-defined code with the flag true. Otherwise the enum's numeric
      // value is sent with the flag false.
      if (isCustom) {

        errorCode = error.getCustomErrorCode();

      } else {

        errorCode = error.getErrorCode().getValue();

      }

      

      bundle.putSerializable("GDServicesBundleTypeKey", "GDBundleTypeError");

      

      bundle.putSerializable("GDBundleErrorCode", Integer.valueOf(errorCode));

      

      bundle.putSerializable("GDBundleCustomError", Boolean.valueOf(isCustom));

      

      bundle.putSerializable("GDServicesErrorMessageKey", error.getMessage());

      

      bundle.putSerializable("GDBundlePayLoad", (Serializable)error.getDetails());

    }

    

    try

    {

      // Converts the public option through its ordinal, so a null foregroundSetting throws here
      // outside the IccException handler.
      final IccOptions.ForegroundMode option = IccOptions.ForegroundMode.fromOrdinal(foregroundSetting.ordinal());

      

      ProviderConnectionImpl connection = (ProviderConnectionImpl)conn;

      

      connection.sendResponse(service, bundle, option, attachments, token);

    }

    catch (IccException error)

    {

      // A background-sender error is not rethrown. Instead, a thread waits one second and cancels
      // by the service name, ignoring any failure, so the caller sees a normal return.
      if (error.getErrorCode() == IccException.ErrorCode.SERVICES_SENDING_APP_IN_BACKGROUND) {

        try

        {

          // Sending app is in the background: call cancel on a separate thread after a short delay

          Thread thread = new Thread(new Runnable()

          {

            @Override
            public void run() {

              try {

                Thread.sleep(1000L);

                cancel(service);

              } catch (InterruptedException e) {

              } catch (GDServiceException e) {

              }

            }

          });

          thread.start();

        }

        catch (Throwable localThrowable) {}

      }

      else

      {

        throw GDServiceErrorHandler.GDServiceException(error);

      }

    }

  }

  

  /**
   * Uses the same binding and authorization checks as sendMessage, then cancels by service name
   * through the request manager singleton and rethrows bridge errors as GDServiceException.
   */
  public void cancel(String service)

    throws GDServiceException, GDNotAuthorizedError

  {

    if (this.service == null) {

      StateChecks.failNotInitialized();

    }

    AuthorizationState.getInstance().checkAuthorized();

    

    ProviderConnection conn = ((NativeServiceProvider) this.service).getConnection();

    

    try

    {

      ProviderConnectionImpl connection = (ProviderConnectionImpl)conn;

      

      IccRequestManager.getInstance().cancel(service);

    }

    catch (IccException e)

    {

      throw GDServiceErrorHandler.GDServiceException(e);

    }

  }

  

  /**
   * Registers directly when a provider is bound; otherwise the listener waits in the field until
   * setService.
   */
  public void setListener(GDServiceListener listener)

    throws GDServiceException, GDNotAuthorizedError

  {

    if (this.service != null) {

      ((NativeServiceProvider)this.service).setListener(listener);

    } else {

      this.listener = listener;

    }

  }

}
