/*
 * Holds one incoming request to a service this app provides, keeping the sender's address and the
 * request ID. Each reply method builds a ServiceReply through a ServiceReply factory, stores it as
 * the current reply, then passes it to GDService.replyTo along with this request's ID. A failed
 * send is only logged, so the reply methods return normally either way.
 */
package com.dravenex.secureline.shim.container.good.service;

import app.log.Logger;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;

import java.util.Map;

/**
 * Wraps a request from an external application to our embedded service.
 */
public class GDProvidedServiceRequest extends BaseRequest {

    private static final String TAG = "SecureGDProvidedServiceRequest";

    protected final String sourceAddress;
    protected ServiceReply reply;

    /**
     * Builds a request with only address and ID: service, message, action and data are null and
     * the attachment list is empty.
     */
    public GDProvidedServiceRequest(String sourceAddress, String requestId) {
        this(sourceAddress,null, null, null, null, new String[0], requestId);

    }


    public GDProvidedServiceRequest(
            String sourceAddress, String service, String message, String action,
            Object data, String[] attachments, String requestId) {
        super(service, message, action, data, attachments);
        // The ID is stored in the base class; each reply method later reads the inherited
        // requestId field to address its reply.
        setRequestId(requestId);
        this.sourceAddress = sourceAddress;

    }


    /**
     * Passes address, payload, options and attachments from the reply, and takes the request ID
     * from the argument rather than the reply object.
     */
    private void sendReply(String requestId, ServiceReply reply) {
        try {
            GDService.replyTo(
                    reply.getAddress(),
                    reply.getPayload(),
                    reply.getOptions(),
                    reply.getAttachments(),
                    requestId);
        } catch (GDServiceException ex) {
            Logger.warn(TAG, "Error on replyTo:" + ex.getMessage());
        }
    }

    private void setReply(ServiceReply reply) {
        this.reply = reply;

    }

    public String getSourceAddress() {
        return sourceAddress;
    }


    /**
     * Null until a reply method has run; after that it holds the most recent reply, even if
     * sending it failed.
     */
    public ServiceReply getReply() {
        return reply;
    }

    /**
     * Send the reply to the client.
     */
    public void replyError(int appCode, String errorMessage, Object data,
            GDICCForegroundOptions launcherOption) {
        // The error message becomes both the text inside the GDServiceError payload and the
        // reply's short message.
        ServiceReply reply = ServiceReply.createErrorReply(
            sourceAddress, requestId, appCode, errorMessage, data, launcherOption);
        setReply(reply);
        sendReply(requestId, reply);
    }


    /**
     * Send the reply to the client.
     */
    public void replyErrorCode(GDServiceErrorCode errorCode,
            GDICCForegroundOptions launcherOption) {
        // Builds the error payload from the library's error code alone, with no message or extra
        // data.
        ServiceReply reply = ServiceReply.createErrorCodeReply(
            sourceAddress, requestId, errorCode, launcherOption);
        setReply(reply);
        sendReply(requestId, reply);
    }



    /**
     * Send the reply to the client.
     */
    public void replyWithMap(Map<String, Object> responseMap,
            GDICCForegroundOptions launcherOption) {
        // The map is sent as the payload of a data-only reply.
        ServiceReply reply = ServiceReply.createMapReply(
            sourceAddress, requestId, responseMap, launcherOption);
            setReply(reply);
        sendReply(requestId, reply);
    }

    /**
     * Send the reply to the client.
     */
    public void replyAck(GDICCForegroundOptions launcherOption) {
        // The acknowledgement carries no payload and no attachments, only the foreground option.
        ServiceReply reply = ServiceReply.createAckReply(
                sourceAddress, requestId, launcherOption);

        setReply(reply);
        sendReply(requestId, reply);
    }

}
