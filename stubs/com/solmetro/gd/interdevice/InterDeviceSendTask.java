// Stands in for the container SDK's internal task sending a message to a paired device (none is reachable here).
package com.solmetro.gd.interdevice;

import com.solmetro.gd.ndkproxy.icc.IccServiceClient;
import com.solmetro.gd.runtime.RuntimeContext;
import com.solmetro.gd.service.ServiceClientListener;
import com.solmetro.gd.service.ServiceMessageType;
import com.solmetro.gd.service.ServiceTransferListener;
import com.solmetro.gt.interdevice_icc.InterDeviceConnection;

class InterDeviceSendTask implements Runnable {
    private final String destination;
    private final String requestId;
    private final ServiceClientListener clientListener;
    private final boolean isRequest;

    InterDeviceSendTask(String destination, ServiceMessageType type, String requestId, String json, String[] attachments,
                        RuntimeContext context, ServiceClientListener clientListener, ServiceTransferListener transferListener,
                        InterDeviceConnection connection, int priority, boolean isRequest) {
        this.destination = destination;
        this.requestId = requestId;
        this.clientListener = clientListener;
        this.isRequest = isRequest;
    }

    @Override
    public void run() {
        if (isRequest && clientListener instanceof IccServiceClient) {
            ((IccServiceClient) clientListener).onRequestFailed(destination, 500, "No link to remote device", requestId);
        }
    }
}
