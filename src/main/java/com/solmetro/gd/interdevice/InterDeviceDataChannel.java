/*
 * Routes inter-device service traffic: outgoing requests and replies are built into JSON from a
 * bundle's "GDBundlePayLoad" entry and posted as InterDeviceSendTask onto a background transmit
 * thread, while incoming data is wrapped in InterDeviceReceiveTask and posted onto a separate
 * receive thread. One shared instance, created on first use, holds the listeners and a single
 * pending request. A request waiting for a connection is stored with setPendingConnection. Then
 * sendPendingRequest sends it over the new connection, or notifyConnectionFailure reports a
 * failure with status 500. Each task captures the listeners current when it is created, so
 * listeners should be set before traffic flows.
 */
package com.solmetro.gd.interdevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.solmetro.gd.ndkproxy.icc.IccServiceClient;
import com.solmetro.gd.runtime.RuntimeContext;
import com.solmetro.gd.service.ServiceClientListener;
import com.solmetro.gd.service.ServiceException;
import com.solmetro.gd.service.ServiceMessageType;
import com.solmetro.gd.service.ServiceProviderListener;
import com.solmetro.gd.service.ServiceRequest;
import com.solmetro.gd.service.ServiceTransferListener;
import com.solmetro.gt.interdevice_icc.InterDeviceConnection;
import com.solmetro.gt.interdevice_icc.InterDeviceDispatcher;
import com.solmetro.gt.ndkproxy.icc.IccMessageBuilder;
import com.solmetro.gt.ndkproxy.util.GTLog;

import org.json.JSONException;

public class InterDeviceDataChannel {

    /**
     * Shared instance returned by getInstance; created on the first call and kept afterwards.
     */
    private static InterDeviceDataChannel instance;

    private RuntimeContext context;

    private ServiceClientListener clientListener;

    private ServiceProviderListener providerListener;

    private ServiceTransferListener transferListener;

    /**
     * At most one request waiting for a connection; cleared once it is sent or its failure is
     * reported.
     */
    private PendingConnection pendingConnection;

    /**
     * Created with the object but started in the constructor, whose looper backs txMessenger.
     */
    private HandlerThread txThread = new HandlerThread("InterDeviceDataTxThread", Process.THREAD_PRIORITY_BACKGROUND);

    /**
     * Counts generated request ids; the next id uses this value plus one.
     */
    private int requestCounter;

    private Messenger txMessenger;

    /**
     * Incoming tasks run on their own thread, so they are not queued behind outgoing sends.
     */
    private Messenger rxMessenger;

    private HandlerThread rxThread;

