/*
 * Shows a web page chosen by the presenter in a WebView that has a JavaScript bridge, and handles
 * full-screen video from that page. onCreate sets up the view, registers the bridge handler, asks
 * the presenter for a URL for the current user and shows a loading dialog. The activity is passed
 * in as the ManualView, so the answer arrives through showUrl, which loads the page, or through
 * onRequestError. The dialog closes when the page finishes or the request fails. The full-screen
 * callbacks share the saved window state fields, and onDestroy tears the WebView down.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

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

import presenter.SettingsApi;

import view.ManualView;

public class VideoReferenceActivity extends MyAppCompatActivity implements ManualView {
    /**
     * Set to null by destroyWebView, so any later showUrl call does nothing.
     */
    private BridgeWebView webView;
    private SettingsApi presenter;
    /**
     * Non-null only while a full-screen video view is laid over the window.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private LoadingDialog loadingDialog;
    /**
     * Captured in onShowCustomView before the window is changed, and put back in onHideCustomView.
     */
    private int savedSystemUiVisibility, savedOrientation;

    /**
     * Turns on JavaScript and DOM storage, fits pages to the screen and hides the zoom buttons;
     * page debugging is on only in debuggable builds.
     */
    @TargetApi(11)
    private void initWebView(WebView webView) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        //设置webview推荐使用的窗口  
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        //设置webview隐藏缩放按钮
        setting.setBuiltInZoomControls(false);
        //添加本地存储的开启
        setting.setDomStorageEnabled(true);

        setting.setDisplayZoomControls(false);
        //仅在可调试构建中允许调试页面的JS
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // onCreate replaces this plain client right after this call, so initWebView must run first
        // or the bridge client would be lost.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        // Cast to BridgeWebView so the registerHandler and BridgeWebViewClient calls below can be
        // used.
        webView = (BridgeWebView) findViewById(R.id.wvReport);
        initWebView(webView);
        initWebChromeClient();
        // Calling super keeps the bridge's own page-finished handling; the override then closes
        // the dialog shown at the end of onCreate.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                loadingDialog.dismiss();
            }
        });
        // Page script calls "linkclick" with a URL, which opens WebPublicActivity with it under
        // the "url" extra; nothing is sent back through function.
        webView.registerHandler("linkclick", new BridgeHandler() {
            @Override
            public void handler(String url, CallBackFunction function) {
                Log.d("VideoReference", "调用" + url);
                Intent intent = new Intent();
                intent.setClass(VideoReferenceActivity.this, WebPublicActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        presenter = new SettingsApi(this);
        presenter.requestUrl(MainApplication.getInstance().getUser().getId(), "0004");
        // Closed again by onPageFinished or by onRequestError.
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy while the view is still attached.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onRequestError(int errorno, boolean b) {
        // No page will load after a failed request, so the dialog must be closed here; the code
        // and flag go on to errorPost.
        loadingDialog.dismiss();
        errorPost(errorno, b);
    }

    @Override
    public void showUrl(String url) {
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public int mainLayoutId() {
        return R.layout.avtivity_video_reference;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_service_video_reference));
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

    /**
     * Detaches the view from its parent before destroying it; an IllegalArgumentException is only
     * printed, and the field is cleared either way, so a second call is harmless.
     */
    public synchronized void destroyWebView() {
        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    /**
     * Reads the webView field, so it must be called after onCreate has assigned it.
     */
    void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // The launcher icon is shown as the poster before a video starts playing.
                return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(customView);
                customView = null;
                // Restores the window state saved in onShowCustomView, then tells the WebView that
                // the full-screen view is gone.
                getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
                setRequestedOrientation(savedOrientation);
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one is already on screen closes the current one and
                // ignores the new view.
                if (customView != null) {
                    onHideCustomView();
                    return;
                }
                customView = view;
                // Saved before anything is changed so that onHideCustomView can undo it exactly.
                savedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                savedOrientation = getRequestedOrientation();

                customViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(customView,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));
                // Fixed UI flags and orientation for full screen; both are reset from the saved
                // fields on hide.
                getWindow().getDecorView().setSystemUiVisibility(3846);
                setRequestedOrientation(0);
            }
        });
    }
}
