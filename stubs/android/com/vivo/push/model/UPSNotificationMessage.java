package com.vivo.push.model;

/**
 * Stand-in for a vivo notification message (the vivo push SDK is not served here).
 */
public class UPSNotificationMessage {

    private String content;

    public String getContent() {
        return content;
    }
}
