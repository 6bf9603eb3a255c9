package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu registration status (the Meizu push SDK is not served here).
 */
public class RegisterStatus {

    private String pushId;

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{pushId=" + pushId + "}";
    }
}
