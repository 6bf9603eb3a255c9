/*
 * Sends a thermostat's new name or room mark through ThermostatApi. Each request reports to its
 * own pair of success and error callbacks on the activity, and the activity updates its own model
 * on success.
 */
package presenters;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.ThermostatApi;
import com.calvetor.ciaowarm.activity.settings.EditThermostatNameActivity;

/**
 * Renames a thermostat and sets its room mark; the screen updates its model itself on success.
 */
public class ThermostatPresenter {
    private final EditThermostatNameActivity view;

    public ThermostatPresenter(EditThermostatNameActivity view) {
        this.view = view;
    }

    public void updateThermostatName(int userId, int gatewayId, int thermostatId, String name) {
        ThermostatApi.setName(userId, gatewayId, thermostatId, name, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // A rename failure goes to the generic onRequestError, while a mark failure goes
                // to onMarkError.
                view.saveThermostatName();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRequestError(code, isTimeout);
            }
        });
    }

    public void updateThermostatMark(int userId, int gatewayId, int thermostatId, int mark) {
        ThermostatApi.setMark(userId, gatewayId, thermostatId, mark, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The mark is not stored anywhere by this presenter; the activity has to apply it.
                view.onMarkSaved();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onMarkError(code, isTimeout);
            }
        });
    }
}
