package com.solmetro.launcher.network.request;

import java.util.Locale;

public enum ContentType {
    JSON("application/json"),
    UNKNOWN("text/plain");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Reads a Content-Type header such as "application/json; charset=utf-8". */
    public static ContentType fromValue(String header) {
        return header != null && header.toLowerCase(Locale.ENGLISH).startsWith(JSON.value) ? JSON : UNKNOWN;
    }
}
