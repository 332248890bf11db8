/*
 * Common contract for turning a raw response string into a typed result, which may be null.
 */
package app.api.parser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResponseParser<T> {
    @Nullable
    public T parse(@NonNull String response);

}
