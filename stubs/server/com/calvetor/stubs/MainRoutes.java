package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's paths for the Main area's jobs: the main screen's reads (boiler state,
 * outdoor temperature, customer-service URL, ads) and its boiler commands (switch and season,
 * hot-water target and preheat, reset). Each command changes the in-memory boiler and pushes the
 * change on the gateway's sockets. Gateway state, holiday and the thermostat commands are
 * HomeRoutes'.
 */
public class MainRoutes {

    /** A command for a boiler that is offline. */
    public static final int DEVICE_OFFLINE = 500010;

    /** Outdoor temperature by region id. */
    public static final Map<String, String> regionTemps = new HashMap<>();
    /** Latest manual URL by product code ("0008": customer service). */
    public static final Map<String, String> manuals = new HashMap<>();
    /** The ads served to every user; "clicks" and "display_time_spend" record the reports. */
    public static final JsonArray ads = new JsonArray();

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        server.route("GET android/v1/boiler/workStatus", call -> boiler(server, call));
        server.route("GET android/v1/gateway/outdoorTemp", call -> {
            server.gateway(call);
            String temp = regionTemps.get(call.param("region_id"));
            if (temp == null) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no weather for the region");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("regionId", call.param("region_id"));
            answer.addProperty("temp", temp);
            answer.addProperty("weatherStatus", "sunny");
            return answer;
        });
        server.route("GET android/v1/product/instruction", call -> {
            server.user(call, call.intParam("user_id"));
            String url = manuals.get(call.param("product_code"));
            if (url == null) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such product");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("instruction_url", url);
            return answer;
        });
        server.route("PUT android/v1/boiler/switchCtrl", call ->
                change(server, call, "boilers", onlineBoiler(server, call), "boiler_id", "switch_ctrl", new JsonPrimitive(Boolean.parseBoolean(call.param("switch_ctrl")))));
        server.route("PUT android/v1/boiler/seasonCtrl", call ->
                change(server, call, "boilers", onlineBoiler(server, call), "boiler_id", "season_ctrl", new JsonPrimitive(Boolean.parseBoolean(call.param("season_ctrl")))));
        server.route("PUT android/v1/boiler/dhwPreheatMode", call ->
                change(server, call, "boilers", onlineBoiler(server, call), "boiler_id", "dhw_preheat_mode", new JsonPrimitive(call.intParam("mode"))));
        server.route("PUT android/v1/boiler/dhwTrgTemp", call ->
                change(server, call, "boilers", onlineBoiler(server, call), "boiler_id", "dhw_trg_temp", new JsonPrimitive(call.intParam("target_temp"))));
        server.route("PUT android/v1/boiler/reset", call ->
                change(server, call, "boilers", onlineBoiler(server, call), "boiler_id", "fault_code", new JsonPrimitive(0)));
        server.route("PUT android/v1/gateway/boiler/pair", call -> {
            JsonObject gateway = server.gateway(call);
            // A boiler's serial has 17 characters; pairing puts the gateway's boiler receiver online.
            String sn = call.param("sn");
            if (sn == null || sn.length() != 17) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "not a boiler");
            }
            JsonObject boiler = gateway.getAsJsonArray("boilers").get(0).getAsJsonObject();
            boiler.addProperty("sn", sn);
            boiler.add("receiver", CloudServer.object("{online:true}"));
            return null;
        });
        server.route("GET android/v1/advertising/list", call -> {
            server.gateway(call);
            return ads;
        });
        server.route("PUT android/v1/advertising/click", call -> {
            JsonObject ad = ad(server, call);
            ad.addProperty("clicks", ad.has("clicks") ? ad.get("clicks").getAsInt() + 1 : 1);
            return null;
        });
        server.route("PUT android/v1/advertising/timeSpend", call -> {
            JsonObject ad = ad(server, call);
            int spent = ad.has("display_time_spend") ? ad.get("display_time_spend").getAsInt() : 0;
            ad.addProperty("display_time_spend", spent + call.intParam("display_time_spend"));
            int detail = ad.has("detail_time_spend") ? ad.get("detail_time_spend").getAsInt() : 0;
            ad.addProperty("detail_time_spend", detail + call.intParam("detail_time_spend"));
            return null;
        });
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
        regionTemps.clear();
        regionTemps.put("110101", "5");
        manuals.clear();
        manuals.put("0008", "https://work.weixin.qq.com/kfid/kf0008?enc_scene=main");
        while (ads.size() > 0) {
            ads.remove(0);
        }
        ads.add(CloudServer.object("{advertising_id:7, advertising_url:'https://ads.example.com/detail?id=',"
                + " poster:'https://ads.example.com/7.png', title:'Winter check', introduction:'Have the boiler serviced'}"));
    }

    private static JsonObject boiler(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return server.device(server.gateway(call), "boilers", "boiler_id", call.intParam("boiler_id"));
    }

    private static JsonObject onlineBoiler(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        return online(boiler(server, call));
    }

    private static JsonObject online(JsonObject device) throws CloudServer.ApiError {
        if (device.has("online") && !device.get("online").getAsBoolean()) {
            throw new CloudServer.ApiError(DEVICE_OFFLINE, "device offline");
        }
        return device;
    }

    private static JsonObject ad(CloudServer server, CloudServer.Call call) throws CloudServer.ApiError {
        server.user(call, call.intParam("user_id"));
        for (JsonElement ad : ads) {
            if (ad.getAsJsonObject().get("advertising_id").getAsInt() == call.intParam("advertising_id")) {
                return ad.getAsJsonObject();
            }
        }
        throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such ad");
    }

    /** Sets key of the device and pushes it on the gateway's sockets under list (e.g. "boilers"). */
    private static JsonElement change(CloudServer server, CloudServer.Call call, String list, JsonObject device,
                                      String idKey, String key, JsonElement value) {
        device.add(key, value);
        JsonObject data = new JsonObject();
        data.add(idKey, device.get(idKey));
        data.add(key, value);
        JsonArray devices = new JsonArray();
        devices.add(data);
        JsonObject push = new JsonObject();
        push.add(list, devices);
        server.push(call.intParam("gateway_id"), push);
        return null;
    }
}
