/*
 * Sends the heating page's commands through ThermostatApi, BoilerApi and GatewayApi: work mode,
 * target temperature, boiler switch, season control and holiday mode. Each command gets a fresh
 * callback from result(), which reports to the one ErrorCallback.
 */
package w4;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.biz.ThermostatApi;

import q4.ErrorCallback;

/**
 * Commands of the heating page. The page has already written each change into its model; a
 * refusal or failure is reported through the callback.
 */
public class GatewayControl {
    private final ErrorCallback callback;

    public GatewayControl(ErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * Every command, whatever it changes, answers through onSetHolidaySuccess or
     * onSetHolidayFailed, so the callback cannot tell which command a result belongs to.
     */
    private JsonResultCallback result() {
        return new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                callback.onSetHolidayFailed(code, flag);
            }

            @Override
            public void onOk(String response) {
                callback.onSetHolidaySuccess();
            }
        };
    }

    public void setWorkMode(int userId, int gatewayId, int thermostatId, int mode) {
        ThermostatApi.setWorkMode(userId, gatewayId, thermostatId, mode, result());
    }

    /**
     * temp and mode are passed on unchanged; there is no range check here.
     */
    public void setTargetTemp(int userId, int gatewayId, int thermostatId, int temp, int mode) {
        ThermostatApi.setModeTemp(userId, gatewayId, thermostatId, temp, mode, result());
    }

    public void setBoilerSwitch(int userId, int gatewayId, int boilerId, boolean on) {
        BoilerApi.setSwitchCtrl(userId, gatewayId, boilerId, on, result());
    }

    public void setSeasonControl(int userId, int gatewayId, int boilerId, boolean on) {
        BoilerApi.setSeasonCtrl(userId, gatewayId, boilerId, on, result());
    }

    public void setHolidayEnabled(int userId, int gatewayId, boolean enabled) {
        GatewayApi.setHolidayStatus(userId, gatewayId, enabled, result());
    }
}
