/*
 * Sends three separate holiday settings, on/off, start and end, through GatewayApi. On success
 * each one is written into the gateway's cached Holiday and then reported to HolidayModeActivity.
 * The cache changes only after the server accepts a value, so a failed request leaves the old
 * values in place.
 */
package presenter;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.ciaowarm.activity.settings.HolidayModeActivity;
import com.calvetor.model.Gateway;


/**
 * Sends holiday mode on/off and its start/end times (epoch seconds) for one gateway; on success
 * the gateway's cached Holiday takes the new value.
 */
public class HolidayPresenter {
    private final HolidayModeActivity view;
    private final Gateway gateway;

    public HolidayPresenter(HolidayModeActivity view, Gateway gateway) {
        this.view = view;
        this.gateway = gateway;
    }

    public void setHolidayEnabled(int userId, int gatewayId, boolean enable) {
        GatewayApi.setHolidayStatus(userId, gatewayId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The cache is updated only when both the gateway and its Holiday exist. Otherwise
                // the value is not stored locally, but the view is still told the request
                // succeeded.
                if (gateway != null && gateway.getHoliday() != null) {
                    gateway.getHoliday().setEnable(enable);
                }
                view.onSetHolidaySuccess();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onSetHolidayFailed(code, isTimeout);
            }
        });
    }

    public void setStartTime(int userId, int gatewayId, long startTime) {
        GatewayApi.setHolidayStartTime(userId, gatewayId, startTime, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (gateway != null && gateway.getHoliday() != null) {
                    gateway.getHoliday().setStart_time(startTime);
                }
                // Start and end share the same success and failure callbacks, so the view cannot
                // tell which time was set.
                view.onSetHolidayTimeSuccess();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onSetHolidayTimeFailed(code, isTimeout);
            }
        });
    }

    public void setEndTime(int userId, int gatewayId, long endTime) {
        GatewayApi.setHolidayEndTime(userId, gatewayId, endTime, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (gateway != null && gateway.getHoliday() != null) {
                    gateway.getHoliday().setEnd_time(endTime);
                }
                view.onSetHolidayTimeSuccess();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onSetHolidayTimeFailed(code, isTimeout);
            }
        });
    }
}
