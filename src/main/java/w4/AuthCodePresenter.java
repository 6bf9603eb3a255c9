package w4;

import com.calvetor.api.biz.UserApi;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.ciaowarm.activity.settings.CheckAuthCodeActivity;

import okhttp3.Call;
import presenter.JsonResultCallback;
import y4.CountryCodeProvider;

/**
 * SMS code of the current phone before closing the account: sends the code (with the graphic
 * captcha's ticket/randstr once solved) and checks it.
 */
public class AuthCodePresenter {
    private final CheckAuthCodeActivity view;

    public AuthCodePresenter(CheckAuthCodeActivity view) {
        this.view = view;
    }

    /**
     * A refusal goes to onSendCodeResult with the server's text, which carries the captcha page
     * address for code 500069.
     */
    public void sendAuthCode(String phone, String ticket, String randstr) {
        UserApi.getAuthCode(phone, ticket, randstr, CountryCodeProvider.getCountryCode(), new CallBackUtil.CallBackJson() {
            @Override
            public void onFailure(Call call, Exception e) {
                view.onSendCodeError(JsonResultCallback.NETWORK_ERROR, true);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                view.onSendCodeResult(code, msg, false);
            }

            @Override
            public void onContentSuccess(String response) {
                view.startCountdown();
            }
        });
    }

    public void checkAuthCode(int userId, String phone, String code) {
        UserApi.checkAuthCode(userId, phone, code, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.openLetterActivity();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onSendCodeError(code, isTimeout);
            }
        });
    }
}
