/*
 * Stores a Date as its millisecond epoch value in decimal text, so "1500" parses to 1.5 seconds
 * after the epoch.
 */
package com.solmetro.launcher.json;

import java.util.Date;

import com.solmetro.launcher.api.response.Converter;

public class DateSerializer implements Converter<Date> {
    @Override
    public Date parse(String s) {
        return parseDate(s);
    }

    @Override
    public String serialize(Date date) {
        return Long.toString(date.getTime());
    }

    public Date parseDate(String date) {
        return new Date(Long.parseLong(date));
    }
}
