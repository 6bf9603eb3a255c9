/*
 * Runs the phone-number screen's server calls: checking whether a phone already has an account,
 * requesting an SMS code with the device's country code, then either binding a phone to an account
 * that has none or replacing an existing one. After a successful bind or change, the cached user
 * on MainApplication gets the new phone. Both of these report success through onBindSuccess, while
 * each call sends its errors to its own view method.
 */
package w4;

import android.text.TextUtils;

import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.settings.PhoneNumEditActivity;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;

import presenter.JsonResultCallback;
import y4.CountryCodeProvider;

/**
 * Requests of the phone-number flow: account check, SMS code, bind (no phone yet) or change.
 */
public class PhoneNumPresenter {
    private final PhoneNumEditActivity view;

    public PhoneNumPresenter(PhoneNumEditActivity view) {
        this.view = view;
    }

    /** The account already registered with this phone, or null when there is none. */
    public void checkPhone(int userId, final String phone) {
        UserApi.checkPhoneAccount(userId, phone, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User user = null;
                // Only a non-empty body that starts like a JSON object is parsed. Anything else,
                // such as an empty body or an array, yields null, which means there is no account.
                if (!TextUtils.isEmpty(json) && json.trim().startsWith("{")) {
                    user = GsonBuilderUtil.create().fromJson(json, User.class);
                    // A parsed user with id 0 counts as no account, so an object without a real id
                    // is not taken for an existing registration.
                    if (user != null && user.getId() == 0) {
                        user = null;
                    }
                }
                view.onPhoneCheckResult(user, phone);
            }

            @Override
            public void onError(int code, boolean fromServer) {
                view.onPhoneUpdateError(code, fromServer);
            }
        });
    }

    /** ticket and randstr are the captcha answer, or both null. */
    public void sendAuthCode(String phone, String ticket, String randstr) {
        // The country code is read from CountryCodeProvider at call time instead of being passed
        // in by the caller.
        UserApi.getAuthCode(phone, ticket, randstr, CountryCodeProvider.getCountryCode(), new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onCodeSent();
            }

            @Override
            public void onError(int code, boolean fromServer) {
                // Transport and other errors pass a null message, whereas content failures below
                // pass the server's message.
                view.onVerifyError(code, null, fromServer);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                // 500069 carries the captcha page URL as its message.
                view.onVerifyError(code, msg, false);
            }
        });
    }

    /** Adds a phone to an account that has none (WeChat account). */
    public void bindPhone(int userId, final String phone, String code) {
        UserApi.wechatBindPhone(userId, phone, code, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The cached user may be absent, so it is updated only when present; the
                // server-side change still counts as success either way.
                if (MainApplication.getInstance().getUser() != null) {
                    MainApplication.getInstance().getUser().setPhone(phone);
                }
                view.onBindSuccess();
            }

            @Override
            public void onError(int code, boolean fromServer) {
                view.onBindError(code, fromServer);
            }
        });
    }

    /** Replaces the phone of the account. */
    public void changePhone(int userId, final String phone, String code) {
        UserApi.setPhoneNum(userId, phone, code, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (MainApplication.getInstance().getUser() != null) {
                    MainApplication.getInstance().getUser().setPhone(phone);
                }
                view.onBindSuccess();
            }

            @Override
            public void onError(int code, boolean fromServer) {
                view.onSaveError(code, fromServer);
            }
        });
    }
}
