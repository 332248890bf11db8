/*
 * An immutable reply to an incoming service request, with address, payload, short message,
 * attachments, foreground option and a data-only flag. The static factories fill these for error,
 * error-code, map and acknowledgement replies. GDProvidedServiceRequest passes the result to
 * GDService.replyTo.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;

import java.util.Map;

public class ServiceReply {
  /**
   * The first argument becomes the reply address. The error object built from code, message and
   * optional data is the payload, and the reply is not data-only.
   */
  static ServiceReply createErrorReply(
          String actualServiceRequest, String requestId,
          int code, String msg, Object optData,
          GDICCForegroundOptions options) {
    return new ServiceReply(actualServiceRequest,
            new GDServiceError(code, msg, optData), // payload
            msg, // short message
            null, // attachments
            options,
            false); // is data only?
  }
  /**
   * The payload is a library error built from the code alone, with no message.
   */
  static ServiceReply createErrorCodeReply(
          String actualServiceRequest, String requestId,
          GDServiceErrorCode code,
          GDICCForegroundOptions options) {
    return new ServiceReply(actualServiceRequest,
            new GDServiceError(code),  // payload
            null, // short message
            null, // attachments
            options,
            false); // dataOnly

  }

  /**
   * The response map is the whole payload, marked data-only.
   */
  static ServiceReply createMapReply(
          String actualServiceRequest, String requestId,
          Map<String, Object> responseMap,
          GDICCForegroundOptions options) {
    return new ServiceReply(actualServiceRequest,
            responseMap,
            null, // short message
            null, // attachments
            options,
            true); // dataOnly

  }

  /**
   * An acknowledgement carries nothing but the options and is marked data-only.
   */
  static ServiceReply createAckReply(
          String actualServiceRequest, String requestId,
          GDICCForegroundOptions options) {
    return new ServiceReply(actualServiceRequest,
            null, // payload
            null, // short message
            null, // attachments
            options,
            true); // dataOnly
  }

    /**
     * All fields are final, so a reply cannot change after it is built; none of the factories set
     * attachments.
     */
    public ServiceReply(
            String address, Object payload,
            String message, String [] attachments,
            GDICCForegroundOptions options, boolean dataOnly) {
        this.address = address;
        this.payload = payload;
        this.message = message;
        this.attachments = attachments;
        this.options = options;
        this.dataOnly = dataOnly;
    }

    public String getAddress() {
        return address;
    }

    public String [] getAttachments() {
        return attachments;
    }

    public String getMessage() {
        return message;
    }

    public GDICCForegroundOptions getOptions() {
        return options;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isDataOnly() {
        return dataOnly;
    }

//__________________________________________________________________
// Members
    protected final String address;
    protected final Object payload;

    protected final String message;
    protected final String [] attachments;
    protected final GDICCForegroundOptions options;
    protected final boolean dataOnly;
}
