// Stands in for the container SDK's ICC service-side listener interface.
package com.solmetro.gd.icc;

public interface GDServiceListener {
    void onReceiveMessage(String application, String service, String version, String method,
                          Object params, String[] attachments, String requestId);

    void onMessageSent(String application, String requestId, String[] attachments);

    void onReceivingAttachmentFile(String application, String path, long size, String requestId);

    void onReceivingAttachments(String application, int count, String requestId);
}
