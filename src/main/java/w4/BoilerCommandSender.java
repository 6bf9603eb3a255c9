/*
 * Sends hot-water commands for one boiler and reports each to the hot-water fragment:
 * onSendSuccess on success, postError with the code and flag otherwise.
 */
package w4;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.domesticHotWater.DHWFragment;

/**
 * Commands of the hot-water page: preheat mode (start/cancel) and target temperature.
 */
public class BoilerCommandSender {
    private final DHWFragment view;

    public BoilerCommandSender(DHWFragment view) {
        this.view = view;
    }

    /**
     * A new callback is built per request, and both commands use the same kind. The fragment
     * therefore cannot tell from the callback which command succeeded or failed.
     */
    private JsonResultCallback result() {
        return new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.postError(code, flag);
            }

            @Override
            public void onOk(String response) {
                view.onSendSuccess();
            }
        };
    }

    public void setDhwPreheatMode(int userId, int gatewayId, int boilerId, int mode) {
        BoilerApi.setDHWPreheatMode(userId, gatewayId, boilerId, mode, result());
    }

    public void setDhwTargetTemp(int userId, int gatewayId, int boilerId, int temp) {
        BoilerApi.setDHWTargetTemp(userId, gatewayId, boilerId, temp, result());
    }
}
