/*
 * Fetches the launcher customization configuration from a backend service and passes the result to
 * one callback. fetch submits a request through the shared HTTP executor, using a retry policy
 * with up to three retries that accepts every result. The executor then calls onResponse, which
 * hands the callback either a parsed Customization or null. Callers never see why a fetch failed:
 * an unsuccessful response and an error body both arrive as a null configuration.
 */
package com.solmetro.launcher.icons;

import com.solmetro.launcher.model.ApiError;
import com.solmetro.launcher.model.Customization;
import com.solmetro.launcher.network.HttpExecutorManager;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.api.response.ResponseListener;
import com.solmetro.launcher.api.retry.ResponseRetryPolicy;
import com.solmetro.launcher.api.retry.ResultFilter;
import com.solmetro.launcher.api.retry.RetryPolicy;
import com.solmetro.launcher.util.Logger;

public class CustomizationFetcher implements ResponseListener {

    private final ConfigCallback callback;
    /**
     * Passed with each submitted request; because the filter accepts every result, no response is
     * filtered out and onResponse alone decides between success and failure.
     */
    private final RetryPolicy<Response> requestQueue;

    public CustomizationFetcher(ConfigCallback callback) {
        this.callback = callback;

        //filter accept all, error handled in callback
        requestQueue = ResponseRetryPolicy.builder().setMaxRetries(3).setFilter(ResultFilter.ACCEPT_ALL).build();
    }

    @Override
    public void onResponse(Response response, Request request) {
        Logger.info(this, "Customization Service", "Customization service response received : " + response.isSuccessful());
        if (!response.isSuccessful()) {
            callback.onConfigLoaded(null);
            return;
        }

        // The body is parsed as an error object first; a non-null result means the service
        // reported an error, and only otherwise is the same body read as configuration.
        ApiError error = response.convertBody(ApiError.class);

        if (error != null) {
            Logger.warn(this, "Customization Service", "Customization response contains error : " + error);
            callback.onConfigLoaded(null);
        } else {
            Customization config = response.convertBody(Customization.class);
            callback.onConfigLoaded(config);
        }
    }

    public void fetch() {
        Logger.info(this, "Customization Service", "Send Customization service request");
        // Targets the customization service by its identifier, with a path that asks for Android
        // data and an empty headers object.
        Request request = Request.create("com.garrobex.gdservice.launcher-customization",
                "/api/getlauncherdata?deviceType=Android", new Request.RequestHeaders());
        HttpExecutorManager.getInstance().submit(request, requestQueue, this);
    }

    /**
     * Receives null for any failed or error response, otherwise the parsed configuration.
     */
    public interface ConfigCallback {
        void onConfigLoaded(Customization config);
    }
}
