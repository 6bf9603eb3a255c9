package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu registration status (the Meizu push SDK is not served here).
 */
public class RegisterStatus {

    private String pushId;

    public String getPushId() {
        return pushId;
    }

    /** Set by the push service before it hands the status on. */
    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{pushId=" + pushId + "}";
    }
}