    /** Runs every Runnable delivered as a message's obj on the handler's thread. */
    static class RunnableHandler extends Handler {
        public RunnableHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            GTLog.logTagged(16, "zrc", " handleMessage: " + message + "\n");
            Object obj = message.obj;
            // Messages whose obj is null or not a Runnable are logged and otherwise ignored.
            if (obj != null && (obj instanceof Runnable)) {
                ((Runnable) obj).run();
            }
        }
    }

    private InterDeviceDataChannel(RuntimeContext runtimeContext) {
        // The thread must be running before getLooper is called, since a HandlerThread that is not
        // alive yields no looper.
        this.txThread.start();
        Looper looper = this.txThread.getLooper();
        this.txMessenger = new Messenger(new RunnableHandler(looper));
        this.rxThread = new HandlerThread("InterDeviceDataRxThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.rxThread.start();
        Looper rxLooper = this.rxThread.getLooper();
        this.rxMessenger = new Messenger(new RunnableHandler(rxLooper));
        this.context = runtimeContext;
    }

    /**
     * Later calls return the existing instance and ignore their runtimeContext argument.
     */
    public static InterDeviceDataChannel getInstance(RuntimeContext runtimeContext) {
        if (instance == null) {
            instance = new InterDeviceDataChannel(runtimeContext);
        }
        return instance;
    }

    /** Sends the request that was waiting for a connection over the given one. */
    public void sendPendingRequest(InterDeviceConnection connection) {
        // The field is cleared before sending so another request can be stored while this one is
        // queued; the local copy keeps the data for a failure report.
        PendingConnection pendingConnection = this.pendingConnection;
        this.pendingConnection = null;
        try {
            // The stored identifiers are converted to strings, and params go through as the bundle
            // carrying the payload.
            sendRequest(connection, pendingConnection.requestId.toString(), pendingConnection.destination, pendingConnection.serviceId.toString(), pendingConnection.serviceVersion.toString(), pendingConnection.method.toString(), pendingConnection.params, pendingConnection.attachments, pendingConnection.priority);
        } catch (ServiceException e) {
            e.printStackTrace();
            // A send failure reaches the client listener with status 500 and the stored request
            // id, and is dropped if no listener is set.
            ServiceClientListener listener = this.clientListener;
            if (listener != null) {
                ((IccServiceClient) listener).onRequestFailed(pendingConnection.destination, 500, "Failure sending request to remote device", pendingConnection.requestId.toString());
            }
        }
    }

    public void setTransferListener(ServiceTransferListener serviceTransferListener) {
        this.transferListener = serviceTransferListener;
    }

    public void setProviderListener(ServiceProviderListener serviceProviderListener) {
        this.providerListener = serviceProviderListener;
    }

    /**
     * Synchronized, so concurrent callers build and post tasks one at a time; the actual send
     * happens later on the transmit thread, so the returned id only means the task was queued.
     */
    public synchronized String sendRequest(InterDeviceConnection connection, String requestId, String destination, String serviceId, String serviceVersion, String method, Bundle bundle, String[] attachments, ServiceRequest.Priority priority) throws ServiceException {
        String json;
        Object obj;
        // Only the GDBundlePayLoad entry is sent; a null bundle gives a null payload.
        if (bundle != null) {
            obj = bundle.get("GDBundlePayLoad");
        } else {
            obj = null;
        }
        try {
            json = IccMessageBuilder.buildRequest(requestId, serviceId, serviceVersion, method, obj).toString();
        } catch (JSONException e) {
            GTLog.logTagged(12, "zrc", "sendRequestTo() caught JSON exception" + e.getMessage() + "\n");
            // A payload that cannot be turned into JSON surfaces to the caller as invalid
            // parameters.
            throw new ServiceException(ServiceException.ErrorCode.SERVICES_INVALID_PARAMS);
        }
        GTLog.logTagged(16, "zrc", "sendRequestTo jsonString: " + json + "\n");
        // The priority travels as its enum ordinal, and true marks the task as a request, where
        // the reply path passes false.
        InterDeviceSendTask sendTask = new InterDeviceSendTask(destination, ServiceMessageType.INTER_DEVICE_DATA, requestId, json, attachments, this.context, this.clientListener, this.transferListener, connection, priority.ordinal(), true);
        InterDeviceDispatcher.post(this.txMessenger, sendTask);
        return requestId;
    }

    /**
     * Same path as sendRequest, but it builds a reply for an existing request id, returns nothing
     * and is not synchronized.
     */
    public void sendReply(InterDeviceConnection connection, String destination, Bundle bundle, ServiceRequest.Priority priority, String[] attachments, String requestId) throws ServiceException {
        GTLog.logTagged(16, "zrc", "replyTo requestID: " + requestId + "\n");
        String json;
        Object obj = bundle != null ? bundle.get("GDBundlePayLoad") : null;
        try {
            json = IccMessageBuilder.buildReply(requestId, obj).toString();
        } catch (JSONException e) {
            GTLog.logTagged(12, "zrc", "replyTo() caught JSON exception" + e.getMessage() + "\n");
            throw new ServiceException(ServiceException.ErrorCode.SERVICES_INVALID_PARAMS);
        }
        GTLog.logTagged(16, "zrc", "replyTo jsonString: " + json + "\n");
        InterDeviceDispatcher.post(this.txMessenger, new InterDeviceSendTask(destination, ServiceMessageType.INTER_DEVICE_DATA, requestId, json, attachments, this.context, this.clientListener, this.transferListener, connection, priority.ordinal(), false));
    }

    /** Reports a failed connection for the pending request, if a client listener is set. */
    public void notifyConnectionFailure() {
        PendingConnection pendingConnection = this.pendingConnection;
        if (pendingConnection != null) {
            ServiceClientListener listener = this.clientListener;
            if (listener != null) {
                ((IccServiceClient) listener).onRequestFailed(pendingConnection.destination, 500, "Failure Connecting to remote device", pendingConnection.requestId.toString());
                // The pending request is cleared only when a listener was present to receive the
                // failure.
                this.pendingConnection = null;
            }
        }
    }

    public void setPendingConnection(PendingConnection pendingConnection) {
        this.pendingConnection = pendingConnection;
    }

    public void setClientListener(ServiceClientListener serviceClientListener) {
        this.clientListener = serviceClientListener;
    }

    public boolean hasPendingConnection() {
        if (this.pendingConnection != null) {
            return true;
        }
        return false;
    }

    @SuppressLint({"DefaultLocale"})
    public String generateRequestId(String prefix, String suffix) {
        // Uses the counter plus one, so prefix "svc", suffix "dev" and a counter of 0 give
        // "svc_dev_1", after which the counter is 1.
        String format = String.format("%s_%s_%d", prefix, suffix, Integer.valueOf(this.requestCounter + 1));
        GTLog.logTagged(16, "zrc", "sendRequestTo requestID: " + format + "\n");
        this.requestCounter = this.requestCounter + 1;
        return format;
    }

    /**
     * Queues incoming data on the receive thread with all three listeners as they are now; status,
     * metadata and priority pass through unchanged.
     */
    public void receiveData(InterDeviceConnection connection, String sender, String requestId, String data, int status, String metadata, int priority) {
        InterDeviceDispatcher.post(this.rxMessenger, new InterDeviceReceiveTask(sender, ServiceMessageType.INTER_DEVICE_DATA, requestId, data, status, metadata, this.transferListener, this.clientListener, this.providerListener, connection, priority));
    }
}
