package com.meizu.cloud.pushsdk.handler;

/**
 * Stand-in for a Meizu push message (the Meizu push SDK is not served here).
 */
public class MzPushMessage {

    private String selfDefineContentString;

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
