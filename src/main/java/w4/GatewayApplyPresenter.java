package w4;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.model.Home;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;

import java.util.List;

import presenter.JsonResultCallback;
import q4.ApplyResultCallback;
import q4.BindResultCallback;

/**
 * Binds a scanned gateway to the user, or asks the gateway's owner to let the user join.
 */
public class GatewayApplyPresenter {
    private final ApplyResultCallback applyView;
    private final BindResultCallback bindView;

    public GatewayApplyPresenter(ApplyResultCallback applyView, BindResultCallback bindView) {
        this.applyView = applyView;
        this.bindView = bindView;
    }

    /**
     * Binds the gateway, then reloads the user so the new home is in the home list; onBindSuccess
     * gets that home's index. A refusal (500021: the gateway has an owner) goes to onBindFailed.
     */
    public void bindGateway(int userId, String deviceId, String countryCode) {
        GatewayApi.bindGateway(userId, deviceId, countryCode, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                reloadUser(userId, deviceId);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                bindView.onBindFailed(code, msg, false);
            }

            @Override
            public void onError(int code, boolean flag) {
                bindView.onBindError(code, flag);
            }
        });
    }

    private void reloadUser(int userId, String deviceId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User user = GsonBuilderUtil.create().fromJson(json, User.class);
                User current = MainApplication.getInstance().getUser();
                current.setHomeList(user.getHomeList());
                List<Home> homes = current.getHomeList();
                int homeIndex = homes == null ? 0 : homes.size() - 1;
                for (int i = 0; homes != null && i < homes.size(); i++) {
                    if (homes.get(i).getGateway() != null && deviceId.equals(homes.get(i).getGateway().getDevice_id())) {
                        homeIndex = i;
                    }
                }
                bindView.onBindSuccess(homeIndex);
            }

            @Override
            public void onError(int code, boolean flag) {
                bindView.onBindError(code, flag);
            }
        });
    }

    /** Sends the owner (ownerId) a request to let the user join the gateway's home. */
    public void applyForGateway(int userId, int gatewayId, int ownerId) {
        GatewayApi.applyJoinHome(userId, gatewayId, ownerId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                applyView.onApplySuccess(gatewayId);
            }

            @Override
            public void onError(int code, boolean flag) {
                bindView.onBindError(code, flag);
            }
        });
    }
}
