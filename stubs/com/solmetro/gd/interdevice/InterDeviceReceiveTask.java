// Stands in for the container SDK's internal task delivering data received from a paired device.
package com.solmetro.gd.interdevice;

import com.solmetro.gd.service.ServiceClientListener;
import com.solmetro.gd.service.ServiceMessageType;
import com.solmetro.gd.service.ServiceProviderListener;
import com.solmetro.gd.service.ServiceTransferListener;
import com.solmetro.gt.interdevice_icc.InterDeviceConnection;
import com.solmetro.gt.ndkproxy.util.GTLog;

class InterDeviceReceiveTask implements Runnable {
    private final String sender;
    private final String requestId;

    InterDeviceReceiveTask(String sender, ServiceMessageType type, String requestId, String data, int status, String metadata,
                           ServiceTransferListener transferListener, ServiceClientListener clientListener,
                           ServiceProviderListener providerListener, InterDeviceConnection connection, int priority) {
        this.sender = sender;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        GTLog.logTagged(16, "zrc", "received " + requestId + " from " + sender + "\n");
    }
}
