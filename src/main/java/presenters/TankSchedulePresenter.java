package presenters;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.model.Boiler;
import com.calvetor.model.Week_sch_data;
import com.google.gson.Gson;

import okhttp3.Call;
import q4.ResponseListener;

/**
 * Sends a boiler's tank week schedule (as JSON) or its enable flag. When built with the boiler
 * being edited, a saved schedule is also written into it.
 */
public class TankSchedulePresenter {
    /** Error code handed to the view when the request did not reach the server. */
    private static final int NETWORK_ERROR = 4;

    private final ResponseListener listener;
    private final Boiler boiler;

    public TankSchedulePresenter(ResponseListener listener) {
        this(listener, null);
    }

    public TankSchedulePresenter(ResponseListener listener, Boiler boiler) {
        this.listener = listener;
        this.boiler = boiler;
    }

    public void setTankSchedule(int userId, int gatewayId, int boilerId, Week_sch_data week) {
        BoilerApi.setTankSchData(userId, gatewayId, boilerId, new Gson().toJson(week), new Result() {
            @Override
            public void onContentSuccess(String response) {
                if (boiler != null) {
                    boiler.setTank_sch_data(week);
                }
                listener.onSuccess();
            }
        });
    }

    public void setTankScheduleEnable(int userId, int gatewayId, int boilerId, boolean enable) {
        BoilerApi.setTankSchDataEnable(userId, gatewayId, boilerId, enable, new Result());
    }

    /** Server codes reported as (code, false), transport errors as (NETWORK_ERROR, true). */
    private class Result extends CallBackUtil.CallBackJson {
        @Override
        public void onContentSuccess(String response) {
            listener.onSuccess();
        }

        @Override
        public void onContentFailed(int code, String msg) {
            listener.onError(code, false);
        }

        @Override
        public void onFailure(Call call, Exception e) {
            listener.onError(NETWORK_ERROR, true);
        }
    }
}
