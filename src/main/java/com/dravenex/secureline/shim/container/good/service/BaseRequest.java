/*
 * Holds the fixed parts of one service request (service, version, method, parameters, attachments)
 * plus a request id that is set after construction, and turns them into a short label for logging.
 */
package com.dravenex.secureline.shim.container.good.service;

public class BaseRequest {

    /**
     * Not final: it stays null until setRequestId is called, so getRequestId returns null before
     * that.
     */
    protected String requestId;
    protected final String service;
    protected final String version;
    protected final String method;
    protected final Object params;
    protected final String[] attachments;

    public BaseRequest(String service, String version, String method, Object params, String[] attachments) {
        this.service = service;
        this.version = version;
        this.method = method;
        this.params = params;
        this.attachments = attachments;
    }

    public String[] getAttachments() {
        return attachments;
    }
    public String getMethod() {
        return method;
    }
    public Object getParams() {
        return params;
    }
    public String getRequestId() {
        return requestId;
    }

    public String getService() {
        return service;
    }

    public String getVersion() {
        return version;
    }

    public String describe() {
        String describeStr = "";

        // Trimming known service prefixes
        if (service.startsWith("com.solmetro.gdservice.")) {
            // 23 and 24 are the exact prefix lengths; change them together with the prefixes.
            describeStr += service.substring(23); // Removing prefix "com.solmetro.gdservice."
        }
        else if (service.startsWith("com.solmetro.gfeservice.")) {
            describeStr += service.substring(24); // Removing prefix "com.solmetro.gfeservice."
        }
        else { //use full service name
            describeStr += service;
        }
        describeStr += " @ " + version + " : " + method;

        return describeStr;
    }

    public void setRequestId(String id) {
        requestId = id;
    }
}
