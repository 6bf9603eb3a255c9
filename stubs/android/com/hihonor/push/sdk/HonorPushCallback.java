package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor push result callback (the Honor push SDK is not served here).
 */
public interface HonorPushCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
