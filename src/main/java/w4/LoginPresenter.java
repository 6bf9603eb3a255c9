package w4;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.loginRegister.LoginActivity;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import presenter.JsonResultCallback;

/**
 * Requests of the login screen: SMS code, phone login, WeChat login and the WeChat portrait.
 * A login keeps the token and user id where the start-up screen reads them (prefs "user": "id",
 * "token"; ConstParameter's token header) and sets the user on MainApplication.
 */
public class LoginPresenter {
    private final LoginActivity view;

    public LoginPresenter(LoginActivity view) {
        this.view = view;
    }

    /** Sends the SMS code; a slider check (500069 + its URL) comes back through onCaptchaError. */
    public void sendAuthCode(String phone, String areaCode, String ticket, String randstr) {
        UserApi.getAuthCode(phone, ticket, randstr, areaCode, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onAuthCodeSent();
            }

            @Override
            public void onContentFailed(int code, String msg) {
                view.onCaptchaError(code, msg, false);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onAuthCodeError(code, flag);
            }
        });
    }

    /** Phone + SMS code login; a slider check (500069 + its URL) comes back through onSendCodeError. */
    public void login(String phone, String code, String ticket, String randstr) {
        UserApi.phoneLogin(phone, code, ticket, randstr, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                saveSession(GsonBuilderUtil.create().fromJson(json, User.class));
                view.loginWithPhone(phone, code);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                view.onSendCodeError(code, msg, false);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSendCodeError(code, null, flag);
            }
        });
    }

    /** Loads the whole user (homes included) after a phone login. */
    public void requestUserInfo(String phone, String code) {
        UserApi.getUserInfo(MainApplication.getInstance().getUser().getId(), new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                saveSession(GsonBuilderUtil.create().fromJson(json, User.class));
                view.onLoginSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoginFailed(code, flag);
            }
        });
    }

    /** Logs in again as the account the phone-number editor returned. */
    public void loginById(int userId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User user = GsonBuilderUtil.create().fromJson(json, User.class);
                saveSession(user);
                view.onAccountVerified(user.getId(), true);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoginFailed(code, flag);
            }
        });
    }

    /** WeChat code → access token → WeChat user info → onWechatUserInfo. */
    public void getWechatAccessToken(String appId, String appSecret, String code) {
        UserApi.getWechatAccessToken(appId, appSecret, code, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                JsonObject token = JsonParser.parseString(json).getAsJsonObject();
                if (!token.has("access_token")) {
                    view.onLoginFailed(token.has("errcode") ? token.get("errcode").getAsInt() : NETWORK_ERROR, true);
                    return;
                }
                requestWechatUserInfo(token.get("openid").getAsString(), token.get("access_token").getAsString());
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoginFailed(code, flag);
            }
        });
    }

    private void requestWechatUserInfo(String openId, String accessToken) {
        UserApi.getWechatUserInfo(openId, accessToken, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                JsonObject info = JsonParser.parseString(json).getAsJsonObject();
                if (!info.has("openid")) {
                    view.onLoginFailed(info.has("errcode") ? info.get("errcode").getAsInt() : NETWORK_ERROR, true);
                    return;
                }
                view.onWechatUserInfo(info.get("openid").getAsString(), text(info, "unionid"),
                        info.has("sex") ? info.get("sex").getAsInt() : 0, text(info, "nickname"), text(info, "headimgurl"));
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoginFailed(code, flag);
            }
        });
    }

    /** Logs in with the WeChat account; unionId is the token onWechatUserInfo handed on. */
    public void wechatLogin(String openId, String unionId, int gender, String nickname) {
        UserApi.wechatLogin(openId, nickname == null ? "" : nickname, gender, unionId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                saveSession(GsonBuilderUtil.create().fromJson(json, User.class));
                view.onLoginResult(0);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoginFailed(code, flag);
            }
        });
    }

    /** Fetches the WeChat portrait and stores it as the user's portrait. */
    public void uploadPortrait(int userId, String portraitUrl) {
        UserApi.getWechatPortrait(portraitUrl, new JsonResultCallback() {
            @Override
            public void onOk(String portraitData) {
                UserApi.setPortrait(userId, portraitData, "wechat.jpg", new JsonResultCallback() {
                    @Override
                    public void onOk(String json) {
                        view.onWechatAvatarSet();
                    }

                    @Override
                    public void onError(int code, boolean flag) {
                        view.onWechatAvatarSet();
                    }
                });
            }

            @Override
            public void onError(int code, boolean flag) {
                // Without the portrait the login still goes on.
                view.onWechatAvatarSet();
            }
        });
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    /**
     * Keeps the logged-in user: its token and id where WelcomeActivity reads them, the token in
     * the request header and the user on MainApplication. A user without a token keeps the
     * current one.
     */
    static void saveSession(User user) {
        MainApplication app = MainApplication.getInstance();
        if (user.getToken() == null || user.getToken().isEmpty()) {
            user.setToken(ConstParameter.getHeader().get("token"));
        }
        SharedPreferences.Editor editor = app.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("id", user.getId());
        editor.putString("token", user.getToken());
        editor.apply();
        ConstParameter.setToken(user.getToken());
        app.setUser(user);
    }
}
