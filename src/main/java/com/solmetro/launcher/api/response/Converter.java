/*
 * Maps a model class and a ContentType to a Converter that turns response text into that type and
 * back. ConverterRegistry holds a static two-level map that is filled once during class
 * initialization: first the JSON converters for String, JSONObject and JSONArray, then the model
 * parsers, then String and Object under ContentType.UNKNOWN. find does an exact lookup by class
 * and then by content type, and returns null when either level has no entry. A subclass or array
 * type therefore resolves only if it was registered under that exact Class.
 */
package com.solmetro.launcher.api.response;

import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.json.AppBundleParser;
import com.solmetro.launcher.json.AppItemParser;
import com.solmetro.launcher.json.CustomizationParser;
import com.solmetro.launcher.json.DataParser;
import com.solmetro.launcher.json.DateSerializer;
import com.solmetro.launcher.json.ErrorParser;
import com.solmetro.launcher.json.IconArrayParser;
import com.solmetro.launcher.json.MarkerParser;
import com.solmetro.launcher.json.ObjectParser;
import com.solmetro.launcher.json.OrderedListParser;
import com.solmetro.launcher.json.SenderIdParser;
import com.solmetro.launcher.json.StringSerializer;
import com.solmetro.launcher.json.WebAppParser;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.model.ApiError;
import com.solmetro.launcher.model.ConfigItem;
import com.solmetro.launcher.model.Customization;
import com.solmetro.launcher.model.ErrorModel;
import com.solmetro.launcher.model.MarkerMap;
import com.solmetro.launcher.model.Metadata;
import com.solmetro.launcher.push.model.Avatar;
import com.solmetro.launcher.webapps.model.IconInfo;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Converter<T> {
    /**
     * Converts a string to an object of type <T>.
     */
    T parse(String content);

    /**
     * Converts an object to its string form.
     */
    String serialize(T content);

    class ConverterRegistry {
        /**
         * The outer key is the exact Class asked for and the inner key is the content type, so one
         * class can hold a different converter per content type; registering the same pair again
         * replaces the earlier converter.
         */
        private static final Map<Class, Map<ContentType, Converter>> converters;

        static {
            // The map must exist before registerBuiltInConverters runs, because register writes
            // into it; creating it after that call would make registration hit a null field.
            converters = new ConcurrentHashMap<>();
            registerBuiltInConverters();
        }

        /**
         * Returns null rather than throwing when nothing matches; for example find(Integer.class,
         * ContentType.JSON) yields null because Integer has no inner map.
         */
        public static Converter find(Class<?> clazz, ContentType contentType)  {
            final Map<ContentType, Converter> converterMap = converters.get(clazz);
            return converterMap == null ? null : converterMap.get(contentType);
        }

        private static void registerDefaultConverters() {
            register(MarkerMap.class, ContentType.JSON, new MarkerParser());
            register(ConfigItem.class, ContentType.JSON, new DataParser());
            register(ApiError.class, ContentType.JSON, new ErrorParser());
            register(Customization.class, ContentType.JSON, new CustomizationParser());
            register(ErrorModel.class, ContentType.JSON, new ObjectParser());
            register(Date.class, ContentType.JSON, new DateSerializer());
            register(Account2.class, ContentType.JSON, new AppItemParser());
            register(Metadata.class, ContentType.JSON, new OrderedListParser());
            register(IconInfo[].class, ContentType.JSON, new IconArrayParser());
            register(WebApp.class, ContentType.JSON, new WebAppParser());
            register(Avatar.class, ContentType.JSON, new SenderIdParser());
            register(WebAppsResponse.class, ContentType.JSON, new AppBundleParser());
            // UNKNOWN content type resolves only for String and Object, both to StringSerializer;
            // for any other class, find with UNKNOWN returns null.
            register(String.class, ContentType.UNKNOWN, new StringSerializer());
            register(Object.class, ContentType.UNKNOWN, new StringSerializer());
        }

        private static void register(Class clazz, ContentType contentType, Converter converter) {
            // Creates the inner map the first time a class is seen; this check-then-put is reached
            // only from the static initializer, which the JVM runs once.
            if (!converters.containsKey(clazz)) converters.put(clazz, new ConcurrentHashMap());
            converters.get(clazz).put(contentType, converter);
        }

        private static void registerBuiltInConverters() {
            // Identity converter: the raw text is returned unchanged in both directions.
            register(String.class, ContentType.JSON, new Converter<String>() {
                @Override
                public String parse(String content) {
                    return content;
                }

                @Override
                public String serialize(String content) {
                    return content;
                }
            });
            register(JSONObject.class, ContentType.JSON, new Converter<JSONObject>() {
                @Override
                public JSONObject parse(String content) {
                    try {
                        // Malformed JSON is reported as an IllegalArgumentException, so callers
                        // can tell bad input from "{}".
                        return new JSONObject(content);
                    } catch (JSONException e) {
                        // The stack trace is printed before wrapping, and the JSONException stays
                        // attached as the cause of the rethrown exception.
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }

                @Override
                public String serialize(JSONObject content) {
                    return content.toString();
                }
            });
            // Same contract as the JSONObject converter: malformed text surfaces as
            // IllegalArgumentException.
            register(JSONArray.class, ContentType.JSON, new Converter<JSONArray>() {
                @Override
                public JSONArray parse(String content) {
                    try {
                        return new JSONArray(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException(e);
                    }
                }

                @Override
                public String serialize(JSONArray content) {
                    return content.toString();
                }
            });

            // Model parsers are registered after the built-ins; none of them reuses a built-in
            // class and content-type pair, so nothing registered above is overwritten.
            registerDefaultConverters();
        }
    }
}
