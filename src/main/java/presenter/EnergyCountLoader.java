package presenter;

import android.util.SparseArray;

import com.calvetor.api.okhttp.CallBackUtil;

import com.calvetor.model.Boiler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Map;

import util.DateUtil;

import okhttp3.Call;

/**
 * Shared part of the four statistics loaders (gas, heating gas, electricity, hot water): asks the
 * server for the daily counts of one month or the monthly counts of one year, writes them into the
 * Boiler (daily: SparseArray keyed by 0-based month, one value per day up to today; monthly: one
 * value per month up to this one), then reports back. Counts of the current year and of the year
 * before go to their own Boiler fields.
 */
public abstract class EnergyCountLoader {

    /** One of the BoilerApi day requests (month 0-11). */
    protected interface DailyRequest {
        void request(int userId, int gatewayId, int boilerId, int year, int month, CallBackUtil callback);
    }

    /** One of the BoilerApi month requests. */
    protected interface YearlyRequest {
        void request(int userId, int gatewayId, int boilerId, int year, CallBackUtil callback);
    }

    /** Reads or writes the daily store of the current (true) or last (false) year. */
    protected interface DailyStore {
        SparseArray<float[]> get(boolean currentYear);

        void set(boolean currentYear, SparseArray<float[]> counts);
    }

    /** Writes the monthly counts of the current (true) or last (false) year. */
    protected interface YearlyStore {
        void set(boolean currentYear, float[] counts);
    }

    /** Called on the main thread once a request ended. */
    protected interface Done {
        void run(boolean ok);
    }

    /** Field names the server may use for the value of one row. */
    private static final String[] VALUE_KEYS = {"value", "count", "gas", "heating_gas", "electric", "dhw_water", "total"};

    protected final Boiler boiler;

    protected EnergyCountLoader(Boiler boiler) {
        this.boiler = boiler;
    }

    protected void loadDaily(DailyRequest api, DailyStore store, int userId, int gatewayId, int boilerId,
                             int year, int month, Done done) {
        api.request(userId, gatewayId, boilerId, year, month, new CallBackUtil.CallBackJson() {
            @Override
            public void onFailure(Call call, Exception e) {
                done.run(false);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                done.run(false);
            }

            @Override
            public void onContentSuccess(String response) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year, month, 1);
                boolean currentYear = year == DateUtil.getCurrentYear();
                // the current month runs up to today: its last element is today's
                float[] counts = parse(response, currentYear && month == DateUtil.getCurrentMonth()
                        ? DateUtil.getCurrentDay() + 1 : calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                SparseArray<float[]> days = store.get(currentYear);
                if (days == null) {
                    days = new SparseArray<>();
                }
                days.put(month, counts);
                store.set(currentYear, days);
                done.run(true);
            }
        });
    }

    protected void loadYearly(YearlyRequest api, YearlyStore store, int userId, int gatewayId, int boilerId,
                              int year, Done done) {
        api.request(userId, gatewayId, boilerId, year, new CallBackUtil.CallBackJson() {
            @Override
            public void onFailure(Call call, Exception e) {
                done.run(false);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                done.run(false);
            }

            @Override
            public void onContentSuccess(String response) {
                // the current year runs up to this month: its last element is this month's
                boolean currentYear = year == DateUtil.getCurrentYear();
                store.set(currentYear, parse(response, currentYear ? DateUtil.getCurrentMonth() + 1 : 12));
                done.run(true);
            }
        });
    }

    /**
     * Reads a list of counts: either plain numbers in order, or rows with a date ("yyyy-MM-dd" or
     * "yyyy-MM": the last number is the day or the month) and a value. A list wrapped in an object
     * is found under its first array field. Slots without data stay 0.
     */
    static float[] parse(String json, int size) {
        float[] counts = new float[size];
        if (json == null || json.isEmpty() || "null".equals(json)) {
            return counts;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return counts;
        }
        JsonArray rows = null;
        if (root.isJsonArray()) {
            rows = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    rows = entry.getValue().getAsJsonArray();
                    break;
                }
            }
        }
        if (rows == null) {
            return counts;
        }
        for (int i = 0; i < rows.size(); i++) {
            JsonElement row = rows.get(i);
            int index = i;
            float value = 0;
            if (row.isJsonPrimitive() && row.getAsJsonPrimitive().isNumber()) {
                value = row.getAsFloat();
            } else if (row.isJsonObject()) {
                JsonObject item = row.getAsJsonObject();
                for (String key : VALUE_KEYS) {
                    if (item.has(key) && !item.get(key).isJsonNull()) {
                        value = item.get(key).getAsFloat();
                        break;
                    }
                }
                for (String key : new String[]{"add_time", "date", "time"}) {
                    if (item.has(key) && !item.get(key).isJsonNull()) {
                        String[] parts = item.get(key).getAsString().split("\\D+");
                        try {
                            index = Integer.parseInt(parts[parts.length - 1]) - 1;
                        } catch (NumberFormatException e) {
                            index = i;
                        }
                        break;
                    }
                }
            }
            if (index >= 0 && index < size) {
                counts[index] = value;
            }
        }
        return counts;
    }
}
