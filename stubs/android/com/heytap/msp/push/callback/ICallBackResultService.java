package com.heytap.msp.push.callback;

/**
 * Stand-in for the OPPO (Heytap) push result callback (the Heytap push SDK is not served here).
 */
public interface ICallBackResultService {

    /** responseCode 0 = registered, with its register id. */
    void onRegister(int responseCode, String registerID);

    default void onUnRegister(int responseCode) {
    }

    default void onError(int errorCode, String message) {
    }
}
