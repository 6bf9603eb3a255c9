/*
 * Works on the Home given at construction, so changes made here are seen by anyone sharing that
 * object. Gateway data is parsed with GsonBuilderUtil, and only its name is copied into the cached
 * gateway. The user-info request is used only as a session check, and its body is ignored. A
 * successful preheat request writes the new duration into the matching cached boiler.
 */
package presenter;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.activity.settings.HomeInfoActivity;
import com.calvetor.model.Boiler;
import com.calvetor.model.Dhw_preheat;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.util.json.GsonBuilderUtil;


/**
 * One home's settings page: refreshes the gateway name, checks the session and sends the DHW
 * preheat duration of the home's first boiler.
 */
public class HomeInfoPresenter {
    private final HomeInfoActivity view;
    private final Home home;

    public HomeInfoPresenter(HomeInfoActivity view, Home home) {
        this.view = view;
        this.home = home;
    }

    public void queryGateway(int userId, int gatewayId) {
        GatewayApi.getGatewayData(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Only the name is taken from the fresh Gateway. A missing name, a missing cached
                // gateway or a parse failure leaves the cached name unchanged.
                try {
                    Gateway fresh = GsonBuilderUtil.create().fromJson(json, Gateway.class);
                    if (fresh != null && fresh.getName() != null && home.getGateway() != null) {
                        home.getGateway().setName(fresh.getName());
                    }
                } catch (RuntimeException e) {
                    // keep the cached name
                }
                // showGatewayName runs even when nothing was copied, so the page always redraws
                // from the cache.
                view.showGatewayName();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onErrorCode(code, isTimeout);
            }
        });
    }

    public void queryHomeList(int userId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onDataUpdated();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                // The flag is inverted before it reaches the view. It is true for a message code
                // from the server and false for a network failure.
                view.onLogoutCode(code, !isTimeout);
            }
        });
    }

    /**
     * On success the boiler's cached preheat duration takes the new value and the page re-reads
     * it.
     */
    public void setDhwPreheat(int userId, int gatewayId, int boilerId, int duration) {
        BoilerApi.setDHWPreheatDuration(userId, gatewayId, boilerId, duration, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The loop does not stop at the first match, so every cached boiler with this id
                // gets the duration. A missing Dhw_preheat is created first so the setter has an
                // object to write to.
                if (home.getGateway() != null && home.getGateway().getBoilers() != null) {
                    for (Boiler boiler : home.getGateway().getBoilers()) {
                        if (boiler.getBoiler_id() == boilerId) {
                            if (boiler.getDhw_preheat() == null) {
                                boiler.setDhw_preheat(new Dhw_preheat());
                            }
                            boiler.getDhw_preheat().setDuration(duration);
                        }
                    }
                }
                // This runs even if no boiler matched, so the page may re-read an unchanged value.
                view.onRequestDone();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRequestError(code, isTimeout);
            }
        });
    }
}
