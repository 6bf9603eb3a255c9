package w4;

import com.calvetor.api.okhttp.CallBackUtil;

import okhttp3.Call;

/**
 * Request callback of the main-screen presenters: a server refusal passes its code on with
 * fromServer false (so 500004/500009/500012 end the session in errorPost), a transport failure
 * passes NETWORK_ERROR with true.
 */
abstract class RequestCallback extends CallBackUtil.CallBackJson {

    /** Error code handed to the views when the request did not reach the server. */
    static final int NETWORK_ERROR = 4;

    abstract void onError(int code, boolean flag);

    @Override
    public void onFailure(Call call, Exception e) {
        onError(NETWORK_ERROR, true);
    }

    @Override
    public void onContentFailed(int code, String msg) {
        onError(code, false);
    }
}
