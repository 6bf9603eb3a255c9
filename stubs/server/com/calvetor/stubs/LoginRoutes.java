package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's paths for the Login area's jobs: version check, SMS code and phone login,
 * WeChat's sign-in service (under /wechat/) and the WeChat login, phone binding, and binding a
 * gateway or asking its owner to join.
 */
public class LoginRoutes {

    /** The SMS code sent is not the one given. */
    public static final int WRONG_CODE = 500010;
    /** The gateway already has an owner; the message is JSON {user_id, gateway_id, nickname}. */
    public static final int GATEWAY_BOUND = 500021;

    /** The newest app version the server offers (name, msg, download_url, is_forced, version_code), or null. */
    public static JsonObject latestVersion;
    /** The last SMS code sent to each phone number (what the user reads on the phone). */
    public static final Map<String, String> sentCodes = new HashMap<>();
    /** WeChat's accounts by openid (openid, unionid, nickname, sex, headimgurl). */
    public static final Map<String, JsonObject> wechatAccounts = new HashMap<>();
    /** Authorization codes the WeChat app handed out, by code: the openid they stand for. */
    public static final Map<String, String> wechatCodes = new HashMap<>();
    /** Gateways made but bound to nobody, by device id. */
    public static final Map<String, JsonObject> freeGateways = new HashMap<>();

    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        server.route("GET android/v1/version/latest", call -> {
            if (latestVersion == null || latestVersion.get("version_code").getAsInt() <= call.intParam("version_code")) {
                return JsonNull.INSTANCE;
            }
            return latestVersion;
        });
        // The SMS code is sent by AccountRoutes' "GET android/v1/user/login/verificationCodeByGraph".
        server.route("GET android/v1/user/login/graph", call -> {
            String phone = checkCode(call);
            JsonObject user = userWith(server, "phone", phone);
            if (user == null) {
                user = newUser(server);
                user.addProperty("phone", phone);
            }
            return user;
        });
        server.route("GET sns/oauth2/access_token", call -> {
            String openId = wechatCodes.remove(call.param("code"));
            JsonObject answer = new JsonObject();
            if (openId == null) {
                answer.addProperty("errcode", 40029);
                answer.addProperty("errmsg", "invalid code");
                return answer;
            }
            String accessToken = "access-" + random.nextInt(Integer.MAX_VALUE);
            accessTokens.put(accessToken, openId);
            answer.addProperty("access_token", accessToken);
            answer.addProperty("expires_in", 7200);
            answer.addProperty("openid", openId);
            answer.addProperty("scope", "snsapi_userinfo");
            answer.add("unionid", wechatAccounts.get(openId).get("unionid"));
            return answer;
        });
        server.route("GET sns/userinfo", call -> {
            String openId = accessTokens.get(call.param("access_token"));
            if (openId == null || !openId.equals(call.param("openid"))) {
                return CloudServer.object("{errcode:40001, errmsg:'invalid credential'}");
            }
            return wechatAccounts.get(openId);
        });
        server.route("GET android/v1/user/weChatLogin", call -> {
            JsonObject user = userWith(server, "wx_open_id", call.param("wx_open_id"));
            if (user == null) {
                user = newUser(server);
                user.addProperty("wx_open_id", call.param("wx_open_id"));
                user.addProperty("wx_union_id", call.param("wx_union_id"));
                user.addProperty("nickname", call.param("nickname"));
                user.addProperty("sex", call.intParam("sex"));
            }
            return user;
        });
        // The account that already has this phone number, if any.
        server.route("GET android/v1/user/weChatBindPhone", call -> {
            server.user(call, call.intParam("user_id"));
            JsonObject owner = userWith(server, "phone", call.param("phone_num"));
            return owner == null ? JsonNull.INSTANCE : owner;
        });
        // Gives the WeChat account the phone; where a phone account exists, the WeChat account
        // joins it (the session goes with it) and the WeChat-only account is gone.
        server.route("PUT android/v1/user/weChatBindPhone", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            String phone = checkCode(call);
            JsonObject owner = userWith(server, "phone", phone);
            if (owner == null) {
                user.addProperty("phone", phone);
                return JsonNull.INSTANCE;
            }
            owner.add("wx_open_id", user.get("wx_open_id"));
            owner.add("wx_union_id", user.get("wx_union_id"));
            owner.add("token", user.get("token"));
            server.users.remove(user.get("id").getAsInt());
            return JsonNull.INSTANCE;
        });
        server.route("PUT android/v1/gateway/bindingGateway", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            String deviceId = call.param("device_id");
            JsonObject gateway = freeGateways.remove(deviceId);
            if (gateway == null) {
                for (JsonObject owner : server.users.values()) {
                    for (JsonElement home : owner.getAsJsonArray("homeList")) {
                        JsonObject bound = home.getAsJsonObject().getAsJsonObject("gateway");
                        if (owner.get("id").equals(home.getAsJsonObject().get("owner"))
                                && deviceId.equals(bound.get("device_id").getAsString())) {
                            JsonObject info = new JsonObject();
                            info.add("user_id", owner.get("id"));
                            info.add("gateway_id", bound.get("gateway_id"));
                            info.add("nickname", owner.get("nickname"));
                            throw new CloudServer.ApiError(GATEWAY_BOUND, info.toString());
                        }
                    }
                }
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such gateway");
            }
            JsonObject home = new JsonObject();
            home.addProperty("id", nextId(server, "homeList"));
            home.add("owner", user.get("id"));
            home.addProperty("home_area", 0);
            home.addProperty("home_type", 0);
            home.addProperty("region_id", "");
            home.add("gateway", gateway);
            user.getAsJsonArray("homeList").add(home);
            return JsonNull.INSTANCE;
        });
        // Puts the user on the owner's list of requests to join the gateway's home.
        server.route("GET android/v1/gateway/applyJoinFamily", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            JsonObject owner = server.users.get(call.intParam("main_user_id"));
            if (owner == null) {
                throw new CloudServer.ApiError(CloudServer.USER_NOT_FOUND, "user not found");
            }
            JsonObject gateway = server.home(owner, call.intParam("gateway_id")).getAsJsonObject("gateway");
            if (!gateway.has("applies")) {
                gateway.add("applies", new JsonArray());
            }
            JsonObject apply = new JsonObject();
            apply.add("id", user.get("id"));
            apply.add("nickname", user.get("nickname"));
            apply.add("phone", user.get("phone"));
            apply.addProperty("applyStatus", 0);
            gateway.getAsJsonArray("applies").add(apply);
            return JsonNull.INSTANCE;
        });
        server.route("GET android/v1/gateway/homeInfo", call -> {
            JsonObject home = server.home(server.user(call, call.intParam("user_id")), call.intParam("gateway_id"));
            JsonObject info = home.deepCopy();
            info.remove("gateway");
            CloudServer.seenBy(info, call.intParam("user_id"));
            return info;
        });
        server.route("PUT android/v1/gateway/homeInfoAndGatewayName", call -> {
            JsonObject home = server.home(server.user(call, call.intParam("user_id")), call.intParam("gateway_id"));
            home.getAsJsonObject("gateway").addProperty("name", call.param("name"));
            home.addProperty("home_area", call.intParam("area"));
            home.addProperty("home_type", call.intParam("type"));
            home.addProperty("region_id", call.param("region_id"));
            return JsonNull.INSTANCE;
        });
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
        latestVersion = null;
        sentCodes.clear();
        accessTokens.clear();
        wechatAccounts.clear();
        wechatCodes.clear();
        wechatAccounts.put("wx-open-1", CloudServer.object(
                "{openid:'wx-open-1', unionid:'wx-union-1', nickname:'Wei', sex:1, headimgurl:''}"));
        freeGateways.clear();
        freeGateways.put("GW0000102", CloudServer.object("{gateway_id:102, device_id:'GW0000102', name:'', online:true,"
                + " project_id:26, sysType:0, is_topping:0, holiday:{}, geofence:{}, rf:{}, boilers:[], thermostats:[]}"));
    }

    /** The phone number of the request, checked against the SMS code sent to it (used once). */
    private static String checkCode(CloudServer.Call call) throws CloudServer.ApiError {
        return checkCode(call, "phone_num");
    }

    /** The phone number in the parameter, checked against the SMS code sent to it (used once). */
    static String checkCode(CloudServer.Call call, String param) throws CloudServer.ApiError {
        String phone = call.param(param);
        String code = call.param("verification_code");
        if (phone == null || code == null || !code.equals(sentCodes.get(phone))) {
            throw new CloudServer.ApiError(WRONG_CODE, "wrong verification code");
        }
        sentCodes.remove(phone);
        return phone;
    }

    private static JsonObject userWith(CloudServer server, String key, String value) {
        for (JsonObject user : server.users.values()) {
            if (value != null && user.has(key) && !user.get(key).isJsonNull() && value.equals(user.get(key).getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** A new account with its own session token and no homes. */
    private static JsonObject newUser(CloudServer server) {
        int id = 1;
        while (server.users.containsKey(id)) {
            id++;
        }
        JsonObject user = CloudServer.object("{nickname:'', homeList:[]}");
        user.addProperty("id", id);
        user.addProperty("token", "token-" + id);
        server.users.put(id, user);
        return user;
    }

    /** One more than the highest home id any user holds. */
    private static int nextId(CloudServer server, String list) {
        int id = 0;
        for (JsonObject user : server.users.values()) {
            for (JsonElement home : user.getAsJsonArray(list)) {
                id = Math.max(id, home.getAsJsonObject().get("id").getAsInt());
            }
        }
        return id + 1;
    }
}
