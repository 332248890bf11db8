// Stands in for the container SDK's internal secure remote access client and its session data.
package com.solmetro.gd.reach;

import org.json.JSONObject;

class SraReachClient {
    static class Session {
        static class ReachPayload {
            private final JSONObject json = new JSONObject();

            JSONObject toJson() {
                return json;
            }
        }
    }
}
