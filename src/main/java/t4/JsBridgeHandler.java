package t4;

/**
 * Object a captcha page calls as "jsBridge" (WebView.addJavascriptInterface): getData receives
 * the page's JSON result {ret, ticket, randstr, errorCode}. Implementers mark getData
 * with @JavascriptInterface.
 */
public interface JsBridgeHandler {
    void getData(String json);
}
