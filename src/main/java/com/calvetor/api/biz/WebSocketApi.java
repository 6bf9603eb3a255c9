/*
 * Opens a WebSocket to the server's "ws/app" endpoint for one gateway. The user id and token go in
 * the query string. It returns the socket at once, and the connection's events reach the caller's
 * listener.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketApi {
    private final static String TAG = "WebSocketApi";
    private final static String baseUrl = ConstParameter.BASE_URL.replace("http", "ws") + "ws/app";

    public static WebSocket connect(int userID,
                                    int gatewayId,
                                    String token,
                                    WebSocketListener listener)
    {
        String url = baseUrl + "?gatewayId=" + gatewayId + "&userId=" + userID + "&token=" + token;

        // A new client is built on each call; pings every 30 seconds keep the long-lived socket
        // checked while it is idle.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp connects in the background, so this returns before the handshake ends; success or
        // failure is reported to the listener.
        return okHttpClient.newWebSocket(request, listener);
    }

}
