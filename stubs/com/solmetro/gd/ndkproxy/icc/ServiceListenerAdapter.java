// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.icc.ServiceListenerAdapter (not served by any registry).
package com.solmetro.gd.ndkproxy.icc;

public class ServiceListenerAdapter implements com.solmetro.gd.iccservice.ServiceListener {
    public void onMessageSent(String application, String requestId, String[] attachments) { }
}
