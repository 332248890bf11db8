package com.solmetro.launcher.network.request;

import com.solmetro.launcher.network.ServerEndpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One call to a launcher service: the service id (its servers come from the container), the
 * path, headers and body. The server it went to is recorded on it.
 */
public class Request {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    public static class RequestHeader {
        public final String name;
        public final String value;

        RequestHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class RequestHeaders {
        private final List<RequestHeader> headers = new ArrayList<>();

        public RequestHeaders add(String name, String value) {
            headers.add(new RequestHeader(name, value));
            return this;
        }
    }

    private final String serviceName;
    private final Method method;
    private final String path;
    private final RequestHeader[] headers;
    private final RequestBody body;
    private ServerEndpoint server;

    private Request(String serviceName, Method method, String path, RequestHeaders headers, RequestBody body) {
        this.serviceName = serviceName;
        this.method = method;
        this.path = path;
        this.headers = headers == null ? new RequestHeader[0] : headers.headers.toArray(new RequestHeader[0]);
        this.body = body;
    }

    public static Request get(String serviceName, String path, RequestHeaders headers) {
        return new Request(serviceName, Method.GET, path, headers, null);
    }

    public static Request post(String serviceName, String path, RequestHeaders headers, RequestBody body) {
        return new Request(serviceName, Method.POST, path, headers, body);
    }

    public static Request create(String serviceName, String path, RequestHeaders headers) {
        return get(serviceName, path, headers);
    }

    public static Request create(String serviceName, String path, RequestHeaders headers, RequestBody body) {
        return post(serviceName, path, headers, body);
    }

    public String getServiceName() {
        return serviceName;
    }

    public Method getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    /** The path, which is what identifies the resource to the server. */
    public String getUri() {
        return path;
    }

    public RequestHeader[] getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public ServerEndpoint getServer() {
        return server;
    }

    public void setServer(ServerEndpoint server) {
        this.server = server;
    }

    /** Equal requests (method, path and body) hash alike, so a newer one replaces a pending one. */
    public int getRequestHash() {
        return Objects.hash(serviceName, method, path, body == null ? null : body.getContent());
    }

    public String describe() {
        return method + " " + serviceName + path + (body == null ? "" : " body: " + body.getContent());
    }
}
