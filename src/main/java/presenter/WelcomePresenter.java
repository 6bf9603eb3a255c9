package presenter;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.biz.UserApi;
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
     * api/biz has no version-check request, so no server is asked: the update dialog shows only a
     * newer version MainApplication already holds, and goes on to the privacy dialog otherwise.
     */
    public void checkVersion(int userId, String language, int mainVersion, int versionCode) {
        view.showUpdateDialog();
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
