package presenter;

import com.calvetor.api.okhttp.CallBackUtil;

import okhttp3.Call;

/**
 * Result of one request for the settings presenters: onOk gets message_info as JSON text, onError
 * gets the server's message_code with flag false (so 500004/500009/500012 end the session in
 * errorPost) or NETWORK_ERROR with flag true when the request did not reach the server.
 */
public abstract class JsonResultCallback extends CallBackUtil.CallBackJson {
    public static final int NETWORK_ERROR = 4;

    public abstract void onOk(String json);

    public abstract void onError(int code, boolean flag);

    @Override
    public void onFailure(Call call, Exception e) {
        onError(NETWORK_ERROR, true);
    }

    @Override
    public void onContentFailed(int code, String msg) {
        onError(code, false);
    }

    @Override
    public void onContentSuccess(String response) {
        onOk(response);
    }
}
