package com.solmetro.launcher.model;

import org.json.JSONObject;

/**
 * One presence update of a contact. Each field may be missing; has* tells which are present.
 */
public class PresenceInfoFactory {
    private final JSONObject json;

    public PresenceInfoFactory(JSONObject json) {
        this.json = json;
    }

    /** An update the hosting app reports itself; a numeric online state is the presence code. */
    public static PresenceInfoFactory create(String tag, String onlineState, int ttl, String stateMessage, String priority, String resourceName) {
        JSONObject json = new JSONObject();
        try {
            json.put("presenceId", tag);
            json.putOpt("statusText", stateMessage);
            json.putOpt("presenceDetail", resourceName);
            if (onlineState != null && onlineState.matches("\\d+")) {
                json.put("presenceCode", Integer.parseInt(onlineState));
            }
        } catch (org.json.JSONException e) {
            // the fields put so far stay
        }
        return new PresenceInfoFactory(json);
    }

    public boolean isValid() {
        return hasPresenceId();
    }

    public boolean hasPresenceId() { return json.has("presenceId"); }
    public String getPresenceId() { return json.optString("presenceId", null); }
    public boolean hasWorkLocation() { return json.has("workLocation"); }
    public String getWorkLocation() { return json.optString("workLocation", null); }
    public boolean hasPresenceCode() { return json.has("presenceCode"); }
    public int getPresenceCode() { return json.optInt("presenceCode", -1); }
    public boolean hasPresenceDetail() { return json.has("presenceDetail"); }
    public String getPresenceDetail() { return json.optString("presenceDetail", null); }
    public boolean hasStatusText() { return json.has("statusText"); }
    public String getStatusText() { return json.optString("statusText", null); }
    public boolean hasOutOfOfficeMessage() { return json.has("outOfOfficeMessage"); }
    public String getOutOfOfficeMessage() { return json.optString("outOfOfficeMessage", null); }
}
