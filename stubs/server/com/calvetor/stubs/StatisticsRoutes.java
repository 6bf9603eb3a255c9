package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server stand-in's paths for the Statistics area's jobs: the energy counts of a boiler by day
 * and by month, the detail table of a gateway and its list of monthly reports. The stand-in keeps
 * one row a day per boiler, {add_time:"yyyy-MM-dd", gas, heating_gas, electric, dhw_water,
 * room_temp, correct_room_temp, min_temp, max_temp}; every answer is a list of such rows (by month:
 * add_time "yyyy-MM" and the month's sums), which the app's loaders and its EnergyStatistics read.
 */
public class StatisticsRoutes {

    /** The four counts a row carries; the boiler paths answer one of them. */
    private static final String[] COUNTS = {"gas", "heating_gas", "electric", "dhw_water"};

    /** Daily rows by boiler id, oldest first. */
    private static final Map<Integer, JsonArray> days = new HashMap<>();

    /** The daily rows the stand-in keeps for the boiler (tests may change them). */
    public static JsonArray days(int boilerId) {
        return days.computeIfAbsent(boilerId, id -> new JsonArray());
    }

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        String[][] boilerPaths = {{"gas", "gas"}, {"gas/heating", "heating_gas"}, {"electric", "electric"},
                {"dhw/water", "dhw_water"}};
        for (String[] path : boilerPaths) {
            server.route("GET android/v1/boiler/day/" + path[0], call -> only(inRange(server, call), path[1]));
            server.route("GET android/v1/boiler/month/" + path[0], call -> only(byMonth(server, call), path[1]));
        }
        server.route("GET android/v1/energy/consumption/statistics/day", call -> inRange(server, call));
        server.route("GET android/v1/energy/consumption/statistics/month", call -> byMonth(server, call));
        server.route("GET android/v1/energy/report/month/list", call -> {
            JsonObject gateway = server.gateway(call);
            // A report for each month before the current one that has counts.
            String current = LocalDate.now().toString().substring(0, 7);
            Map<String, JsonObject> reports = new LinkedHashMap<>();
            for (JsonElement boiler : gateway.getAsJsonArray("boilers")) {
                for (JsonElement day : days(boiler.getAsJsonObject().get("boiler_id").getAsInt())) {
                    String month = day.getAsJsonObject().get("add_time").getAsString().substring(0, 7);
                    if (month.compareTo(current) < 0) {
                        reports.put(month, CloudServer.object("{report_month:'" + month + "', auth:'"
                                + gateway.get("gateway_id").getAsInt() + "-" + month.replace("-", "") + "'}"));
                    }
                }
            }
            JsonArray list = new JsonArray();
            reports.values().forEach(list::add);
            return list;
        });
    }

    /** The boiler's rows from start_time to end_time ("yyyy-MM-dd", both included). */
    private static JsonArray inRange(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        int boilerId = boiler(server, call);
        String start = call.param("start_time");
        String end = call.param("end_time");
        if (start == null || end == null || start.compareTo(end) > 0) {
            throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "bad time range");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement day : days(boilerId)) {
            String date = day.getAsJsonObject().get("add_time").getAsString();
            if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                rows.add(day.deepCopy());
            }
        }
        return rows;
    }

    /** The sums of each month of year query_time that has rows, as rows with add_time "yyyy-MM". */
    private static JsonArray byMonth(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        int boilerId = boiler(server, call);
        String year = call.param("query_time");
        Map<String, JsonObject> months = new LinkedHashMap<>();
        for (JsonElement element : days(boilerId)) {
            JsonObject day = element.getAsJsonObject();
            String month = day.get("add_time").getAsString().substring(0, 7);
            if (!month.startsWith(year + "-")) {
                continue;
            }
            JsonObject sum = months.computeIfAbsent(month, m -> CloudServer.object("{add_time:'" + m + "'}"));
            for (String key : COUNTS) {
                float before = sum.has(key) ? sum.get(key).getAsFloat() : 0;
                sum.addProperty(key, before + day.get(key).getAsFloat());
            }
        }
        JsonArray rows = new JsonArray();
        months.values().forEach(rows::add);
        return rows;
    }

    /** The boiler_id param, checked to be a boiler of the user's gateway. */
    private static int boiler(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        int boilerId = call.intParam("boiler_id");
        server.device(server.gateway(call), "boilers", "boiler_id", boilerId);
        return boilerId;
    }

    /** The rows with add_time and one count. */
    private static JsonArray only(JsonArray rows, String key) {
        JsonArray answer = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject one = new JsonObject();
            one.add("add_time", row.getAsJsonObject().get("add_time"));
            one.add(key, row.getAsJsonObject().get(key));
            answer.add(one);
        }
        return answer;
    }

    /**
     * Adds this area's devices and records to the fixture after a reset: boiler 201 has counted
     * every day from 1 January of last year to today (heating gas too, so cum_gas_heating > 0).
     */
    static void seed(CloudServer server) {
        days.clear();
        JsonArray rows = days(201);
        float heating = 0;
        for (LocalDate date = LocalDate.of(LocalDate.now().getYear() - 1, 1, 1); !date.isAfter(LocalDate.now());
             date = date.plusDays(1)) {
            int d = date.getDayOfMonth();
            JsonObject row = CloudServer.object("{add_time:'" + date + "'}");
            row.addProperty("gas", 1 + (d % 4) * 0.5f);
            row.addProperty("heating_gas", 0.5f + (d % 3) * 0.25f);
            row.addProperty("electric", 0.25f * (1 + d % 2));
            row.addProperty("dhw_water", 30 + d % 10);
            row.addProperty("room_temp", 20 + d % 3);
            row.addProperty("correct_room_temp", 20 + d % 3);
            row.addProperty("min_temp", 35);
            row.addProperty("max_temp", 50 + d % 5);
            heating += row.get("heating_gas").getAsFloat();
            rows.add(row);
        }
        JsonObject boiler = server.users.get(1).getAsJsonArray("homeList").get(0).getAsJsonObject()
                .getAsJsonObject("gateway").getAsJsonArray("boilers").get(0).getAsJsonObject();
        boiler.addProperty("cum_gas_heating", (int) heating);
    }
}
