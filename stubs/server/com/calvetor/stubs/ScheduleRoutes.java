package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server stand-in's paths for the Schedule area's jobs: the week schedules of a thermostat
 * (sch_data.week), and of a boiler's hot water (dhw_sch_data) and tank (tank_sch_data), each
 * model/Week_sch_data JSON: {enable, data:[{day, enable, start_time, end_time, mode}]}.
 */
class ScheduleRoutes {

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        server.route("PUT android/v1/thermostat/weekSchData", call -> {
            JsonObject sch = thermostat(server, call).getAsJsonObject("sch_data");
            sch.add("week", schedule(call.param("week_sch_data")));
            return null;
        });
        server.route("PUT android/v1/thermostat/weekSchDataEnable", call -> {
            week(thermostat(server, call).getAsJsonObject("sch_data"), "week").addProperty("enable", Boolean.parseBoolean(call.param("enable")));
            return null;
        });
        server.route("PUT android/v1/boiler/dhwSchData", call -> {
            boiler(server, call).add("dhw_sch_data", schedule(call.param("dhw_sch_data")));
            return null;
        });
        server.route("PUT android/v1/boiler/dhwSchDataEnable", call -> {
            week(boiler(server, call), "dhw_sch_data").addProperty("enable", Boolean.parseBoolean(call.param("enable")));
            return null;
        });
        server.route("PUT android/v1/boiler/tankSchData", call -> {
            boiler(server, call).add("tank_sch_data", schedule(call.param("tank_sch_data")));
            return null;
        });
        server.route("PUT android/v1/boiler/tankSchDataEnable", call -> {
            week(boiler(server, call), "tank_sch_data").addProperty("enable", Boolean.parseBoolean(call.param("enable")));
            return null;
        });
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
        JsonObject gateway = server.users.get(1).getAsJsonArray("homeList").get(0).getAsJsonObject().getAsJsonObject("gateway");
        JsonArray thermostats = gateway.getAsJsonArray("thermostats");
        // Weekdays 07:00-08:30 comfort, every day 22:00-06:00 (across midnight) sleep.
        thermostats.get(0).getAsJsonObject().add("sch_data", CloudServer.object("{week:{enable:true, data:["
                + "{day:31, enable:true, start_time:420, end_time:510, mode:0},"
                + "{day:127, enable:true, start_time:1320, end_time:360, mode:2}]}, date:{}}"));
        thermostats.add(CloudServer.object("{thermostat_id:302, gateway_id:101, name:'Bedroom', online:true,"
                + " room_temp:19, trg_temp_home:20, work_mode:1, mark:9, sch_data:{week:{enable:true, data:[]}, date:{}}}"));
        JsonObject boiler = gateway.getAsJsonArray("boilers").get(0).getAsJsonObject();
        boiler.add("dhw_sch_data", CloudServer.object("{enable:true, data:[{day:127, enable:true, start_time:360, end_time:480, mode:45}]}"));
        boiler.add("tank_sch_data", CloudServer.object("{enable:true, data:[{day:127, enable:true, start_time:1080, end_time:1200, mode:55}]}"));
    }

    private static JsonObject thermostat(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(server.gateway(call), "thermostats", "thermostat_id", call.intParam("thermostat_id"));
    }

    private static JsonObject boiler(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(server.gateway(call), "boilers", "boiler_id", call.intParam("boiler_id"));
    }

    private static JsonObject week(JsonObject owner, String key) {
        if (!owner.has(key) || !owner.get(key).isJsonObject()) {
            owner.add(key, CloudServer.object("{enable:false, data:[]}"));
        }
        return owner.getAsJsonObject(key);
    }

    /** The schedule parameter (model/Week_sch_data JSON) as it is kept. */
    private static JsonObject schedule(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
