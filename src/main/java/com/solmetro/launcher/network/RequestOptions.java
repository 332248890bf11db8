package com.solmetro.launcher.network;

public class RequestOptions {

    /** The server address a request is sent to. */
    public static class BaseUrl {
        private final String url;

        public BaseUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
