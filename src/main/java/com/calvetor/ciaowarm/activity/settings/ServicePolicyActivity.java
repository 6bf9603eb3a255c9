/*
 * Shows the service policy page from a fixed address in a plain WebView, with a loading dialog
 * shown when a page starts and dismissed when it finishes.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;

public class ServicePolicyActivity extends MyAppCompatActivity {

    WebView webView;
    LoadingDialog loadingDialog;



    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_service_policy_title));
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
        // Shares this layout and the wvPolicy view with PrivacyPolicyActivity; only the address
        // and the title differ.
        return R.layout.activity_web_policy;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);

        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        // Cast to the plain WebView type, since nothing beyond the standard WebView is used here.
        webView = (WebView) findViewById(R.id.wvPolicy);
        webView.loadUrl("http://www.heater-vendor.example/app/service_policy/zh.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // Closes the dialog that onPageStarted opened, one pair for each page loaded.
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including links followed inside the policy, so the
                // dialog reappears for each navigation.
                loadingDialog.show();
            }
        });
    }

}
