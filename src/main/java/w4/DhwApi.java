/*
 * Forwards each domestic-hot-water setting of DHWFunctionActivity to the matching BoilerApi call.
 * Each answer becomes one of two view calls for that setting: an ok call on success, or an error
 * call with the code and timeout flag on failure. Each method sends one request and keeps no state
 * beyond the view. The reply body is never read, so the view has to keep the value it sent.
 */
package w4;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.settings.DHWFunctionActivity;

import presenter.JsonResultCallback;

/**
 * Sends the domestic-hot-water settings of DHWFunctionActivity and reports each result back.
 */
public class DhwApi {
    /**
     * Receiver of every result; each of the five settings has its own pair of ok and error methods
     * on it.
     */
    private final DHWFunctionActivity view;

    public DhwApi(DHWFunctionActivity view) {
        this.view = view;
    }

    public void setPreheatEnable(int userId, int gatewayId, int boilerId, boolean enable) {
        BoilerApi.setDhwPreheatEnable(userId, gatewayId, boilerId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The json answer is ignored; success alone tells the view the setting took.
                view.onPreheatEnableOk();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onPreheatEnableError(code, isTimeout);
            }
        });
    }

    public void setPreheatWaterCtrl(int userId, int gatewayId, int boilerId, boolean enable) {
        BoilerApi.setDhwPreheatWaterCtrl(userId, gatewayId, boilerId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onWaterCtrlSetOk();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onWaterCtrlSetError(code, isTimeout);
            }
        });
    }

    public void setDhwCtrl(int userId, int gatewayId, int boilerId, boolean enable) {
        BoilerApi.setDhwCtrl(userId, gatewayId, boilerId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onDhwCtrlSetOk();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onDhwCtrlSetError(code, isTimeout);
            }
        });
    }

    /**
     * seconds is passed on as given, with no range check in this class.
     */
    public void setPreheatDuration(int userId, int gatewayId, int boilerId, int seconds) {
        BoilerApi.setDHWPreheatDuration(userId, gatewayId, boilerId, seconds, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onDurationSetOk();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onDurationSetError(code, isTimeout);
            }
        });
    }

    /**
     * temp is sent unchanged, without a range check in this class.
     */
    public void setPreheatOnceTemp(int userId, int gatewayId, int boilerId, int temp) {
        BoilerApi.setDhwPreheatOnceTrgTemp(userId, gatewayId, boilerId, temp, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onTempSetOk();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onTempSetError(code, isTimeout);
            }
        });
    }
}
