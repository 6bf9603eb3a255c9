package com.calvetor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plain stand-in for the app's cloud server (the real one commands the homes' gateways and is not
 * rebuilt), and for WeChat's sign-in service. It runs on 127.0.0.1, keeps users, homes and their
 * devices in memory as the app's JSON, changes them as requests ask, answers in the app's envelope
 * {"message_code":…,"message_info":…} and pushes changes on the gateways' sockets. It serves only
 * the paths the app's jobs call: each area adds its own in one *Routes class.
 * <p>
 * {@link #start()} sets the system properties "ciaowarm.baseUrl" (read by ConstParameter.BASE_URL)
 * and "ciaowarm.wechatUrl" (read by UserApi), so it must run before the app's *Api classes are
 * first used.
 */
public class CloudServer {

    /** The session token is missing or not the user's. */
    public static final int TOKEN_INVALID = 500004;
    /** No such user. */
    public static final int USER_NOT_FOUND = 500001;
    /** The request names something the user may not reach. */
    public static final int NOT_FOUND = 500002;

    private static CloudServer instance;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<Integer, List<WebSocket>> sockets = new HashMap<>();
    final Gson gson = new Gson();

    /**
     * Users by id: each is the app's User JSON with its "token" and its "homeList". A home keeps
     * its owner's id in "owner"; answers turn it into the app's primary_user (see asSeenBy).
     */
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** Every request served, in order; read by the tests while the server thread adds to it. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    public interface Route {
        JsonElement answer(Call call) throws ApiError;
    }

    /** One request: its method, path (after /app/ or /wechat/) and parameters (query and form). */
    public static class Call {
        public final RecordedRequest request;
        public final String path;
        public final Map<String, String> params;

        Call(RecordedRequest request, String path, Map<String, String> params) {
            this.request = request;
            this.path = path;
            this.params = params;
        }

        public int intParam(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized CloudServer start() {
        if (instance == null) {
            instance = new CloudServer();
            try {
                instance.server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ciaowarm.baseUrl", instance.server.url("/app/").toString());
            System.setProperty("ciaowarm.wechatUrl", instance.server.url("/wechat/").toString());
        }
        return instance;
    }

    private CloudServer() {
        route("GET android/v1/user/info", call -> user(call, call.intParam("user_id")));
        LoginRoutes.register(this);
        MainRoutes.register(this);
        ScheduleRoutes.register(this);
        StatisticsRoutes.register(this);
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        BoilerRoutes.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        reset();
    }

    /** Adds or replaces the answer to "METHOD path", e.g. "GET android/v1/user/info". */
    public void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    /**
     * Back to the fixture: user 1 (token "token-1", phone 13800000000) owning home 1 with
     * gateway 101 (online, project 26), which has boiler 201 and thermostat 301.
     */
    public synchronized void reset() {
        users.clear();
        calls.clear();
        // the sockets an earlier test left open
        for (List<WebSocket> open : sockets.values()) {
            for (WebSocket socket : open) {
                socket.close(1001, "reset");
            }
        }
        sockets.clear();
        JsonObject gateway = object("{gateway_id:101, device_id:'GW0000101', name:'Home', online:true, project_id:26,"
                + " sysType:0, is_topping:0, holiday:{}, geofence:{}, rf:{},"
                + " boilers:[{boiler_id:201, gateway_id:101, online:true, switch_ctrl:true, season_ctrl:true, heating_ctrl:true,"
                + "   dhw_trg_temp:50, heating_trg_temp:60, receiver:{online:true}}],"
                + " thermostats:[{thermostat_id:301, gateway_id:101, name:'Living room', online:true,"
                + "   room_temp:20, trg_temp_home:21, work_mode:1, mark:8}]}");
        JsonObject home = object("{id:1, owner:1, home_area:100, home_type:0, region_id:'110101'}");
        home.add("gateway", gateway);
        JsonObject user = object("{id:1, nickname:'Tester', phone:'13800000000', token:'token-1', homeList:[]}");
        user.getAsJsonArray("homeList").add(home);
        users.put(1, user);
        LoginRoutes.seed(this);
        MainRoutes.seed(this);
        ScheduleRoutes.seed(this);
        StatisticsRoutes.seed(this);
        AccountRoutes.seed(this);
        HomeRoutes.seed(this);
        BoilerRoutes.seed(this);
    }

    /** JSON text (lenient: single quotes, bare keys) as an object. */
    public static JsonObject object(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The user the request's token belongs to, checked against the given id. */
    public JsonObject user(Call call, int userId) throws ApiError {
        JsonObject user = users.get(userId);
        if (user == null) {
            throw new ApiError(USER_NOT_FOUND, "user not found");
        }
        if (!user.get("token").getAsString().equals(call.request.getHeader("token"))) {
            throw new ApiError(TOKEN_INVALID, "login expired");
        }
        return user;
    }

    /** The user's JSON as that user's app reads it: primary_user 0 in the homes it owns. */
    public static JsonObject asSeenBy(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (JsonElement home : copy.getAsJsonArray("homeList")) {
            seenBy(home.getAsJsonObject(), copy.get("id").getAsInt());
        }
        return copy;
    }

    /** A copy's "owner" as primary_user for the user: 0 for the owner, else the owner's id. */
    static void seenBy(JsonObject home, int userId) {
        JsonElement owner = home.remove("owner");
        if (owner != null) {
            home.addProperty("primary_user", owner.getAsInt() == userId ? 0 : owner.getAsInt());
        }
    }

    /** The user's home whose gateway has the id. */
    public JsonObject home(JsonObject user, int gatewayId) throws ApiError {
        for (JsonElement home : user.getAsJsonArray("homeList")) {
            JsonObject gateway = home.getAsJsonObject().getAsJsonObject("gateway");
            if (gateway != null && gateway.get("gateway_id").getAsInt() == gatewayId) {
                return home.getAsJsonObject();
            }
        }
        throw new ApiError(NOT_FOUND, "no such gateway");
    }

    /** The gateway, checked to be one of the requesting user's (params user_id, gateway_id). */
    public JsonObject gateway(Call call) throws ApiError {
        return home(user(call, call.intParam("user_id")), call.intParam("gateway_id")).getAsJsonObject("gateway");
    }

    /** The object in the gateway's list (e.g. "boilers") whose idKey (e.g. "boiler_id") is id. */
    public JsonObject device(JsonObject gateway, String list, String idKey, int id) throws ApiError {
        JsonArray devices = gateway.getAsJsonArray(list);
        if (devices != null) {
            for (JsonElement device : devices) {
                if (device.getAsJsonObject().get(idKey).getAsInt() == id) {
                    return device.getAsJsonObject();
                }
            }
        }
        throw new ApiError(NOT_FOUND, "no such device");
    }

    /** Sends a push (see w4.GatewaySocketListener) on every open socket of the gateway. */
    public synchronized void push(int gatewayId, JsonObject change) {
        change.addProperty("gateway_id", gatewayId);
        for (WebSocket socket : sockets.getOrDefault(gatewayId, new ArrayList<>())) {
            socket.send(change.toString());
        }
    }

    /** How many sockets the app holds open on the gateway. */
    public synchronized int socketCount(int gatewayId) {
        return sockets.getOrDefault(gatewayId, new ArrayList<>()).size();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().replaceFirst("^/(app|wechat)/+", "");
        Map<String, String> params = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String body = request.getBody().readUtf8();
        if (!body.isEmpty() && !body.startsWith("{")) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        Call call = new Call(request, path, params);
        calls.add(call);
        if (path.equals("ws/app")) {
            return socket(call);
        }
        Route route = routes.get(request.getMethod() + " " + path);
        if (route == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject envelope = new JsonObject();
        try {
            JsonElement info = route.answer(call);
            if (info != null && info.isJsonObject() && info.getAsJsonObject().has("homeList")) {
                info = asSeenBy(info.getAsJsonObject());
            }
            if (url.encodedPath().startsWith("/wechat/")) {
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(info));
            }
            envelope.addProperty("message_code", 0);
            envelope.add("message_info", info == null ? JsonNull.INSTANCE : info);
        } catch (ApiError e) {
            envelope.addProperty("message_code", e.code);
            envelope.addProperty("message_info", e.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(envelope));
    }

    /** The live-update socket of one gateway, for a user whose token matches. */
    private MockResponse socket(Call call) {
        JsonObject user = users.get(call.intParam("userId"));
        if (user == null || !user.get("token").getAsString().equals(call.param("token"))) {
            return new MockResponse().setResponseCode(401);
        }
        int gatewayId = call.intParam("gatewayId");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (CloudServer.this) {
                    sockets.computeIfAbsent(gatewayId, id -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (CloudServer.this) {
                    sockets.getOrDefault(gatewayId, new ArrayList<>()).remove(webSocket);
                }
            }
        });
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
