// Stand-in for the container SDK internal class com.solmetro.gd.push.PushChannel (not served by any registry).
package com.solmetro.gd.push;

import android.content.Intent;
import android.content.IntentFilter;

public class PushChannel {
    public enum EventType { NONE, OPEN, CLOSE, ERROR, MESSAGE, PING_FAIL }
    public static final String ACTION = "com.solmetro.gd.push.PushChannel";
    private final String channelId;
    public PushChannel(String channelId) { this.channelId = channelId; }
    public static EventType getEventType(Intent intent) { int i = intent.getIntExtra("event", 0); return i >= 0 && i < EventType.values().length ? EventType.values()[i] : EventType.NONE; }
    public static String getToken(Intent intent) { return intent.getStringExtra("token"); }
    public static int getErrorCode(Intent intent, int fallback) { return intent.getIntExtra("error", fallback); }
    public static int getPingFailCode(Intent intent, int fallback) { return intent.getIntExtra("pingFail", fallback); }
    public static String getMessage(Intent intent) { return intent.getStringExtra("message"); }
    public IntentFilter prepareIntentFilter() { return new IntentFilter(ACTION + "." + channelId); }
    public void connect() { }
    public void disconnect() { }
}
