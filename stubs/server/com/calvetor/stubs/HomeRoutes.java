/*
 * Registers handlers on the CloudServer that read and change its in-memory JSON fixture of users,
 * homes and gateways. Each handler finds its user, home, gateway or device from the call's
 * parameters through the server's lookups and the private helpers here. Missing holiday, preheat
 * and list containers are created on first write, and set returns null, so those paths answer with
 * no data. Agreeing to a join request copies the applicant's request into the home's subUsers and
 * adds that same home object to the applicant's homeList, so later edits show in both accounts.
 * Regions come from the fixed six-row table, walked upward by parent id until an id is not in the
 * table. seed runs after a reset and needs user 1 to have a home whose gateway has at least one
 * thermostat.
 */
package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * The server stand-in's paths for the Home area's jobs: a home's attributes, family (sub-users,
 * join requests, operation logs), holiday, advanced settings, pinning, the hot-water preheat
 * hours, regions, and the gateway's thermostats, manifolds and valves. A home keeps its family in
 * "subUsers" (User JSON), a gateway its join requests in "applies" (model/Apply JSON) and its
 * operation log in "app_logs" (model/OptionHis JSON, newest first). An accepted applicant's
 * account holds the same home object in its "homeList".
 */
class HomeRoutes {

    /** Regions: id, parent id, level, name (a city with one district is complete). */
    private static final String[][] REGIONS = {
            {"110000", "0", "1", "Beijing"},
            {"110100", "110000", "2", "Beijing City"},
            {"110101", "110100", "3", "Dongcheng"},
            {"310000", "0", "1", "Shanghai"},
            {"310100", "310000", "2", "Shanghai City"},
            {"310101", "310100", "3", "Huangpu"},
    };

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        String gw = "android/v1/gateway/";
        server.route("GET " + gw + "memoryInfo", server::gateway);
        server.route("PUT " + gw + "name", call -> set(server.gateway(call), "name", call.param("name")));
        server.route("PUT " + gw + "homeArea", call -> set(home(server, call), "home_area", call.intParam("area")));
        server.route("PUT " + gw + "homeType", call -> set(home(server, call), "home_type", call.intParam("type")));
        server.route("PUT " + gw + "homeLocation", call -> set(home(server, call), "region_id", call.param("region_id")));
        server.route("PUT " + gw + "aiCtrl", call -> set(server.gateway(call), "ai_ctrl", Boolean.parseBoolean(call.param("ai_ctrl"))));
        server.route("PUT " + gw + "building", call -> set(server.gateway(call), "building", call.intParam("building")));
        server.route("PUT " + gw + "ktIndex", call -> set(server.gateway(call), "kt_index", call.intParam("kt_index")));
        server.route("PUT " + gw + "holidayStatus", call -> set(holiday(server, call), "enable", Boolean.parseBoolean(call.param("status"))));
        server.route("PUT " + gw + "holidayStartTime", call -> set(holiday(server, call), "start_time", Long.parseLong(call.param("start_time"))));
        server.route("PUT " + gw + "holidayEndTime", call -> set(holiday(server, call), "end_time", Long.parseLong(call.param("end_time"))));
        server.route("PUT " + gw + "unbindingGateway", call -> {
            JsonObject home = home(server, call);
            server.user(call, call.intParam("user_id")).getAsJsonArray("homeList").remove(home);
            return null;
        });
        server.route("GET " + gw + "subUsers", call -> list(home(server, call), "subUsers"));
        server.route("DELETE " + gw + "subUsers", call -> {
            JsonObject home = home(server, call);
            remove(list(home, "subUsers"), "id", call.intParam("sub_user_id"));
            JsonObject member = server.users.get(call.intParam("sub_user_id"));
            if (member != null) {
                member.getAsJsonArray("homeList").remove(home);
            }
            return null;
        });
        server.route("GET " + gw + "applyList", call -> list(server.gateway(call), "applies"));
        server.route("GET " + gw + "agreeJoinFamily", call -> {
            JsonObject home = home(server, call);
            JsonObject apply = find(list(home.getAsJsonObject("gateway"), "applies"), "id", call.intParam("sub_user_id"));
            boolean agree = Boolean.parseBoolean(call.param("agree"));
            apply.addProperty("applyStatus", agree ? 1 : 2);
            if (agree) {
                JsonObject member = apply.deepCopy();
                member.remove("applyStatus");
                list(home, "subUsers").add(member);
                // The applicant's account shares the home: its user/info lists it from now on.
                JsonObject applicant = server.users.get(call.intParam("sub_user_id"));
                if (applicant != null && !applicant.getAsJsonArray("homeList").contains(home)) {
                    applicant.getAsJsonArray("homeList").add(home);
                }
            }
            return null;
        });
        server.route("GET " + gw + "mainUserAppLog", call -> logs(server, call, call.intParam("user_id")));
        server.route("GET " + gw + "subUserAppLog", call -> logs(server, call, call.intParam("sub_user_id")));

