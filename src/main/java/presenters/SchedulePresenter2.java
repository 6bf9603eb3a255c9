package presenters;

import com.calvetor.api.biz.ThermostatApi;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.model.Thermostat;
import com.calvetor.model.Week_sch_data;
import com.google.gson.Gson;

import okhttp3.Call;
import views.CopySchView;

/**
 * Sends a thermostat's heating week schedule (as JSON) or its enable flag. When built with the
 * thermostat being edited, a saved schedule is also written into it.
 */
public class SchedulePresenter2 {
    /** Error code handed to the view when the request did not reach the server. */
    private static final int NETWORK_ERROR = 4;

    private final CopySchView view;
    private final Thermostat thermostat;

    public SchedulePresenter2(CopySchView view) {
        this(view, null);
    }

    public SchedulePresenter2(CopySchView view, Thermostat thermostat) {
        this.view = view;
        this.thermostat = thermostat;
    }

    public void setWeekSchedule(Week_sch_data week, int userId, int gatewayId, int thermostatId) {
        ThermostatApi.setWeekSchData(userId, gatewayId, thermostatId, new Gson().toJson(week), new Result() {
            @Override
            public void onContentSuccess(String response) {
                if (thermostat != null && thermostat.getSch_data() != null) {
                    thermostat.getSch_data().setWeek(week);
                }
                view.onSaveSuccess();
            }
        });
    }

    public void setWeekScheduleEnable(int userId, int gatewayId, int thermostatId, boolean enable) {
        ThermostatApi.setWeekSchDataEnable(userId, gatewayId, thermostatId, enable, new Result());
    }

    /** Success and failure reported to the view; server codes as (code, false), transport errors as (NETWORK_ERROR, true). */
    private class Result extends CallBackUtil.CallBackJson {
        @Override
        public void onContentSuccess(String response) {
            view.onSaveSuccess();
        }

        @Override
        public void onContentFailed(int code, String msg) {
            view.onError(code, false);
        }

        @Override
        public void onFailure(Call call, Exception e) {
            view.onError(NETWORK_ERROR, true);
        }
    }
}
