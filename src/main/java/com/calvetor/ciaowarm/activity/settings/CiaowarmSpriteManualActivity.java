/*
 * Shows the sprite manual. onCreate asks ManualRequest for code "0002" with the current user's id,
 * and the returned address arrives through showUrl. It is loaded into a WebView with JavaScript
 * and DOM storage enabled. A loading dialog is shown on each page start and dismissed on each
 * finish. onDestroy dismisses the dialog and destroys the WebView, after which showUrl ignores
 * late results.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.MyWebView;

import request.ManualRequest;

import view.ManualView;

public class CiaowarmSpriteManualActivity extends MyAppCompatActivity implements ManualView {
    private ManualRequest manualRequest;
    private MyWebView webView;
    LoadingDialog loadingDialog;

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
        myToolBar.setMiddleText(getString(R.string.settings_service_ciaowarm_sprite_manual));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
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
        return R.layout.activity_ciaowarm_sprite_manual;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        manualRequest = new ManualRequest(this);
        webView = (MyWebView)findViewById(R.id.wvCiaowarmSpriteManual);
        //开启javascript权限
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Turned on here, unlike on the boiler manual screen, so pages that use Web Storage can
        // keep data.
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Fires for every page start, including links followed inside the manual, so the
                // dialog reappears for each navigation.
                loadingDialog.show();
            }
        });
        // The request is sent only after the WebView and its client are set up within this same
        // call.
        manualRequest.requestManual(MainApplication.getInstance().getUser().getId(),"0002");
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the WebView is destroyed so the dialog does not outlive the activity
        // window.
        loadingDialog.dismiss();
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onRequestError(int errorCode, boolean isLoggedOut) {
        // Errors go to the base class; the dialog is only shown once a page starts, so nothing
        // here needs hiding.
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
