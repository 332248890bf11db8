/*
 * Runs HTTP requests one at a time on a single background thread and hands each result back on the
 * main thread. dispatch registers each task under a key built from service name, method, path and
 * request hash, so a newer identical request cancels the one still pending. A finished task frees
 * its key and passes the context to the handler's onResponse, which may throw
 * RequestRetryException to have the same context dispatched again after a delay through the
 * main-thread Handler.
 */
package com.solmetro.launcher.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestContext;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.NetworkUtils;

import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncHttpExecutor extends BaseHttpExecutor {
    /**
     * A single thread, so requests run in submission order and never overlap.
     */
    private final Executor executor = Executors.newFixedThreadPool(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the latest unfinished task per request key; entries are added in dispatch and removed
     * in completeTask on the main thread.
     */
    private final Map<List<String>, RequestTask> pendingTasks = new ConcurrentHashMap<>();

    public AsyncHttpExecutor(@NonNull GDHttpClient client, @NonNull HttpRequestHandler requestHandler) {
        super(client, requestHandler);
    }

    private List<String> taskKey(Request request) {
        String urlHash = String.valueOf(request.getRequestHash());
        // Requests with equal service name, method, path and hash give equal lists, and List
        // equality makes them the same map key.
        return Arrays.asList(request.getServiceName(), request.getMethod().name(), request.getPath(), ""+urlHash);
    }

    private void scheduleRetry(final RequestContext context, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(context);
            }
        }, delay);
    }

    private void enqueueTask(Request request, RequestTask newTask) {
        // put returns the task previously stored under this key, which is cancelled without
        // interrupting; a cancelled AsyncTask does not call onPostExecute, so the dropped
        // request's context never reaches onResponse.
        RequestTask existing = pendingTasks.put(taskKey(request), newTask);

        if (null != existing) {
            Logger.info(this, "Dropped a request: " + request.describe());
            existing.cancel(false);
        }

        Logger.info(this, "Added a task, task count: " + pendingTasks.size());
    }

    @Override
    public void dispatch(RequestContext context) {
        RequestTask task = new RequestTask(context);

        enqueueTask(context.getRequest(), task);

        // The task is registered before it starts, so its completion always finds a key to remove.
        task.executeOnExecutor(executor);
    }

    private class RequestTask extends AsyncTask<Void, Void, RequestContext> {
        private final RequestContext request;

        public RequestTask(RequestContext request) {
            this.request = request;
        }

        private Response executeRequest(HttpUriRequest httpRequest, ResponseHandler<Response> handler) {
            try {
                Response response = getHttpClient().execute(httpRequest, handler);
                if (null != response) {
                    Logger.info(this, "Request sent out. " + request.getRequest().describe());
                    return response;
                }
            } catch (SocketException e) {
                Logger.warn(this, "SocketException: " + e.getMessage() + " Invalidate caches");
                return Response.requestFailed(e.getMessage());
            } catch (IOException e) {
                Logger.warn(this, "IOException: " + e.getMessage());
            }
            return Response.requestFailed("Request failed.");
        }

        @Override
        protected RequestContext doInBackground(Void... voids) {
            // When offline, no HTTP request is built or sent and the context carries a
            // network-failure response instead.
            if (!NetworkUtils.isOnline(HostingApp.getInstance().getContext())) {
                request.setResponse(Response.networkFailure("No internet connection"));
            } else {
                ResponseHandler<Response> handler = getHandlerSource().getResponseHandler();
                Response response;
                try {
                    HttpUriRequest httpRequest = getHandlerSource().buildRequest(request);
                    response = executeRequest(httpRequest, handler);
                } catch (InvalidRequestException e){
                    Logger.info(this, "Invalid request: " + e.getReason());
                    // Requests the handler refuses to build become invalid-request responses,
                    // which the response validation does not retry.
                    response = Response.invalidRequest(e.getReason());
                }
                request.setResponse(response);
            }

            return request;
        }

        @Override
        protected void onPostExecute(RequestContext context) {
            // onPostExecute runs on the main thread, so onResponse and any retry scheduling happen
            // there.
            completeTask(context);
        }

        protected void completeTask(RequestContext context) {
            pendingTasks.remove(taskKey(context.getRequest()));
            Logger.info(this, "Removed a task, task count: " + pendingTasks.size());

            try {
                getHandlerSource().onResponse(context);
            } catch (RequestRetryException e) {
                Logger.info(this, "Request needs to restart for " + e.getRequest().getRequest().getPath() + " after " + e.getDelay() + "ms");
                // The same RequestContext, with its retry policy and listener, is dispatched again
                // once the delay has passed.
                scheduleRetry(e.getRequest(), e.getDelay());
            }
        }
    }
}
