package com.solmetro.launcher.network.request;

import com.solmetro.launcher.api.response.Converter;

/**
 * A request or response body: its content type and its value, turned to and from text by the
 * converter registered for the value's class.
 */
public class RequestBody {
    private final ContentType contentType;
    private final Object content;

    public RequestBody(ContentType contentType, Object content) {
        this.contentType = contentType;
        this.content = content;
    }

    public ContentType getContentType() {
        return contentType;
    }

    @SuppressWarnings("unchecked")
    public String getContent() {
        if (content == null || content instanceof String) {
            return (String) content;
        }
        Converter converter = Converter.ConverterRegistry.find(content.getClass(), contentType);
        return converter != null ? converter.serialize(content) : content.toString();
    }

    /** Parses the text with the converter registered for the class; throws when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T convert(Class<T> clazz) {
        Converter<T> converter = Converter.ConverterRegistry.find(clazz, contentType);
        if (converter == null) {
            throw new IllegalArgumentException("No converter for " + clazz + " as " + contentType);
        }
        return converter.parse(getContent());
    }
}
