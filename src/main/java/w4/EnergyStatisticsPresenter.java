/*
 * Asks the server for a gateway's energy reports and picks the row with the latest year and month,
 * so EnergyStatisticsActivity can label its report button with it. Network and content failures
 * are dropped silently. So is an answer that is not a JSON array, or that has no row with a month
 * above zero.
 */
package w4;

import com.calvetor.api.biz.EnergyApi;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.ciaowarm.activity.statistics.EnergyStatisticsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Call;

/**
 * Finds the latest monthly energy report of a gateway for EnergyStatisticsActivity's report
 * button.
 */
public class EnergyStatisticsPresenter {
    private final EnergyStatisticsActivity view;

    public EnergyStatisticsPresenter(EnergyStatisticsActivity view) {
        this.view = view;
    }

    /**
     * Each report row carries its year and month (1-12), either as "year"/"month" numbers or as a
     * "yyyy-MM" text, and the "auth" key of its page. Only the latest row is passed on.
     */
    public void getReportInfo(int userId, int gatewayId) {
        EnergyApi.getEnergyReportList(userId, gatewayId, new CallBackUtil.CallBackJson() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onContentFailed(int code, String msg) {
            }

            @Override
            public void onContentSuccess(String response) {
                // A body that fails to parse or is not an array ends the call without touching the
                // view.
                JsonArray rows;
                try {
                    JsonElement root = JsonParser.parseString(response);
                    if (!root.isJsonArray()) {
                        return;
                    }
                    rows = root.getAsJsonArray();
                } catch (RuntimeException e) {
                    return;
                }
                int bestYear = 0, bestMonth = 0;
                String bestAuth = null;
                for (JsonElement element : rows) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    JsonObject row = element.getAsJsonObject();
                    int year = 0, month = 0;
                    // The first of these keys that is present and non-null decides the row's date.
                    // Its text is split on every run of non-digits, so a "YYYY-MM" or "YYYY-MM-DD
                    // hh:mm" value gives the year and then the month, and a bare number is taken
                    // as the month alone.
                    for (String key : new String[]{"month", "report_month", "report_time", "add_time"}) {
                        if (!row.has(key) || row.get(key).isJsonNull()) {
                            continue;
                        }
                        String[] parts = row.get(key).getAsString().split("\\D+");
                        if (parts.length >= 2) {
                            year = Integer.parseInt(parts[0]);
                            month = Integer.parseInt(parts[1]);
                        } else if (parts.length == 1 && !parts[0].isEmpty()) {
                            month = Integer.parseInt(parts[0]);
                        }
                        break;
                    }
                    // A separate year field overrides any year read from the text.
                    if (row.has("year") && !row.get("year").isJsonNull()) {
                        year = row.get("year").getAsInt();
                    }
                    // Ranking by year*12+month orders months across years. Month 12 of year Y
                    // scores 12Y+12 and month 1 of year Y+1 scores 12Y+13, so the later one wins.
                    // The test is strict, so of two equal rows the first is kept.
                    if (year * 12 + month > bestYear * 12 + bestMonth) {
                        bestYear = year;
                        bestMonth = month;
                        bestAuth = row.has("auth") && !row.get("auth").isJsonNull() ? row.get("auth").getAsString() : null;
                    }
                }
                // A zero month means no usable row was found, so the button is left as it is.
                if (bestMonth > 0) {
                    view.updateReportButton(bestYear, bestMonth, bestAuth);
                }
            }
        });
    }
}
