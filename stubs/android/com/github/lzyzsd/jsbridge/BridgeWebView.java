// Stand-in for the lzyzsd JsBridge library (not served). A WebView with a two-way bridge:
// the page calls window.WebViewJavascriptBridge.callHandler(name, data, callback) to reach a
// BridgeHandler registered here, and registerHandler(name, fn) to be called by callHandler here.
// Page to app goes through a @JavascriptInterface, app to page through evaluateJavascript.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},n=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js'+(++n);cbs[id]=cb;}"
            + "_AndroidBridge.call(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_reply:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_call:function(name,data,id){var fn=hs[name];if(!fn)return;"
            + "fn(data,function(r){_AndroidBridge.reply(id,typeof r==='string'?r:JSON.stringify(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> replies = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), "_AndroidBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Installs the page side of the bridge (BridgeWebViewClient does it when a page has loaded). */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** Makes the handler callable from the page under the name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of that name with data; its reply goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "app" + (++nextId);
            replies.put(id, callBack);
        }
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._call("
                + JSONObject.quote(handlerName) + "," + JSONObject.quote(data == null ? "" : data) + ","
                + JSONObject.quote(id) + ");", null);
    }

    /** Receives the page's calls (on a WebView thread) and hands them on on the main thread. */
    private class PageSide {
        @JavascriptInterface
        public void call(String handlerName, String data, String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, reply -> evaluateJavascript("WebViewJavascriptBridge._reply("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply == null ? "" : reply) + ");", null));
                }
            });
        }

        @JavascriptInterface
        public void reply(String callbackId, String data) {
            mainHandler.post(() -> {
                CallBackFunction callBack = replies.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
