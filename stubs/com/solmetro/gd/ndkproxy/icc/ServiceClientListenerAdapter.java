// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.icc.ServiceClientListenerAdapter (not served by any registry).
package com.solmetro.gd.ndkproxy.icc;

public class ServiceClientListenerAdapter implements com.solmetro.gd.iccservice.ServiceClientListener {
    public void onMessageSent(String application, String requestId, String[] attachments) { }
}
