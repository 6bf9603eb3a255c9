/*
 * Displays the account-closure notice bundled in the app's assets inside a WebView and lets the
 * user move on to the authorisation-code step. onCreate binds the views, prepares a LoadingDialog
 * and configures the WebView. It then starts loading the page and attaches a client whose
 * page-start and page-finish callbacks show and dismiss that dialog. The read button opens
 * CheckAuthCodeActivity without finishing this screen, so going back returns to the notice.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;

public class CloseAccountNoticeActivity extends MyAppCompatActivity {
    private WebView webView;
    private Button readButton;
    LoadingDialog loadingDialog;
    @Override
    public int mainLayoutId() {
        return R.layout.activity_close_account_notice;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false,
                true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_account_close_account_title));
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.webView);
        readButton = findViewById(R.id.btRead);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));

        // JavaScript stays off, while file, file-URL and content access are allowed, so the local
        // page can load other bundled files it refers to.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        webView.loadUrl("file:///android_asset/web/close_account.html");
        // One dialog instance serves every callback: it is shown on each page start and dismissed
        // on each page finish, so following a link inside the WebView shows it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }
        });

        readButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(this, CheckAuthCodeActivity.class);
            startActivity(intent);
        });

    }
}
