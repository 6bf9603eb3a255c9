/*
 * Shows the multi-room system manual in a BridgeWebView and opens the manual's links in
 * MultiRoomSubManualActivity. onCreate sets up the view and registers the "booklinkclick"
 * JavaScript handler. It then asks SubroomManualRequest for code "0005" and shows the loading
 * dialog. The address returned through showUrl is loaded, and the dialog is dismissed when a page
 * finishes or the request fails. When the page's script calls the handler with JSON, its
 * "resource_url" value is passed as the "url" extra to the sub-manual screen, which checks it
 * before loading.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import request.SubroomManualRequest;

import y4.JsonUtils;

import view.ManualView;

public class MultiRoomSysManualActivity extends MyAppCompatActivity implements ManualView {
    private SubroomManualRequest subroomRequest;
    private BridgeWebView webView;
    private LoadingDialog loadingDialog;

    /**
     * Removes the view from its parent before destroying it, then nulls the field that showUrl
     * checks; an IllegalArgumentException is printed and the field is still cleared.
     */
    public synchronized void destroyWebView() {
        if (webView != null) {
            try {
                if (webView.getParent() != null)
                    ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_service_multiroom_sys_manual));
        myToolBar.setOnItemChosenListener(new MyToolBar.ToolbarItemListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_subroom_sys_manual;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        webView = (BridgeWebView)findViewById(R.id.wvSubroomSysManual);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // 25 percent initial scale, paired with the wide viewport and built-in zoom with hidden
        // on-screen buttons, so the user pinches to zoom in.
        webView.setInitialScale(25);

        // The bridge client is built around this webView and calls through to super, so its own
        // page handling still runs before the dialog is dismissed.
        webView.setWebViewClient(new BridgeWebViewClient(webView){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                loadingDialog.dismiss();
            }
        });
        webView.registerHandler("booklinkclick", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction message) {
                Log.d(TAG,"回调"+data);
                // Expects the data to be a JSON object holding a string "resource_url"; the
                // CallBackFunction is never called, so the page gets no reply.
                String url = JsonUtils.toJsonObject(data).get("resource_url").getAsString();
                Intent intent = new Intent();
                intent.putExtra("url",url);
                // Launches the sub-manual screen, which loads the address only if isWebUrl accepts
                // it.
                intent.setClass(MultiRoomSysManualActivity.this,MultiRoomSubManualActivity.class);
                startActivity(intent);
            }
        });
        subroomRequest = new SubroomManualRequest(this);
        subroomRequest.requestManual(MainApplication.getInstance().getUser().getId(),"0005");
        // Shown right after the request goes out; a reply ends in onPageFinished and a failure
        // ends in onRequestError, and both dismiss it.
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onRequestError(int errorCode, boolean isLoggedOut) {
//        隐藏加载框
        loadingDialog.dismiss();
        errorPost(errorCode, isLoggedOut);
    }

    @Override
    public void showUrl(String url) {
        // A null field means destroyWebView already ran, so the address is dropped.
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }
}
