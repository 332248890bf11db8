package com.solmetro.launcher.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A presence subscription answer: the sequence reached, the seconds until the next poll and the
 * presence updates since the previous sequence.
 */
public class ConfigItem {
    private final long sequence;
    private final long pollInterval;
    private final List<PresenceInfoFactory> updates = new ArrayList<>();

    public ConfigItem(JSONObject json) throws JSONException {
        sequence = json.getLong("sequence");
        pollInterval = json.getLong("pollInterval");
        JSONArray array = json.optJSONArray("updates");
        for (int i = 0; array != null && i < array.length(); i++) {
            updates.add(new PresenceInfoFactory(array.getJSONObject(i)));
        }
    }

    public long getSequence() {
        return sequence;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public List<PresenceInfoFactory> getUpdates() {
        return updates;
    }
}
