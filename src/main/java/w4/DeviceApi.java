/*
 * Sends advanced gateway and thermostat settings and reports each result back to the advanced
 * settings activity. Most setters pair one server request with their own success and failure
 * methods. setAiCtrl and unbindGateway report failures through the shared errorPost. unbindGateway
 * is the only request that also changes shared state: it removes the Home given at construction
 * from the logged-in user's home list. setToppingGateways hands its callback to UserApi as given,
 * so that result never reaches the activity.
 */
package w4;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.biz.ThermostatApi;
import com.calvetor.api.biz.UserApi;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.settings.AdvanceSettingsActivity;
import com.calvetor.model.Home;

import java.util.ArrayList;

import presenter.JsonResultCallback;

/**
 * Sends the advanced gateway/thermostat settings of AdvanceSettingsActivity and reports each
 * result through the activity's on...Succeeded / on...Failed methods.
 */
public class DeviceApi {
    private final AdvanceSettingsActivity view;
    /**
     * The home removed from the user's list once unbinding succeeds; no other method here uses it.
     */
    private final Home home;

    public DeviceApi(AdvanceSettingsActivity view, Home home) {
        this.view = view;
        this.home = home;
    }

    public void setAiCtrl(int userId, int gatewayId, boolean enable) {
        GatewayApi.setAICtrl(userId, gatewayId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // On success 0 and false are passed as fixed arguments.
                view.onAiCtrlSucceeded(0, false);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.errorPost(code, isTimeout);
            }
        });
    }

    /**
     * The server offers no "clear" command for a gateway, so this reports a failure.
     */
    public void clearGateway(int userId, int gatewayId) {
        view.onClearFailed(JsonResultCallback.NETWORK_ERROR, true);
    }

    /**
     * On success the home leaves the user's list before goToHomeOrScan picks the next screen.
     */
    public void unbindGateway(int userId, int gatewayId) {
        GatewayApi.unBindGateway(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // These checks cover a missing user or home list. The activity still moves on even
                // when nothing was removed.
                if (MainApplication.getInstance().getUser() != null
                        && MainApplication.getInstance().getUser().getHomeList() != null) {
                    // List.remove(Object) drops the first element equal to home, and does nothing
                    // if none matches.
                    MainApplication.getInstance().getUser().getHomeList().remove(home);
                }
                view.goToHomeOrScan();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.errorPost(code, isTimeout);
            }
        });
    }

    public void setSchWorkWay(int userId, int gatewayId, int thermostatId, boolean reached) {
        ThermostatApi.setSchWorkWay(userId, gatewayId, thermostatId, reached, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSchWorkSucceeded();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onSchWorkFailed(code, isTimeout);
            }
        });
    }

    /**
     * Both hysteresis values travel in one request, so they succeed or fail together.
     */
    public void setHys(int userId, int gatewayId, int thermostatId, float hysOn, float hysOff) {
        ThermostatApi.setHys(userId, gatewayId, thermostatId, hysOn, hysOff, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onHysSucceeded();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onHysFailed(code, isTimeout);
            }
        });
    }

    /**
     * No range check is made here on index; it is sent as given.
     */
    public void setKtIndex(int userId, int gatewayId, int index) {
        GatewayApi.setKTIndex(userId, gatewayId, index, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onKtSucceeded();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onKtFailed(code, isTimeout);
            }
        });
    }

    /**
     * The calibration offset is passed on as the float it was given.
     */
    public void setSensorCalibrate(int userId, int gatewayId, int thermostatId, float calibrate) {
        ThermostatApi.setSensorCalibration(userId, gatewayId, thermostatId, calibrate, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onCalibrationSucceeded();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onCalibrationFailed(code, isTimeout);
            }
        });
    }

    public void setBuilding(int userId, int gatewayId, int building) {
        GatewayApi.setBuilding(userId, gatewayId, building, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onBiSucceeded();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onBiFailed(code, isTimeout);
            }
        });
    }

    /**
     * The caller's callback gets the result directly. The activity held here is not told anything.
     */
    public void setToppingGateways(int userId, ArrayList<Integer> gatewayIds, CallBackUtil.CallBackJson callBack) {
        UserApi.setTop(userId, gatewayIds, callBack);
    }
}
