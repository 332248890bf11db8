/*
 * Downloads one customized icon from the customization service and reports the parsed entry to one
 * callback. fetch submits a request for the given path with an accept-all policy of up to three
 * retries. onResponse passes null for an unsuccessful response or an error body, logging the last
 * URI segment, and otherwise passes the parsed entry. CustomizationManager moves its icon queue
 * forward on each of these callbacks, including the null ones.
 */
package com.solmetro.launcher.icons;

import com.solmetro.launcher.model.ApiError;
import com.solmetro.launcher.model.ErrorModel;
import com.solmetro.launcher.network.HttpExecutorManager;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.api.response.ResponseListener;
import com.solmetro.launcher.api.retry.ResponseRetryPolicy;
import com.solmetro.launcher.api.retry.ResultFilter;
import com.solmetro.launcher.api.retry.RetryPolicy;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.MiscUtils;

public class IconFetcher implements ResponseListener {

    private IconCallback callback;
    private RetryPolicy requestQueue;

    public IconFetcher(IconCallback callback) {
        this.callback = callback;

        //filter accept all, error handled in callback
        requestQueue = ResponseRetryPolicy.builder().setMaxRetries(3).setFilter(ResultFilter.ACCEPT_ALL).build();
    }

    @Override
    public void onResponse(Response response, Request request) {
        if (!response.isSuccessful()) {
            Logger.warn(this, "Customization Service", "Icon fetch request failed for " + MiscUtils.getUriLastSegment(request.getUri()));
            callback.onIconLoaded(null);
            return;
        }

        // As with configuration, the body is parsed as an error first and as an icon entry only if
        // that yields null.
        ApiError error = response.convertBody(ApiError.class);

        if (error != null) {
            Logger.warn(this, "Customization Service", "Icon fetch response contains error for " + MiscUtils.getUriLastSegment(request.getUri()) + " : " + error);
            callback.onIconLoaded(null);
        } else {
            ErrorModel customization = response.convertBody(ErrorModel.class);
            callback.onIconLoaded(customization);
        }
    }

    public void fetch(String path) {
        // The path comes from the configuration's icon entry; no headers object is passed.
        Request request = Request.create("com.garrobex.gdservice.launcher-customization", path, null);
        HttpExecutorManager.getInstance().submit(request, requestQueue, this);
    }

    /**
     * Receives null on failure, otherwise the entry carrying density, timestamp and Base64 image
     * data.
     */
    public interface IconCallback {
        void onIconLoaded(ErrorModel error);
    }
}
