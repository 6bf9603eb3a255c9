/*
 * Fetches a boiler's activation state, copies the parsed fields into the matching Boiler in the
 * logged-in user's cached homes, then asks BoilerParaActivity to redraw. findBoiler walks from
 * homes to the gateway with the matching id to its boilers to find that object. If none is found,
 * the values are still shown but not stored. A type of 1 is displayed together with the trial
 * start and end times; any other type is displayed without them.
 */
package w4;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.settings.BoilerParaActivity;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.model.Boiler;
import com.calvetor.model.Home;
import com.google.gson.JsonObject;

import presenter.JsonResultCallback;
import y4.JsonUtils;

/**
 * Loads the activation/trial state of one boiler for BoilerParaActivity (the name is the one its
 * caller uses; it has nothing to do with schedules). The state goes into the boiler the activity
 * shows, then the activity re-reads it.
 */
public class ScheduleItemListener {
    private final BoilerParaActivity view;

    public ScheduleItemListener(BoilerParaActivity view) {
        this.view = view;
    }

    public void queryBoilerInfo(int userId, int gatewayId, int boilerId) {
        BoilerApi.getActivatedState(userId, gatewayId, boilerId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // These defaults are used when a key is absent or parsing fails: type 0 and zero
                // start and end times.
                int type = 0;
                long start = 0, end = 0;
                Boiler boiler = findBoiler(gatewayId, boilerId);
                try {
                    JsonObject o = JsonUtils.toJsonObject(json);
                    if (o.has("type")) type = o.get("type").getAsInt();
                    if (o.has("trail_start_time")) start = o.get("trail_start_time").getAsLong();
                    if (o.has("trail_end_time")) end = o.get("trail_end_time").getAsLong();
                    if (boiler != null) {
                        if (o.has("act_status")) boiler.setAct_status(o.get("act_status").getAsInt());
                        if (o.has("act_time")) boiler.setAct_time(o.get("act_time").getAsInt());
                        // type is stored as the database activation status, which is kept
                        // separately from act_status.
                        boiler.setActStatusDatabase(type);
                        boiler.setTrail_start_time(start);
                        boiler.setTrail_end_time(end);
                    }
                } catch (RuntimeException e) {
                    // No state in the answer: show what the boiler already holds.
                }
                // Values parsed before an exception are kept, so a failure after type was read
                // still shows that type, with times that may still be zero.
                if (type == 1) {
                    view.updateActivatedStateWithTime(type, start, end);
                } else {
                    view.updateActivatedState(type, true);
                }
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                // A failed request shows type 0 with false as the second argument, where a
                // completed request passes true.
                view.updateActivatedState(0, false);
            }
        });
    }

    private static Boiler findBoiler(int gatewayId, int boilerId) {
        // With no logged-in user or no home list there is no boiler to update.
        if (MainApplication.getInstance().getUser() == null || MainApplication.getInstance().getUser().getHomeList() == null) {
            return null;
        }
        for (Home home : MainApplication.getInstance().getUser().getHomeList()) {
            if (home.getGateway() != null && home.getGateway().getGateway_id() == gatewayId && home.getGateway().getBoilers() != null) {
                for (Boiler boiler : home.getGateway().getBoilers()) {
                    if (boiler.getBoiler_id() == boilerId) {
                        return boiler;
                    }
                }
            }
        }
        return null;
    }
}
