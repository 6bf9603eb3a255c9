package com.xiaomi.mipush.sdk;

/**
 * Stand-in for a Xiaomi push message (the MiPush SDK is not served here).
 */
public class MiPushMessage {

    private String content;

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
