/*
 * Shows the news list as a web page in a BridgeWebView and links it to native screens. onCreate
 * prepares the loading dialog, NewsPresenter and web view, then asks the presenter for the page
 * URL. onUrlReceived records that URL and loads it with the user id appended. Each finished page
 * on the same site as that URL receives the request token through the "tokenfun" bridge handler,
 * and the page's "newslinkclick" calls open NewsDetailActivity. The toolbar's right icon opens a
 * bottom menu whose read-all action goes through the presenter.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.google.gson.JsonObject;
import com.calvetor.api.ConstParameter;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import views.FaqView;

import presenter.NewsPresenter;

import y4.JsonUtils;
import y4.PopupHelper;

public class NewsActivity extends MyAppCompatActivity implements FaqView {

    /**
     * Shown on every page start and dismissed on every page finish of the web view.
     */
    LoadingDialog loadingDialog;
    private NewsPresenter presenter;

    /**
     * 弹窗关闭回调事件
     */
    private void onPopupDismissed() {
        // Runs whichever way the popup closes, so the shade set in showMenuPopup is cleared each
        // time.
        System.out.println("popWindow消失");
        //设置背景颜色变亮
        setShade(false);
    }

    /**
     * 全部标记已读按钮点击事件
     *
     * @param popupWindow 弹窗
     * @param v           控件
     */
    private void onReadAllClicked(PopupWindow popupWindow, View v) {
        // Marks all news read for the logged-in user, then closes the popup, which also removes
        // the shade through the dismiss listener.
        presenter.readAll(MainApplication.getInstance().getUser().getId());
        popupWindow.dismiss();
    }

    /**
     * 取消按钮点击回调事件
     *
     * @param popupWindow 弹窗
     * @param v           控件
     */
    private static void onCancelClicked(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * 显示菜单
     */
    private void showMenuPopup() {
        //加载弹出框的布局
        View popupWindowView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_news_menu, null);
        //内容，宽度，高度
        PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key events, such as back, while it is open.
        popupWindow.setFocusable(true);
        //设置背景颜色变暗
        PopupHelper.prepare(this);
        setShade(true);
        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // Anchored to the shade view's window at the bottom edge, full width and content height as
        // sized above.
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        //全部置已读
        TextView readAllButton = (TextView) popupWindowView.findViewById(R.id.tvReadAll);
        //取消
        TextView cancelButton = (TextView) popupWindowView.findViewById(R.id.tvCancel);
        readAllButton.setOnClickListener(v -> onReadAllClicked(popupWindow, v));
        cancelButton.setOnClickListener(v -> onCancelClicked(popupWindow, v));
    }

    private BridgeWebView webView;

    /**
     * 新闻列表页面地址
     */
    private Uri newsUri;

    /**
     * 判断页面是否属于新闻列表页面所在站点
     *
     * @param pageUrl 页面地址
     * @return 是否属于同一站点
     */
    private boolean isNewsPage(String pageUrl) {
        // Returns false until onUrlReceived has set newsUri, so no token is sent for pages loaded
        // before then or when the news URL has no host.
        if (pageUrl == null || newsUri == null || newsUri.getHost() == null) {
            return false;
        }
        Uri pageUri = Uri.parse(pageUrl);
        // The host compare ignores case, but the port must match exactly: getPort gives -1 when no
        // port is written, so a URL with an explicit 443 does not match the same URL without it.
        return newsUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && newsUri.getScheme() != null
                && newsUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && newsUri.getPort() == pageUri.getPort();
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, true, false);
        //设置标题
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setRightIcon(R.drawable.icon_menu_right);
        myToolBar.setMiddleText(getString(R.string.settings_news));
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
                Log.d(TAG, "显示菜单");
                showMenuPopup();
            }
        });
    }

    @Override
    public void onRequestDone(int errorCode, boolean isNetError) {
        errorPost(errorCode, isNetError);
    }

    @Override
    public void onUrlReceived(String url) {
        Log.d(TAG, "加载新闻列表页面");
        // Stored before loading so that onPageFinished for this load can compare against it.
        newsUri = url != null ? Uri.parse(url) : null;
        // The user id is joined with '&', which forms a proper query parameter only when the
        // received URL already carries a query part.
        webView.loadUrl(url + "&user_id=" + MainApplication.getInstance().getUser().getId());
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_news;
    }

    public void onNewsLoadFailed(int errorCode, boolean isNetError) {
    }

    public void reloadWebView() {
        // A reload runs onPageStarted and onPageFinished again, so the dialog shows again and the
        // token is sent again.
        webView.reload();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(NewsActivity.this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        presenter = new NewsPresenter(this);
        webView = (BridgeWebView) findViewById(R.id.wvNews);
        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                //发送token
                if (isNewsPage(s)) {
                    // The token comes from the shared request header map; the page's reply is only
                    // logged.
                    NewsActivity.this.webView.callHandler("tokenfun", ConstParameter.getHeader().get("token"), new CallBackFunction() {
                        @Override
                        public void onCallBack(String s) {
                            //客户端收到
                            LogUtils.d(s);
                        }
                    });
                }
                //页面加载完成，关闭加载中控件
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                //页面开始加载，显示加载中控件
                loadingDialog.show();
            }
        });
        //导航跳转
        webView.registerHandler("newslinkclick", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction bridgeCallback) {
                Log.d(TAG, "调用" + data);
                try {
                    // Malformed data or a field of the wrong type throws into the catch below,
                    // which prints it and opens nothing.
                    JsonObject jsonObject = JsonUtils.toJsonObject(data);
                    // Without resource_url nothing happens; with it, NewsDetailActivity gets the
                    // URL, plus an int "type" extra only when newitem.type is present.
                    if (jsonObject.has("resource_url")) {
                        String resourceUrl = jsonObject.get("resource_url").getAsString();
                        Intent intent = new Intent();
                        intent.setClass(NewsActivity.this, NewsDetailActivity.class);
                        intent.putExtra("url", resourceUrl);
                        if (jsonObject.has("newitem")) {
                            JsonObject newItem = jsonObject.get("newitem").getAsJsonObject();
                            if (newItem.has("type")) {
                                intent.putExtra("type", newItem.get("type").getAsInt());
                            }
                        }
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Requested last, after the client and handler are registered, because the URL it yields
        // is loaded straight into this web view.
        presenter.requestNewsUrl(MainApplication.getInstance().getUser().getId(), "0006");

    }

}
