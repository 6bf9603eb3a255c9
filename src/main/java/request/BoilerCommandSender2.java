/*
 * Sends the three sterilization settings of one boiler through BoilerApi and reports the outcome
 * to the SterilizationActivity it was built with. Each setter passes its own new callback from
 * result(), so the replies of several settings sent in a row reach the screen independently.
 */
package request;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.settings.SterilizationActivity;

import presenter.JsonResultCallback;

/**
 * Sterilization (DHW disinfection) commands: temperature, start and stop time (minutes after
 * midnight). The screen shows the new values at once; the boiler push confirms them.
 */
public class BoilerCommandSender2 {
    private final SterilizationActivity view;

    public BoilerCommandSender2(SterilizationActivity view) {
        this.view = view;
    }

    /**
     * Success calls onSyncFinished. The NETWORK_ERROR code goes to onNetworkError, and every other
     * code, with its flag, goes to onBoilerError.
     */
    private JsonResultCallback result() {
        return new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSyncFinished();
            }

            @Override
            public void onError(int code, boolean flag) {
                if (code == NETWORK_ERROR) {
                    view.onNetworkError(code, flag);
                } else {
                    view.onBoilerError(code, flag);
                }
            }
        };
    }

    public void setSterilizationTemp(int userId, int gatewayId, int boilerId, int temp) {
        BoilerApi.setSterilizationTemp(userId, gatewayId, boilerId, temp, result());
    }

    /**
     * minutes counts from midnight, so 90 sets the start to 01:30.
     */
    public void setSterilizationStartTime(int userId, int gatewayId, int boilerId, int minutes) {
        BoilerApi.setSterilizationStartTime(userId, gatewayId, boilerId, minutes, result());
    }

    public void setSterilizationStopTime(int userId, int gatewayId, int boilerId, int minutes) {
        BoilerApi.setSterilizationStopTime(userId, gatewayId, boilerId, minutes, result());
    }
}
