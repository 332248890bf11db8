/*
 * Static helpers that build and send ICC error responses, plus small wrappers for auth key
 * extraction, DH key setup and value conversion. The error senders put code, message and an
 * optional requestId into a map, wrap it with a ControlHeader and hand it to the MessageSender
 * under the "sc2" tag. The remote-error variants all go through sendRemoteErrorDetailed, which
 * picks the response command type from three flags. JSON and crypto failures are logged rather
 * than thrown.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.util.Base64;

import com.solmetro.gd.iccmessage.ControlHeader;
import com.solmetro.gd.iccprotocol.CommandType;
import com.solmetro.gd.iccprotocol.ProtocolVersion;
import com.solmetro.gd.iccprotocol.ValueHolder;
import com.solmetro.gd.icctransport.MessageSender;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IccResponses {

    // Sends a remote error response flagged as an auth error
    public static void sendRemoteError(final MessageSender sender,
                                 final String sessionId,
                                 final String clientPackage,
                                 final String connClassName,
                                 final int code,
                                 final String message,
                                 final boolean isConnResp ) {

        // Passes false for both isActResp and isCsrResp, so the result is CON_RESP when isConnResp
        // is true and INTER_DEVICE_CON_RESP otherwise.
        sendRemoteErrorDetailed( sender,
                sessionId,
                clientPackage,
                connClassName,
                code,
                message,
                null,
                true, // authError
                isConnResp,
                false, //isActResp
                false); // isCsrResp
    }

    public static void sendRemoteErrorWithConnType(
            final MessageSender sender,
            final String sessionId,
            final String clientPackage,
            final String connClassName,
            final int code,
            final String message,
            final boolean isConnResp,
            final boolean isCsrResp) {

        // isActResp is the inverse of isCsrResp, so with isConnResp true this yields ACT_RESP or
        // CSR_RESP and never CON_RESP; with isConnResp false it falls to INTER_DEVICE_CON_RESP.
        sendRemoteErrorDetailed( sender,
                sessionId,
                clientPackage,
                connClassName,
                code,
                message,
                null,
                true, // authError
                isConnResp,
                !isCsrResp, //isActResp
                isCsrResp); 
    }

    public static void sendErrorMessage(
            final MessageSender sender,
            final String sessionId,
            final String destinationPackageName,
            final String destinationClassName,
            final ProtocolVersion protocolVersion,
            final int code,
            final String message,
            final String requestId ) {

        GTLog.logTagged(12, "ssc", "sendErrorMessage() " + code + " " + message + "\n");

        final HashMap<String, Object> responseData = new HashMap<String, Object>(2);
        responseData.put("code", code);
        responseData.put("message", message);
        // requestId is added only when present, so receivers see two entries without it and three
        // with it.
        if ( requestId != null ) {
            responseData.put("requestId", requestId);
        }

        // The destination class name fills two header slots, and the caller's protocol version is
        // used both in the header and for sending, unlike the remote-error path, which always
        // sends V1.
        final ControlHeader control = new ControlHeader( true,
                destinationPackageName,
                destinationClassName,
                destinationClassName,
                protocolVersion,
                sessionId);

        sender.send(sessionId, control, "sc2", protocolVersion, CommandType.ERROR, responseData);
    }

    public static void sendRemoteErrorDetailed(
            final MessageSender sender,
            final String sessionId,
            final String clientPackage,
            final String connClassName,
            final int code,
            final String message,
            final String requestId,
            final boolean authError,
            final boolean isConnResp,
            final  boolean isActResp,
            final  boolean isCsrResp) {

        GTLog.logTagged(12, "ssc", "sendRemoteErrorMessage() " + code + " " + message + "\n");

        final HashMap<String, Object> responseData = new HashMap<String, Object>(3);
        responseData.put("code", code);
        responseData.put("message", message);
        responseData.put("authError", authError);


        if ( requestId != null ) {
            responseData.put("requestId", requestId);
        }

        // The header carries only package, class and session id; the two middle slots are null for
        // remote errors.
        final ControlHeader control = new ControlHeader( true,
                clientPackage,       // sourcePkgName
                connClassName,        // sourceClassName
                null,
                null,
                sessionId);


        // Flag combinations: conn with neither act nor csr gives CON_RESP, conn with act gives
        // ACT_RESP, and conn with csr gives CSR_RESP. Anything else, including isConnResp false or
        // act and csr both true, is sent as INTER_DEVICE_CON_RESP, always with ProtocolVersion.V1.
        if ( ( isConnResp ) && ( false == isActResp ) && ( false == isCsrResp ) ) {
            sender.send(sessionId, control, "sc2", ProtocolVersion.V1, CommandType.CON_RESP, responseData);

        } else if ( ( isConnResp ) && ( true == isActResp ) && ( false == isCsrResp ) ) {
            sender.send(sessionId, control, "sc2", ProtocolVersion.V1, CommandType.ACT_RESP, responseData);

        } else if ( ( isConnResp ) && ( false == isActResp ) && ( true == isCsrResp ) ) {

            sender.send(sessionId, control, "sc2", ProtocolVersion.V1, CommandType.CSR_RESP, responseData);

        } else {
            sender.send(sessionId, control, "sc2", ProtocolVersion.V1, CommandType.INTER_DEVICE_CON_RESP, responseData);

        }

    }

    // extract the authKey from json format 
    public static byte[] extractAuthKey(final byte[] smap) {
        // Bytes are decoded with the platform default charset. A missing authKey field or
        // malformed JSON is logged and returns null; only JSONException is caught, so a Base64
        // decoding error reaches the caller.
        String jsonString = new String(smap);
        byte[] authKey = null;

        try {
            JSONObject smapJsonObj = new JSONObject(jsonString);
            String keyString = smapJsonObj.getString("authKey");
            byte[] raw = keyString.getBytes();
            authKey = Base64.decode(raw, Base64.DEFAULT);
        } catch (JSONException e) {
            GTLog.logTagged(12, "ssc", "extractAuthKey(): exception extracting auth key: " + e.getMessage() + "\n");
        }

        return authKey;
    }

    public static void setRemotePublicDHKey(
            GTContainerCrypto crypto, byte[] remoteDH) {
        try {
            // Any exception from the crypto object is logged and swallowed, so callers get no
            // signal that the remote key was not set.
            crypto.setRemotePublicDHKey(remoteDH);
        } catch (Exception e) {
            GTLog.logTagged(12, "ssc", "setRemotePublicDHKey() - failed with exception:" + e.getMessage());
        }
    }

    public static String transformString(
            GTContainerCrypto crypto, String str) {
        return crypto.transform(str);
    }

    public static Serializable asSerializable(ValueHolder<Object> obj) {
        // Returns the held value only when it implements Serializable; null and non-serializable
        // values both yield null.
        return obj.get() instanceof Serializable ? (Serializable) obj.get() : null;
    }

}
