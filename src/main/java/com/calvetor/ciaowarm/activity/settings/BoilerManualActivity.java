/*
 * Shows one of two boiler manuals in a WebView, picked by the "type" Intent extra, which sets both
 * the toolbar title and the code sent to ManualRequest. onCreate sends the request with the
 * current user's id. The result comes back through the ManualView callbacks: showUrl loads the
 * returned address, and onRequestError passes the error to the base class. The WebViewClient shows
 * the loading dialog when a page starts and hides it when it finishes. onDestroy dismisses the
 * dialog and destroys the WebView, after which showUrl does nothing.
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

public class BoilerManualActivity extends MyAppCompatActivity implements ManualView {
    private ManualRequest manualRequest;
    private MyWebView webView;
    /**
     * Created in onCreate and shown or hidden by the WebViewClient callbacks for every page load.
     */
    LoadingDialog loadingDialog;

    /**
     * 0 -> LL1GBQXX manual ("0001")
     * otherwise -> L1PXX manual ("0003")
     */
    int manualType = 0;

    /**
     * Detaches the view from its parent, destroys it, then nulls the field so that showUrl ignores
     * a result arriving after onDestroy; synchronized keeps the check and the clearing together,
     * and an IllegalArgumentException is printed while the field is still cleared.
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
        // Any non-zero type, such as 1 or 5, gets the L1PXX title, matching the request split in
        // onCreate.
        if (manualType==0){
            myToolBar.setMiddleText(getString(R.string.settings_service_boiler_manual_LL1GBQXX));
        }else {
            myToolBar.setMiddleText(getString(R.string.settings_service_boiler_manual_L1PXX));
        }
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
        return R.layout.activity_boiler_manual;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        manualRequest=new ManualRequest(this);
        // A missing extra defaults to 0, the LL1GBQXX manual.
        if (getIntent()!=null){
            manualType = getIntent().getIntExtra("type",0);
        }
        webView = (MyWebView)findViewById(R.id.wvBoilerManual);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }
        });
        // Same split as the title: type 0 requests code "0001", any other value requests "0003".
        if (manualType==0){
            manualRequest.requestManual(MainApplication.getInstance().getUser().getId(),"0001");
        }else {
            manualRequest.requestManual(MainApplication.getInstance().getUser().getId(),"0003");
        }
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
        // errorPost in the base class decides how to report the code and whether to act on the
        // logged-out flag.
        errorPost(errorCode, isLoggedOut);
    }

    @Override
    public void showUrl(String url) {
        // The field is null once destroyWebView has run, so a late reply is dropped.
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }
}
