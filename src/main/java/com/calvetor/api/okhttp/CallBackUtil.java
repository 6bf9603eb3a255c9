package com.calvetor.api.okhttp;

import okhttp3.Call;

/**
 * Result of one request made through OKHttpUtil, always called on the main thread: the server's
 * message_info when message_code is 0, its code and text otherwise, or the transport error.
 */
public abstract class CallBackUtil<T> {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onContentFailed(int code, String msg);

    public abstract void onContentSuccess(T response);

    /**
     * Takes message_info as JSON text (a string value as the string itself).
     */
    public static abstract class CallBackJson extends CallBackUtil<String> {
    }
}
