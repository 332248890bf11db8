/*
 * Turns each event into one newline-terminated JSON line for file output, reusing a single
 * builder. Because of that shared builder, one instance must not format on two threads at once.
 */
package com.solmetro.gd.analytics;

import com.solmetro.gd.events.AnalyticsEvent;
import com.solmetro.gd.storage.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

class EventLineFormatter implements FileUtils.LineFormatter {
    final AnalyticsManager owner;
    private final StringBuilder builder;
    final String type;

    EventLineFormatter(AnalyticsManager owner, String type) {
        this.owner = owner;
        this.type = type;
        this.builder = new StringBuilder();
    }

    @Override
    public String format(AnalyticsEvent event) throws JSONException {
        if (event == null || event.toJson() == null) {
            return null;
        }
        if (this.type.equals("historical")) {
            JSONObject json = event.toJson();
            // Applies only when the label is "FI" and the start field is absent (optLong then
            // gives -1). It asks the owner for a start time, keyed by the label.
            if (json.optString("label").equals("FI") && json.optLong("start", -1) == -1) {
                json.put("start", AnalyticsManager.access$4000(this.owner, json.optString("label")));
            }
        }
        // Clears the reused builder so text from the previous event does not carry over.
        this.builder.delete(0, this.builder.length());
        this.builder.append(event.toJson());
        // Guarantees exactly one trailing newline: {"a":1} becomes {"a":1} followed by '\n'.
        if (this.builder.charAt(this.builder.length() - 1) != '\n') {
            this.builder.append('\n');
        }
        return this.builder.toString();
    }
}