        server.route("PUT android/v1/user/topping/config", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            for (JsonElement home : user.getAsJsonArray("homeList")) {
                home.getAsJsonObject().getAsJsonObject("gateway").addProperty("is_topping", 0);
            }
            // The list holds every pinned gateway.
            for (int i = 0; call.params.containsKey("gateway_id_list[" + i + "]"); i++) {
                server.home(user, call.intParam("gateway_id_list[" + i + "]")).getAsJsonObject("gateway").addProperty("is_topping", 1);
            }
            return null;
        });
        server.route("PUT android/v1/boiler/dhwPreheatDuration", call -> {
            JsonObject boiler = server.device(server.gateway(call), "boilers", "boiler_id", call.intParam("boiler_id"));
            if (!boiler.has("dhw_preheat")) {
                boiler.add("dhw_preheat", new JsonObject());
            }
            return set(boiler.getAsJsonObject("dhw_preheat"), "duration", call.intParam("duration"));
        });
        server.route("GET android/v1/manage/region/upper/level", call -> {
            server.user(call, call.intParam("user_id"));
            JsonArray chain = new JsonArray();
            for (String id = call.param("regionId"); region(id) != null; id = region(id)[1]) {
                chain.add(regionJson(region(id)));
            }
            return chain;
        });
        server.route("GET android/v1/manage/region/next/level", call -> {
            server.user(call, call.intParam("user_id"));
            JsonArray subs = new JsonArray();
            for (String[] region : REGIONS) {
                if (region[1].equals(call.param("regionId").isEmpty() ? "0" : call.param("regionId"))) {
                    subs.add(regionJson(region));
                }
            }
            return subs;
        });

        String th = "android/v1/thermostat/";
        server.route("PUT " + th + "mode", call -> set(thermostat(server, call), "work_mode", call.intParam("mode")));
        server.route("PUT " + th + "modeTrgTemp", call -> {
            String[] keys = {"trg_temp_leave", "trg_temp_home", "trg_temp_sleep"};
            int mode = call.intParam("mode");
            if (mode < 0 || mode > 2) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such mode");
            }
            return set(thermostat(server, call), keys[mode], call.intParam("target_temp"));
        });
        server.route("PUT " + th + "mark", call -> set(thermostat(server, call), "mark", call.intParam("mark")));
        server.route("PUT " + th + "name", call -> set(thermostat(server, call), "name", call.param("name")));
        server.route("PUT " + th + "tempCtrlEnable", call -> set(thermostat(server, call), "tempCtrlEnable", Boolean.parseBoolean(call.param("temp_ctrl_enable"))));
        server.route("PUT " + th + "schWorkWay", call -> set(thermostat(server, call), "sch_work_way", Boolean.parseBoolean(call.param("sch_work_way"))));
        server.route("PUT " + th + "sensorCalibrate", call -> set(thermostat(server, call), "sensor_calibrate", Float.parseFloat(call.param("sensor_calibrate"))));
        server.route("PUT " + th + "hysOnAndHysOff", call -> {
            set(thermostat(server, call), "hys_on", Float.parseFloat(call.param("hys_on")));
            return set(thermostat(server, call), "hys_off", Float.parseFloat(call.param("hys_off")));
        });
        server.route("PUT " + th + "unbinding", call -> {
            int id = call.intParam("thermostat_id");
            thermostat(server, call);
            remove(server.gateway(call).getAsJsonArray("thermostats"), "thermostat_id", id);
            server.push(call.intParam("gateway_id"), CloudServer.object("{removed_thermostats:[" + id + "]}"));
            return null;
        });
        server.route("PUT " + th + "valve/binding", call -> {
            if (call.intParam("thermostat_id") != -1) {
                thermostat(server, call);
            }
            return set(valve(server, call), "thId", call.intParam("thermostat_id"));
        });

        String mf = "android/v1/manifold/";
        server.route("PUT " + mf + "autoCtrlValves", call -> set(manifold(server, call), "autoCtrlValves", Boolean.parseBoolean(call.param("enable"))));
        server.route("PUT " + mf + "name", call -> set(manifold(server, call), "name", call.param("name")));
        server.route("PUT " + mf + "valve/trg_step", call -> set(valve(server, call), "trg_step", call.intParam("trg_step")));
        server.route("PUT " + mf + "unbinding", call -> {
            int id = call.intParam("manifold_id");
            manifold(server, call);
            remove(server.gateway(call).getAsJsonArray("manifolds"), "manifold_id", id);
            server.push(call.intParam("gateway_id"), CloudServer.object("{removed_manifolds:[" + id + "]}"));
            return null;
        });
        server.route("PUT " + mf + "pair", call -> {
            JsonObject gateway = server.gateway(call);
            // The app sends a manifold's device id (37 characters from "M") under manifold_id.
            String sn = call.param("manifold_id");
            if (sn == null || sn.length() != 37 || !sn.startsWith("M")) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "not a manifold");
            }
            int id = 400;
            for (JsonElement m : list(gateway, "manifolds")) {
                id = Math.max(id, m.getAsJsonObject().get("manifold_id").getAsInt());
            }
            JsonObject manifold = CloudServer.object("{manifold_id:" + (id + 1) + ", name:'', online:true, autoCtrlValves:false, valves:[]}");
            manifold.addProperty("device_id", sn);
            list(gateway, "manifolds").add(manifold);
            return null;
        });
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
        JsonObject gateway = server.users.get(1).getAsJsonArray("homeList").get(0).getAsJsonObject().getAsJsonObject("gateway");
        list(gateway, "manifolds").add(CloudServer.object("{manifold_id:401, name:'Ground floor', online:true, project_id:0,"
                + " water_in_temp:40, autoCtrlValves:true, valves:["
                + "{valve_id:1, online:true, crt_step:500, trg_step:500, max_step:2885, thId:301},"
                + "{valve_id:2, online:true, crt_step:30, trg_step:30, max_step:2885, thId:-1}]}"));
        JsonObject thermostat = gateway.getAsJsonArray("thermostats").get(0).getAsJsonObject();
        thermostat.addProperty("trg_temp", 21);
        thermostat.addProperty("trg_temp_leave", 16);
        thermostat.addProperty("trg_temp_sleep", 18);
        thermostat.addProperty("tempCtrlEnable", true);
        gateway.add("app_logs", new JsonArray());
    }

    private static JsonObject set(JsonObject target, String key, Object value) {
        if (value instanceof Number) {
            target.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            target.addProperty(key, (Boolean) value);
        } else {
            target.addProperty(key, (String) value);
        }
        return null;
    }

    private static JsonObject home(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.home(server.user(call, call.intParam("user_id")), call.intParam("gateway_id"));
    }

    private static JsonObject holiday(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject gateway = server.gateway(call);
        if (!gateway.has("holiday")) {
            gateway.add("holiday", new JsonObject());
        }
        return gateway.getAsJsonObject("holiday");
    }

    private static JsonObject thermostat(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(server.gateway(call), "thermostats", "thermostat_id", call.intParam("thermostat_id"));
    }

    private static JsonObject manifold(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(server.gateway(call), "manifolds", "manifold_id", call.intParam("manifold_id"));
    }

    private static JsonObject valve(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(manifold(server, call), "valves", "valve_id", call.intParam("valve_id"));
    }

    /** The owner's array under key, made empty when missing. */
    static JsonArray list(JsonObject owner, String key) {
        if (!owner.has(key) || !owner.get(key).isJsonArray()) {
            owner.add(key, new JsonArray());
        }
        return owner.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray array, String idKey, int id) throws CloudServer.ApiError {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "not found");
    }

    private static void remove(JsonArray array, String idKey, int id) throws CloudServer.ApiError {
        JsonObject item = find(array, idKey, id);
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
            }
        }
    }

    /** One page (index, length) of the gateway's log entries made by the user. */
    private static JsonArray logs(CloudServer server, CloudServer.Call call, int userId) throws CloudServer.ApiError {
        JsonArray page = new JsonArray();
        int skip = call.intParam("index");
        for (JsonElement log : list(server.gateway(call), "app_logs")) {
            if (log.getAsJsonObject().get("user_id").getAsInt() == userId && skip-- <= 0 && page.size() < call.intParam("length")) {
                page.add(log);
            }
        }
        return page;
    }

    private static String[] region(String id) {
        for (String[] region : REGIONS) {
            if (region[0].equals(id)) {
                return region;
            }
        }
        return null;
    }

    private static JsonObject regionJson(String[] region) {
        JsonObject json = new JsonObject();
        json.addProperty("regionId", region[0]);
        json.addProperty("parent_id", Integer.parseInt(region[1]));
        json.addProperty("level", Integer.parseInt(region[2]));
        json.addProperty("regionName", region[3]);
        return json;
    }
}
