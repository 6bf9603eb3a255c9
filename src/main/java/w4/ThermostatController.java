/*
 * Sends commands for one thermostat on the details screen and reports each outcome through a
 * matching pair of success and error methods on ThermostatInfoActivity. Only two commands touch
 * the model on success: enabling temperature control writes the flag into the thermostat held
 * since construction, and unpairing removes that same object from the gateway's list. Work mode,
 * target temperature and mark only report back to the view.
 */
package w4;

import com.calvetor.api.biz.ThermostatApi;
import com.calvetor.ciaowarm.activity.settings.ThermostatInfoActivity;
import com.calvetor.model.Gateway;
import com.calvetor.model.Thermostat;

import presenter.JsonResultCallback;

/**
 * Thermostat commands of the thermostat details screen. The screen changes the model before it
 * sends, so success only reports back; unpairing also drops the thermostat from the gateway.
 */
public class ThermostatController {
    private final ThermostatInfoActivity view;
    private final Gateway gateway;
    /**
     * This is the object updated and removed on success. The thermostatId argument of each call is
     * never checked against it.
     */
    private final Thermostat thermostat;

    public ThermostatController(ThermostatInfoActivity view, Gateway gateway, Thermostat thermostat) {
        this.view = view;
        this.gateway = gateway;
        this.thermostat = thermostat;
    }

    public void setTempCtrlEnable(int userId, int gatewayId, int thermostatId, boolean enable) {
        ThermostatApi.setTempCtrlEnable(userId, gatewayId, thermostatId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // thermostat is used here without a null check, so it must be non-null whenever
                // this command succeeds.
                thermostat.setTempCtrlEnable(enable);
                view.onSetTempCtrlSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSetTempCtrlError(code, flag);
            }
        });
    }

    public void unpairThermostat(int userId, int gatewayId, int thermostatId) {
        ThermostatApi.unpair(userId, gatewayId, thermostatId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (gateway != null && gateway.getThermostats() != null) {
                    // Removal is by object equality, not by thermostatId. Nothing changes if the
                    // list does not hold this thermostat.
                    gateway.getThermostats().remove(thermostat);
                }
                view.onUnpairSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onUnpairError(code, flag);
            }
        });
    }

    /** mode: 0 leave, 1 home, 2 sleep. */
    public void setWorkMode(int userId, int gatewayId, int thermostatId, int mode) {
        // mode is passed through as given, with no check against the 0 to 2 range.
        ThermostatApi.setWorkMode(userId, gatewayId, thermostatId, mode, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSetWorkModeSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSetWorkModeError(code, flag);
            }
        });
    }

    /** Target temperature (whole degrees) of one work mode; the API takes the temperature first. */
    public void setTargetTemp(int userId, int gatewayId, int thermostatId, int mode, int temp) {
        // The arguments are reordered here: temp goes before mode. Example: mode 1 with temp 22
        // becomes setModeTemp with 22, then 1.
        ThermostatApi.setModeTemp(userId, gatewayId, thermostatId, temp, mode, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSetTargetTempSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSetTargetTempError(code, flag);
            }
        });
    }

    public void setMark(int userId, int gatewayId, int thermostatId, int mark) {
        ThermostatApi.setMark(userId, gatewayId, thermostatId, mark, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSetMarkSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSetMarkError(code, flag);
            }
        });
    }
}
