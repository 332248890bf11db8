/*
 * Returns the text unchanged on parse and writes any object with toString, turning null into an
 * empty string.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.api.response.Converter;

/**
 * Leaves data as is.
 */
public class StringSerializer implements Converter<Object> {
    @Override public Object parse(String s) {
        return s;
    }

    @Override public String serialize(Object o) {
        return o == null ? "" : o.toString();
    }
}
