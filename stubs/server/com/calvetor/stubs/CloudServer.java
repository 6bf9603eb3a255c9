package com.calvetor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plain stand-in for the app's cloud server (the real one commands the homes' gateways and is not
 * rebuilt). It runs on 127.0.0.1, keeps users, homes and gateways in memory, changes them as
 * requests ask, and answers in the app's envelope {"message_code":…,"message_info":…}. It serves
 * only the paths the app's jobs call; each is one entry of {@link #routes}.
 * <p>
 * {@link #start()} sets the system property "ciaowarm.baseUrl", which ConstParameter.BASE_URL
 * reads, so it must run before the app's *Api classes are first used.
 */
public class CloudServer {

    /** The session token is missing or not the user's. */
    public static final int TOKEN_INVALID = 500004;
    /** No such user. */
    public static final int USER_NOT_FOUND = 500001;

    private static CloudServer instance;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();

    /** Users by id, each with its token and its homeList (homes with their gateway). */
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();

    interface Route {
        JsonElement answer(Call call) throws ApiError;
    }

    /** One request: its parameters (query and form) and the user its token belongs to. */
    static class Call {
        final RecordedRequest request;
        final Map<String, String> params;

        Call(RecordedRequest request, Map<String, String> params) {
            this.request = request;
            this.params = params;
        }

        int intParam(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        }
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized CloudServer start() {
        if (instance == null) {
            instance = new CloudServer();
            try {
                instance.server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ciaowarm.baseUrl", instance.server.url("/app/").toString());
        }
        return instance;
    }

    private CloudServer() {
        reset();
        routes.put("GET android/v1/user/info", call -> user(call, call.intParam("user_id")));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** Back to one user (id 1, token "token-1") with one home (id 1) and its gateway (id 101). */
    public synchronized void reset() {
        users.clear();
        JsonObject gateway = new JsonObject();
        gateway.addProperty("gateway_id", 101);
        gateway.addProperty("device_id", "GW0000101");
        gateway.addProperty("name", "Home");
        gateway.addProperty("online", true);
        gateway.addProperty("project_id", 26);
        JsonObject home = new JsonObject();
        home.addProperty("id", 1);
        home.addProperty("primary_user", 1);
        home.addProperty("home_area", 100);
        home.addProperty("region_id", "110101");
        home.add("gateway", gateway);
        JsonObject user = new JsonObject();
        user.addProperty("id", 1);
        user.addProperty("nickname", "Tester");
        user.addProperty("phone", "13800000000");
        user.addProperty("token", "token-1");
        user.add("homeList", new com.google.gson.JsonArray());
        user.getAsJsonArray("homeList").add(home);
        users.put(1, user);
    }

    /** The user the request's token belongs to, checked against the given id. */
    private JsonObject user(Call call, int userId) throws ApiError {
        JsonObject user = users.get(userId);
        if (user == null) {
            throw new ApiError(USER_NOT_FOUND, "user not found");
        }
        if (!user.get("token").getAsString().equals(call.request.getHeader("token"))) {
            throw new ApiError(TOKEN_INVALID, "login expired");
        }
        return user;
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().replaceFirst("^/app/+", "");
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
        Route route = routes.get(request.getMethod() + " " + path);
        if (route == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject envelope = new JsonObject();
        try {
            JsonElement info = route.answer(new Call(request, params));
            envelope.addProperty("message_code", 0);
            envelope.add("message_info", info == null ? JsonNull.INSTANCE : info);
        } catch (ApiError e) {
            envelope.addProperty("message_code", e.code);
            envelope.addProperty("message_info", e.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(envelope));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
