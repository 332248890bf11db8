package com.solmetro.launcher.network.http;

import android.net.Uri;

import com.solmetro.launcher.network.AuthTokenProvider;
import com.solmetro.launcher.network.RequestOptions;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestBody;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.HttpEntityEnclosingRequest;

import java.nio.charset.StandardCharsets;

/**
 * Copies a launcher request's headers and body onto the HTTP request, with a container auth
 * token minted for the chosen server.
 */
public class RequestPreparer {
    private final HttpUriRequest httpRequest;
    private final Request request;
    private final RequestOptions.BaseUrl baseUrl;

    public RequestPreparer(HttpUriRequest httpRequest, Request request, RequestOptions.BaseUrl baseUrl) {
        this.httpRequest = httpRequest;
        this.request = request;
        this.baseUrl = baseUrl;
    }

    public void applyHeaders() {
        for (Request.RequestHeader header : request.getHeaders()) {
            httpRequest.setHeader(header.name, header.value);
        }
        String token = AuthTokenProvider.fetchToken(Uri.parse(baseUrl.getUrl()).getHost());
        if (token != null) {
            httpRequest.setHeader("X-Good-GD-AuthToken", token);
        }
    }

    public void applyBody() {
        RequestBody body = request.getBody();
        if (body == null || !(httpRequest instanceof HttpEntityEnclosingRequest)) {
            return;
        }
        ByteArrayEntity entity = new ByteArrayEntity(body.getContent().getBytes(StandardCharsets.UTF_8));
        entity.setContentType(body.getContentType().getValue() + "; charset=utf-8");
        ((HttpEntityEnclosingRequest) httpRequest).setEntity(entity);
    }
}
