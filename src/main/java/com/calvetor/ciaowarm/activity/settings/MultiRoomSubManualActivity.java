/*
 * Opens a web address passed in the "url" extra in a BridgeWebView set up for wide, zoomable pages
 * that start at 25 percent scale. The address is loaded, and the loading dialog shown, only when
 * isWebUrl accepts it, so any other value leaves an empty page. The dialog is dismissed when a
 * page finishes loading.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;

public class MultiRoomSubManualActivity extends MyAppCompatActivity {
    private BridgeWebView webView;
    private LoadingDialog loadingDialog;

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
        Intent intent = getIntent();
        // Null when the screen is started without the extra; both uses below check for that before
        // calling isWebUrl.
        String url = intent.getStringExtra("url");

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
        // The value is a percentage, so 25 shows the page at a quarter of its size, which fits a
        // wide page onto the screen together with the wide viewport.
        webView.setInitialScale(25);

        if (url!=null && isWebUrl(url)){
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new BridgeWebViewClient(webView){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                loadingDialog.dismiss();
            }
        });

        // The dialog is shown only for an accepted address, so no dialog appears without a page
        // load whose finish would close it.
        if (url!=null && isWebUrl(url)){
            loadingDialog.show();
        }
    }

    private boolean isWebUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return scheme != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
