package w4;

import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.loginRegister.ScanQRCodeActivity;
import com.calvetor.model.Home;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;

import presenter.JsonResultCallback;
import q4.ActivityView;

/**
 * Waits for the owner of a gateway to accept the user's join request: the request is accepted
 * once the gateway's home is in the user's home list.
 */
public class GatewayBindPresenter {
    private final ScanQRCodeActivity view;
    private final ActivityView activityView;

    public GatewayBindPresenter(ScanQRCodeActivity view, ActivityView activityView) {
        this.view = view;
        this.activityView = activityView;
    }

    /** One check: onHomeChanged with the home when accepted, scheduleRetry otherwise. */
    public void checkApplyResult(int userId, int gatewayId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User user = GsonBuilderUtil.create().fromJson(json, User.class);
                if (user.getHomeList() != null) {
                    for (Home home : user.getHomeList()) {
                        if (home.getGateway() != null && home.getGateway().getGateway_id() == gatewayId) {
                            view.onHomeChanged(home.getId());
                            return;
                        }
                    }
                }
                view.scheduleRetry(0, false);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.scheduleRetry(code, flag);
            }
        });
    }

    /** Takes the user's new home list, then lets the view open the main screen. */
    public void confirmApplyResult(int userId, int gatewayId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User user = GsonBuilderUtil.create().fromJson(json, User.class);
                MainApplication.getInstance().getUser().setHomeList(user.getHomeList());
                activityView.onRequestDone();
            }

            @Override
            public void onError(int code, boolean flag) {
                activityView.onRequestError(code, flag);
            }
        });
    }
}
