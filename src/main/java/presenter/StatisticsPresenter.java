/*
 * Builds the energy request parameters for one gateway, sends them through EnergyApi, and gives
 * the parsed rows to a StatisticsView. The user and the first boiler of the gateway come from
 * MainApplication's cached user at call time. Each request shows loading first, and the shared
 * callback hides it on every outcome. A failed request shows no rows. An answer that cannot be
 * parsed shows an empty table.
 */
package presenter;

import com.calvetor.api.biz.EnergyApi;
import com.calvetor.api.entity.EnergyConsumptionDayParameter;
import com.calvetor.api.entity.EnergyConsumptionMonthParameter;
import com.calvetor.api.entity.EnergyStatistics;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * Energy table of one gateway for DetailEnergyStatisticsActivity: one row per day of a month, or
 * one row per month of a year.
 */
public class StatisticsPresenter {

    /**
     * The view is called in this order for each request: showLoading(true), then
     * showLoading(false), then showStatistics if the request succeeded.
     */
    public interface StatisticsView {
        void showStatistics(List<EnergyStatistics> data);

        void showLoading(boolean show);
    }

    private final StatisticsView view;

    public StatisticsPresenter(StatisticsView view) {
        this.view = view;
    }

    /** Whether the first boiler of the gateway (among the user's homes) counts heating gas. */
    public boolean hasGasHeating(int gatewayId) {
        // Returns false when there is no user, no matching gateway, or no boilers, and also when
        // the cumulative gas heating is zero or less.
        Boiler boiler = firstBoiler(gatewayId);
        return boiler != null && boiler.getCum_gas_heating() > 0;
    }

    public void getYearStatistics(int gatewayId, int year) {
        Boiler boiler = firstBoiler(gatewayId);
        // When no boiler is found, boiler id 0 is sent. The year goes as text, for example "2024".
        EnergyConsumptionMonthParameter parameter = new EnergyConsumptionMonthParameter(userId(), gatewayId,
                boiler == null ? 0 : boiler.getBoiler_id(), String.valueOf(year));
        view.showLoading(true);
        EnergyApi.getEnergyConsumptionMonth(parameter, callback());
    }

    /** month is 1-12. */
    public void getMonthStatistics(int gatewayId, int year, int month) {
        Boiler boiler = firstBoiler(gatewayId);
        // The Calendar is cleared so only the date fields are set, and month - 1 converts 1-12 to
        // Calendar's 0-based months.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // For year 2024 and month 2 this gives 29, so the range is "2024-02-01" to "2024-02-29".
        // For month 4 it gives 30.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Locale.US keeps the padded numbers in ASCII digits whatever the device locale is.
        EnergyConsumptionDayParameter parameter = new EnergyConsumptionDayParameter(userId(), gatewayId,
                boiler == null ? 0 : boiler.getBoiler_id(), 0,
                String.format(Locale.US, "%04d-%02d-01", year, month),
                String.format(Locale.US, "%04d-%02d-%02d", year, month, lastDay));
        view.showLoading(true);
        EnergyApi.getEnergyConsumptionDay(parameter, callback());
    }

    /**
     * Each request gets a new callback object. Loading is hidden first on every path, and both
     * failure paths skip showStatistics, so the previous table stays.
     */
    private CallBackUtil callback() {
        return new CallBackUtil.CallBackJson() {
            @Override
            public void onFailure(Call call, Exception e) {
                view.showLoading(false);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                view.showLoading(false);
            }

            @Override
            public void onContentSuccess(String response) {
                view.showLoading(false);
                List<EnergyStatistics> data = null;
                try {
                    data = new Gson().fromJson(response, new TypeToken<List<EnergyStatistics>>() {
                    }.getType());
                } catch (RuntimeException ignored) {
                    // not a list: shown as empty
                }
                // Anything that is not a list, and a null parse, both become an empty list.
                view.showStatistics(data == null ? new ArrayList<>() : data);
            }
        };
    }

    /**
     * Returns 0 when no user is cached, and that 0 is sent in the request parameters.
     */
    private static int userId() {
        User user = MainApplication.getInstance().getUser();
        return user == null ? 0 : user.getId();
    }

    /**
     * Homes are checked in list order, and the first gateway with a matching id and at least one
     * boiler wins. A matching gateway without boilers is skipped and the search goes on.
     */
    private static Boiler firstBoiler(int gatewayId) {
        User user = MainApplication.getInstance().getUser();
        if (user == null || user.getHomeList() == null) {
            return null;
        }
        for (Home home : user.getHomeList()) {
            Gateway gateway = home.getGateway();
            if (gateway != null && gateway.getGateway_id() == gatewayId
                    && gateway.getBoilers() != null && !gateway.getBoilers().isEmpty()) {
                return gateway.getBoilers().get(0);
            }
        }
        return null;
    }
}
