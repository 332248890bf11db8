package com.solmetro.gd.network;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

import java.util.HashMap;

public abstract class AnalyticsRequest implements NetworkRequest {
    public HashMap<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        // Content-Type is set only for API version 1; every other version sends no Content-Type
        // header.
        if (BlackberryAnalyticsCommon.getInstance().getApiVersion() == 1) {
            hashMap.put("Content-Type", "application/vnd.good.analytics.ecs.appusage.2");
        }
        hashMap.put("Accept", "application/json; charset=utf-8");
        hashMap.put("Content-Encoding", "gzip");
        // Each call generates a fresh datapoint ID.
        hashMap.put("X-BBRY-Datapoint-ID", DatapointId.generate());
        return hashMap;
    }
}
