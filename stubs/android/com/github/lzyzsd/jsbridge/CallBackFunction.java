// Stand-in for the lzyzsd JsBridge library (not served): a reply passed between page and app.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
