/*
 * Adds routes to the shared CloudServer and keeps their data in static collections and in the
 * gateway JSON held in server.users, so seed must run after the fixture user exists because it
 * reads user 1's first home's gateway. Each settings PUT goes through set, then onlineBoiler, then
 * change: the value is written at its dotted key in the boiler JSON, and the same path is pushed
 * as {boilers:[{boiler_id,…}]} on the gateway's sockets. Fault history is paged by the index and
 * length parameters, so a missing length gives an empty page. Third-party boiler parameters are
 * checked against the boiler's reported upper bounds, which default to 90 when absent.
 */
package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The server stand-in's paths for the Boiler area's jobs: the boiler settings commands (auto
 * control, heating target, hot water and preheat, sterilization), the fault history, the
 * activation state, the debug report, and the third-party boiler of a project 42 gateway
 * (catalogue, brand / model, parameters, agency). Boiler on/off, season and reset are MainRoutes',
 * the preheat duration HomeRoutes'.
 */
public class BoilerRoutes {

    /** Fault history by boiler id, newest first, as BoilerHistoryFault JSON (add_time in seconds). */
    public static final java.util.Map<Integer, JsonArray> faults = new java.util.HashMap<>();
    /** Boiler ids that have a debug report. */
    public static final java.util.Set<Integer> debugReports = new java.util.HashSet<>();
    /** The third-party boiler catalogue (TriPartBoiler JSON). */
    public static final JsonArray triPartBoilers = new JsonArray();

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        set(server, "receiver/autoCtrl", "auto_ctrl", "receiver.auto_ctrl");
        set(server, "heatingTrgTemp", "heating_trg_temp", "heating_trg_temp");
        set(server, "dhwCtrl", "enable", "dhw_ctrl");
        set(server, "dhwPreheatEnable", "dhw_preheat_enable", "dhw_preheat_enable");
        set(server, "dhwPreheatWaterCtrl", "dhw_preheat_water_ctrl", "dhw_preheat_water_ctrl");
        set(server, "dhwPreheatOnceTrgTemp", "dhw_preheat_once_trg_temp", "dhw_preheat_once_trg_temp");
        set(server, "sterilizationStartTime", "sterilizationStartTime", "sterilizationStartTime");
        set(server, "sterilizationStopTime", "sterilizationStopTime", "sterilizationStopTime");
        set(server, "sterilizationTemp", "sterilization_temp", "sterilization_temp");
        server.route("GET android/v1/boiler/faultCode", call -> {
            JsonObject boiler = boiler(server, call);
            JsonArray all = faults.getOrDefault(boiler.get("boiler_id").getAsInt(), new JsonArray());
            JsonArray page = new JsonArray();
            for (int i = call.intParam("index"); i < all.size() && page.size() < call.intParam("length"); i++) {
                page.add(all.get(i));
            }
            return page;
        });
        server.route("GET android/v1/boiler/activation/status", call -> {
            JsonObject boiler = boiler(server, call);
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"type", "act_status", "act_time", "trail_start_time", "trail_end_time"}) {
                if (boiler.has(key)) {
                    answer.add(key, boiler.get(key));
                }
            }
            return answer;
        });
        server.route("GET android/v1/debug/work/order/report", call -> {
            server.user(call, call.intParam("user_id"));
            if (!debugReports.contains(call.intParam("boiler_id"))) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no debug report");
            }
            return CloudServer.object("{boiler_id:" + call.intParam("boiler_id") + "}");
        });
        // third-party boiler of a project 42 gateway (the gateway's "ext" and "tripartite_boiler")
        server.route("GET android/v1/tripartite/boiler/list", call -> {
            server.user(call, call.intParam("user_id"));
            return triPartBoilers;
        });
        server.route("GET android/v1/boiler/tripartite/brand/list", call -> {
            server.user(call, call.intParam("user_id"));
            JsonArray brands = new JsonArray();
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            for (JsonElement boiler : triPartBoilers) {
                JsonObject b = boiler.getAsJsonObject();
                if (seen.add(b.get("tripartite_boiler_brand_id").getAsInt())) {
                    JsonObject brand = new JsonObject();
                    for (String key : new String[]{"tripartite_boiler_brand_id", "zh_name", "en_name"}) {
                        brand.add(key, b.get(key));
                    }
                    brands.add(brand);
                }
            }
            return brands;
        });
        server.route("GET android/v1/boiler/tripartite/model/list", call -> {
            server.user(call, call.intParam("user_id"));
            JsonArray models = new JsonArray();
            for (JsonElement boiler : triPartBoilers) {
                JsonObject b = boiler.getAsJsonObject();
                if (b.get("tripartite_boiler_brand_id").getAsInt() == call.intParam("brand_id")) {
                    JsonObject model = new JsonObject();
                    for (String key : new String[]{"tripartite_boiler_model_id", "tripartite_boiler_brand_id", "model_name"}) {
                        model.add(key, b.get(key));
                    }
                    models.add(model);
                }
            }
            return models;
        });
        server.route("GET android/v1/gateway/tripartite/boiler", call -> {
            JsonObject gateway = server.gateway(call);
            if (!gateway.has("tripartite_boiler")) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no boiler model set");
            }
            return gateway.get("tripartite_boiler");
        });
        server.route("PUT android/v1/gateway/tripartite/boiler/model", call -> {
            JsonObject gateway = server.gateway(call);
            for (JsonElement boiler : triPartBoilers) {
                JsonObject b = boiler.getAsJsonObject();
                if (b.get("tripartite_boiler_brand_id").getAsInt() == call.intParam("brand_id")
                        && b.get("tripartite_boiler_model_id").getAsInt() == call.intParam("model_id")) {
                    gateway.add("tripartite_boiler", b.deepCopy());
                    return null;
                }
            }
            throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such boiler model");
        });
        server.route("PUT android/v1/gateway/tripartite/boiler/para", call -> {
            JsonObject gateway = server.gateway(call);
            if (!gateway.has("ext")) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "not a project 42 gateway");
            }
            JsonObject ext = gateway.getAsJsonObject("ext");
            JsonObject boiler = ext.getAsJsonObject("boiler");
            for (JsonElement para : JsonParser.parseString(call.param("paras")).getAsJsonArray()) {
                int key = para.getAsJsonObject().get("option_key").getAsInt();
                int value = para.getAsJsonObject().get("option_value").getAsInt();
                switch (key) {
                    case 157: ext.addProperty("auto_ctrl", value); break;
                    case 160: boiler.addProperty("ch_enable", value); break;
                    case 161: boiler.addProperty("dhw_enable", value); break;
                    case 162: range(value, 5, boiler, "ch_setpoint_range_up"); boiler.addProperty("ch_setpoint", value); break;
                    case 163: range(value, 30, boiler, "dhw_setpoint_range_up"); boiler.addProperty("dhw_setpoint", value); break;
                    default: throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such parameter " + key);
                }
            }
            return null;
        });
        server.route("GET android/v1/gateway/agency/info", call -> {
            JsonObject gateway = server.gateway(call);
            if (!gateway.has("agency")) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no agency");
            }
            return gateway.get("agency");
        });
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
        faults.clear();
        JsonArray history = new JsonArray();
        history.add(CloudServer.object("{fault_code:3, add_time:1700000000}"));
        history.add(CloudServer.object("{fault_code:10, add_time:1690000000}"));
        faults.put(201, history);
        debugReports.clear();
        MainRoutes.manuals.put("0015", "https://docs.example.com/debug-report");
        MainRoutes.manuals.put("0011", "https://docs.example.com/warranty");
        while (triPartBoilers.size() > 0) {
            triPartBoilers.remove(0);
        }
        triPartBoilers.add(CloudServer.object("{tripartite_boiler_brand_id:1, tripartite_boiler_model_id:11, zh_name:'Brand A', en_name:'Brand A', model_name:'A-24'}"));
        triPartBoilers.add(CloudServer.object("{tripartite_boiler_brand_id:1, tripartite_boiler_model_id:12, zh_name:'Brand A', en_name:'Brand A', model_name:'A-28'}"));
        triPartBoilers.add(CloudServer.object("{tripartite_boiler_brand_id:2, tripartite_boiler_model_id:21, zh_name:'Brand B', en_name:'Brand B', model_name:'B-30'}"));
        // What a project 42 gateway reports of its third-party boiler: a test needing one sets
        // gateway 101's project_id to 42 and empties its boilers.
        JsonObject gateway = server.users.get(1).getAsJsonArray("homeList").get(0).getAsJsonObject().getAsJsonObject("gateway");
        gateway.add("ext", CloudServer.object("{auto_ctrl:0, relay_state:0, heating_type:0, rs485_connect_dev:1, boiler:{brand:1, ch_enable:1, dhw_enable:1,"
                + " ch_setpoint:60, ch_setpoint_range_up:80, ch_water_temp:45, dhw_setpoint:50, dhw_setpoint_range_up:60, dhw_water_temp:40, error_code:[]}}"));
        gateway.add("tripartite_boiler", triPartBoilers.get(0).deepCopy());
    }

    /** A setpoint must lie in min..the boiler's reported upper bound. */
    private static void range(int value, int min, JsonObject boiler, String upKey) throws CloudServer.ApiError {
        int up = boiler.has(upKey) ? boiler.get(upKey).getAsInt() : 90;
        if (value < min || value > up) {
            throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "setpoint out of range");
        }
    }

    /** PUT android/v1/boiler/{path}: sets key (a.b for a nested one) of the online boiler to param. */
    private static void set(CloudServer server, String path, String param, String key) {
        server.route("PUT android/v1/boiler/" + path, call -> {
            String text = call.param(param);
            JsonPrimitive value = "true".equals(text) || "false".equals(text)
                    ? new JsonPrimitive(Boolean.parseBoolean(text)) : new JsonPrimitive(call.intParam(param));
            return change(server, call, onlineBoiler(server, call), key, value);
        });
    }

    private static JsonObject boiler(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(server.gateway(call), "boilers", "boiler_id", call.intParam("boiler_id"));
    }

    private static JsonObject onlineBoiler(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject boiler = boiler(server, call);
        if (boiler.has("online") && !boiler.get("online").getAsBoolean()) {
            throw new CloudServer.ApiError(MainRoutes.DEVICE_OFFLINE, "device offline");
        }
        return boiler;
    }

    /** Sets key (a.b: b of the object a) and pushes the change on the gateway's sockets. */
    private static JsonElement change(CloudServer server, CloudServer.Call call, JsonObject boiler, String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add("boiler_id", boiler.get("boiler_id"));
        JsonObject target = boiler;
        JsonObject pushed = data;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!target.has(parts[i]) || !target.get(parts[i]).isJsonObject()) {
                target.add(parts[i], new JsonObject());
            }
            target = target.getAsJsonObject(parts[i]);
            JsonObject next = new JsonObject();
            pushed.add(parts[i], next);
            pushed = next;
        }
        target.add(parts[parts.length - 1], value);
        pushed.add(parts[parts.length - 1], value);
        JsonArray boilers = new JsonArray();
        boilers.add(data);
        JsonObject push = new JsonObject();
        push.add("boilers", boilers);
        server.push(call.intParam("gateway_id"), push);
        return null;
    }
}
