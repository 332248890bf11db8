package com.solmetro.launcher.push.model;

/** The push sender id the app store names for its notifications. */
public class Avatar {
    private final String senderId;

    public Avatar(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }
}
