package w4;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.model.Boiler;
import com.calvetor.model.Week_sch_data;
import com.google.gson.Gson;

import okhttp3.Call;
import q4.ScheduleCallback;

/**
 * Sends a boiler's hot-water week schedule (as JSON) or its enable flag. When built with the
 * boiler being edited, a saved schedule is also written into it.
 */
public class SchedulePresenter3 {
    /** Error code handed to the view when the request did not reach the server. */
    private static final int NETWORK_ERROR = 4;

    private final ScheduleCallback callback;
    private final Boiler boiler;

    public SchedulePresenter3(ScheduleCallback callback) {
        this(callback, null);
    }

    public SchedulePresenter3(ScheduleCallback callback, Boiler boiler) {
        this.callback = callback;
        this.boiler = boiler;
    }

    public void setDhwSchedule(int userId, int gatewayId, int boilerId, Week_sch_data week) {
        BoilerApi.setDHWSchData(userId, gatewayId, boilerId, new Gson().toJson(week), new Result() {
            @Override
            public void onContentSuccess(String response) {
                if (boiler != null) {
                    boiler.setDhw_sch_data(week);
                }
                callback.onSaveSuccess();
            }
        });
    }

    public void setDhwScheduleEnable(int userId, int gatewayId, int boilerId, boolean enable) {
        BoilerApi.setDHWSchDataEnable(userId, gatewayId, boilerId, enable, new Result());
    }

    /** Server codes reported as (code, false), transport errors as (NETWORK_ERROR, true). */
    private class Result extends CallBackUtil.CallBackJson {
        @Override
        public void onContentSuccess(String response) {
            callback.onSaveSuccess();
        }

        @Override
        public void onContentFailed(int code, String msg) {
            callback.onSaveFailed(code, false);
        }

        @Override
        public void onFailure(Call call, Exception e) {
            callback.onSaveFailed(NETWORK_ERROR, true);
        }
    }
}
