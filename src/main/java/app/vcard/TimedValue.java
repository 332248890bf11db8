/*
 * Pairs a nullable value with a long timestamp, both changeable through setters, and value is also
 * a public field.
 */
package app.vcard;

import androidx.annotation.Nullable;

public class TimedValue<T> {
    public @Nullable T value;
    /**
     * -1 marks that no timestamp has been set; the no-argument constructor keeps it.
     */
    private long timestamp = -1;

    public TimedValue() {
    }

    public @Nullable T getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setValue(@Nullable T value) {
        this.value = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TimedValue(long timestamp, @Nullable T value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
