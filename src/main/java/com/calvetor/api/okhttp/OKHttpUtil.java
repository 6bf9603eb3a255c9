/*
 * Each public method builds a Request (a GET, or a POST, PUT or DELETE with a form body made from
 * the map) and hands it to send, which enqueues it on one shared OkHttpClient whose network
 * interceptor adds the headers from ConstParameter.getHeader(). On OkHttp's worker thread, send
 * sorts the answer: image bytes go to onContentSuccess as Base64; JSON without message_code goes
 * there unchanged; an envelope with code 0 goes to onContentSuccess and any other code to
 * onContentFailed. Transport, HTTP-status and parse errors go to onFailure. Every callback is
 * posted through mainHandler, so it runs on the main thread.
 */
package com.calvetor.api.okhttp;

import android.os.Handler;
import android.util.Base64;
import android.os.Looper;

import com.calvetor.api.ConstParameter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's requests asynchronously with the shared headers and hands the server's
 * envelope {"message_code":…,"message_info":…} to a CallBackUtil on the main thread.
 */
public class OKHttpUtil {

    /**
     * One static client, so all requests share its connection pool and header interceptor.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new HeaderInterceptor(ConstParameter.getHeader()))
            .build();

    /**
     * Bound to the main looper; callbacks are posted here to leave OkHttp's worker threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void okHttpGet(String url, CallBackUtil callBackUtil) {
        send(new Request.Builder().url(url).get().build(), callBackUtil);
    }

    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBackUtil) {
        send(new Request.Builder().url(url).post(form(params)).build(), callBackUtil);
    }

    public static void okHttpPut(String url, Map<String, String> params, CallBackUtil callBackUtil) {
        send(new Request.Builder().url(url).put(form(params)).build(), callBackUtil);
    }

    /**
     * OkHttp rejects a PUT without a body, so an empty form is sent when there are no parameters.
     */
    public static void okHttpPut(String url, CallBackUtil callBackUtil) {
        send(new Request.Builder().url(url).put(new FormBody.Builder().build()).build(), callBackUtil);
    }

    public static void okHttpDelete(String url, Map<String, String> params, CallBackUtil callBackUtil) {
        send(new Request.Builder().url(url).delete(form(params)).build(), callBackUtil);
    }

    private static FormBody form(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is sent as an empty field instead of being passed to the builder.
            builder.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return builder.build();
    }

    private static void send(Request request, CallBackUtil callBackUtil) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBackUtil.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response on every path, including the early
                // returns and the exception.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // The content type is checked before anything reads the body, because a body
                    // can be consumed only once.
                    MediaType type = r.body().contentType();
                    if (type != null && "image".equals(type.type())) {
                        // A picture (a WeChat portrait) arrives as Base64 text.
                        String image = Base64.encodeToString(r.body().bytes(), Base64.NO_WRAP);
                        mainHandler.post(() -> callBackUtil.onContentSuccess(image));
                        return;
                    }
                    String text = r.body().string();
                    // Malformed JSON throws here and ends in the catch, so the caller gets
                    // onFailure.
                    JsonElement root = JsonParser.parseString(text);
                    if (!root.isJsonObject() || !root.getAsJsonObject().has("message_code")) {
                        // Not the app server's envelope (WeChat's sign-in service): the whole answer.
                        mainHandler.post(() -> callBackUtil.onContentSuccess(text));
                        return;
                    }
                    JsonObject envelope = root.getAsJsonObject();
                    // A non-numeric message_code also throws and ends in onFailure.
                    int code = envelope.get("message_code").getAsInt();
                    String info = text(envelope.get("message_info"));
                    mainHandler.post(() -> {
                        if (code == 0) {
                            callBackUtil.onContentSuccess(info);
                        } else {
                            callBackUtil.onContentFailed(code, info);
                        }
                    });
                } catch (Exception e) {
                    // Catches Exception, not only IOException, so HTTP errors and Gson's runtime
                    // exceptions all reach the callback.
                    mainHandler.post(() -> callBackUtil.onFailure(call, e));
                }
            }
        });
    }

    /**
     * A string value as the string itself, anything else (object, array, number, null) as JSON.
     */
    private static String text(JsonElement info) {
        // A missing or JSON-null message_info becomes the text "null". For example, "ok" gives ok,
        // {"id":3} gives {"id":3}, and 5 gives 5.
        if (info == null || info.isJsonNull()) {
            return "null";
        }
        if (info.isJsonPrimitive() && info.getAsJsonPrimitive().isString()) {
            return info.getAsString();
        }
        return info.toString();
    }
}
