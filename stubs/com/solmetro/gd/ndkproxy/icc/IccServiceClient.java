// Stands in for the container SDK's internal ICC client listener that hears of failed requests.
package com.solmetro.gd.ndkproxy.icc;

public interface IccServiceClient extends com.solmetro.gd.service.ServiceClientListener {
    void onRequestFailed(String application, int code, String message, String requestId);
}
