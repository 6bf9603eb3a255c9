package presenter;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.biz.UserApi;
import com.calvetor.api.okhttp.OKHttpUtil;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.loginRegister.WelcomeActivity;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;

/**
 * Start-up requests: the version check and the saved user's info.
 */
public class WelcomePresenter {
    private final WelcomeActivity view;

    public WelcomePresenter(WelcomeActivity view) {
        this.view = view;
    }

    /**
     * Asks the server for a version newer than this one (api/biz has no such request): a newer one
     * is kept on MainApplication and shown in the update dialog; with none, or when the server
     * cannot be asked, the start goes on.
     */
    public void checkVersion(int userId, String language, int mainVersion, int versionCode) {
        String url = ConstParameter.BASE_URL + "android/v1/version/latest?user_id=" + userId + "&language=" + language
                + "&main_version=" + mainVersion + "&version_code=" + versionCode;
        OKHttpUtil.okHttpGet(url, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                MainApplication.NewVersion newVersion = GsonBuilderUtil.create().fromJson(json, MainApplication.NewVersion.class);
                if (newVersion == null) {
                    view.onVersionChecked(versionCode, false);
                    return;
                }
                MainApplication.getInstance().getVersionInfo().setNewVersion(newVersion);
                view.showUpdateDialog();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onVersionChecked(versionCode, false);
            }
        });
    }

    /**
     * Loads the user of the saved id and token, sets it on MainApplication, then lets the view
     * check the phone number.
     */
    public void getUserInfo(int userId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User user = GsonBuilderUtil.create().fromJson(json, User.class);
                if (user.getToken() == null) {
                    user.setToken(ConstParameter.getHeader().get("token"));
                }
                MainApplication.getInstance().setUser(user);
                view.ensurePhoneBound();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestError(code, flag);
            }
        });
    }
}
