/*
 * Sends one prepared response for a request on whatever thread runs the task. run() first rewrites
 * ACT_RESP headers for V2_1 clients, then finds the session id. Session-bound types (ACT_RESP,
 * CSR_RESP, REAUTH_RESP) take it from SessionRegistry and then clear that session, while other
 * types take it from the live IccConnection. The response is sent, the send result is handed to
 * the handler, and the manager is asked to process further work.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.iccmessage.ControlHeader;
import com.solmetro.gd.iccprotocol.CommandType;
import com.solmetro.gd.iccprotocol.ProtocolVersion;
import com.solmetro.gd.iccprotocol.ResponseHandler;
import com.solmetro.gd.icctransport.MessageSender;
import com.solmetro.gd.ndkproxy.icc.ResponseListener;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class ResponseSendTask implements Runnable {

    private MessageSender            sender;

    private ControlHeader            request;

    private CommandType         type;

    private Map<String, Object> extras;

    private ResponseHandler handler;

    public ResponseSendTask(ControlHeader request, CommandType type, Map<String, Object> extras, MessageSender sender, ResponseHandler responseHandler) {

        this.request = request;
        this.extras = extras;
        this.sender = sender;
        this.type = type;
        this.handler = responseHandler;
    }

    @Override
    public void run() {

        // An ACT_RESP to an ICC v2.1 app is sent in compatibility mode.

        if ( CommandType.ACT_RESP == type && ProtocolVersion.V2_1 == request.getVersion()) {

            // Compatibility mode rebuilds the header so the response targets IccActivity in the
            // requesting package and carries the request's payload in the last header slot.
            GTLog.logTagged( 16, "ResponseSendTask", "ACT_RESP to a ICC v2.1 app, so force compatibility mode\n" );

            final String sourcePackageName      = request.getPackageName();

            // Intentionaly left hardcoded to make sure we always address IccActivity

            final String targetClassName        = IccActivity.class.getName();

            final String signature              = request.getPayload();

            request = new ControlHeader( true,
                                      sourcePackageName,      // sourcePkgName
                                      targetClassName,        // sourceClassName
                                      null,
                                      null,
                                      signature );
        }

        final String appId = request.getAppId();

        // Both lookups below either assign this or return, so no send ever uses this default.
        String sessionId = "";
        HashMap<String, Object> responseData  = new HashMap<String, Object>(4);
        // Each response carries the current time in milliseconds under timestampKey.
        responseData.put("timestampKey", System.currentTimeMillis());
        ProtocolVersion sessionProtocolVersion = null;

        if (EnumSet.of(CommandType.ACT_RESP, CommandType.CSR_RESP, CommandType.REAUTH_RESP).contains(type)) {
            // session specific
            GTLog.logTagged( 16, "ResponseSendTask", "run() ACT_RESP\n" );

            // Extras are merged only for session-bound types and may overwrite timestampKey; for
            // other types the extras are ignored.
            if ( null != extras ) {
                responseData.putAll(extras);
            }

            // The session is looked up by package name; if none exists, the task returns without
            // sending and without notifying the handler.
            final SessionInfo    sessionInfo = SessionRegistry.getSessionManager().getSession(request.getPackageName());

            if ( null != sessionInfo ) {
                sessionId               = sessionInfo.getSessionId();
                sessionProtocolVersion  = sessionInfo.getProtocolVersion();
            } else {
                GTLog.logTagged(16, "ResponseSendTask", "run() No session found for app=" + appId + ", package="
                        + request.getPackageName() + "\n");
                return;
            }

            // We done with the session (id), clear it
            SessionRegistry.getSessionManager().clearSession(request.getPackageName());

        }

        if (  !EnumSet.of(CommandType.ACT_RESP, CommandType.CSR_RESP, CommandType.REAUTH_RESP).contains(type)) {
            // Non-session types need an open connection for the package; without one, nothing is
            // sent and the handler is not called.
            final IccConnection    connection = IccController.getConnection(request.getPackageName());

            if ( null != connection ) {
                sessionId = connection.getSessionId();
            } else {
                GTLog.logTagged(16, "ResponseSendTask", "run() No connection found for app=" + appId + ", package="
                        + request.getPackageName() + "\n");
                return;
            }

        }


        // Use the session's protocol version only when the request carries a protocol, otherwise respond with V1
        ProtocolVersion protocolToResponseWith=ProtocolVersion.V1;
        // Example: a request with a protocol and a session at V2_1 is answered in V2_1. A request
        // without a protocol, or any non-session type (where sessionProtocolVersion stays null),
        // is answered in V1.
        if((request.getProtocol()!=null)&&(sessionProtocolVersion!=null))
        	protocolToResponseWith=sessionProtocolVersion;
        

        // The handler must be a ResponseListener, or the cast throws after the message has already
        // been sent.
        int result = sender.send(sessionId, request, "sc2", protocolToResponseWith, type, responseData);
		((ResponseListener)handler).onResult(request,result);
        IccController.getManager().process(0);
    }

}
