// Stands in for the container SDK's internal request waiting for an inter-device connection.
package com.solmetro.gd.interdevice;

import android.os.Bundle;

import com.solmetro.gd.service.ServiceRequest;

public class PendingConnection {
    public String requestId;
    public String destination;
    public String serviceId;
    public String serviceVersion;
    public String method;
    public Bundle params;
    public String[] attachments;
    public ServiceRequest.Priority priority;
}
