package presenters;

import com.calvetor.api.okhttp.CallBackUtil;

import okhttp3.Call;

/**
 * Request callback of the settings presenters: onOk gets message_info as JSON text; onError gets
 * the server's message_code with false (so errorPost can end the session on its codes), or
 * NETWORK_ERROR with true when the request itself failed.
 */
public abstract class ViewCallback extends CallBackUtil.CallBackJson {

    /** Error code handed to the views when the request did not reach the server. */
    public static final int NETWORK_ERROR = 4;

    public abstract void onOk(String json);

    public abstract void onError(int code, boolean isTimeout);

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
