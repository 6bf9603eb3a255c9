/*
 * Shows one news, activity or notification page in a JsBridge web view and lets the page start a
 * WeChat share of itself. onCreate reads url and type from the intent and sets the client: a
 * loading dialog covers each page load, and the login token goes to the page only when the
 * finished page has the same scheme, host and port as url. It then registers the "shareweb"
 * handler and loads url with the user id added. That handler stores the item title in shareDesc
 * and opens the bottom popup. Each popup button calls sendWebpage with a scene, and sendWebpage
 * builds the message from url, type and shareDesc.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.google.gson.JsonObject;
import com.calvetor.api.ConstParameter;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import utils.AvatarFileUtils;
import y4.JsonUtils;
import y4.PopupHelper;

public class NewsDetailActivity extends MyAppCompatActivity {
    private BridgeWebView webView;
    LoadingDialog loadingDialog;
    /**
     * Page address from the intent; while null nothing is loaded and sendWebpage sends nothing.
     */
    String url = null;

    private IWXAPI wxApi;
    /**
     * Item kind from the intent, 0 when absent; 1, 2 and 3 pick both the toolbar title and the
     * share title.
     */
    int type;
    /**
     * Set by the "shareweb" handler just before the popup opens, then used as the share
     * description.
     */
    String shareDesc = null;

    /**
     * android 自定义 popupWindow 底部弹出
     */
    private void showSharePopup(String imgUrl) {
        // The popup is rebuilt on every share request, so each one gets the imgUrl of the request
        // that opened it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_share, null);
        // Full screen width, and only as tall as the layout needs.
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);

        PopupHelper.prepare(this);
        // The shade goes on here and off in onPopupDismissed, the dismiss listener, so share,
        // cancel or any other dismissal clears it.
        setShade(true);
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // vShade serves only as the anchor that gives the window token; BOTTOM with offsets 0,0
        // puts the panel on the bottom edge.
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(this::onPopupDismissed);
        ImageView wechatCircle = contentView.findViewById(R.id.ivWechatCircle);
        ImageView wechat = contentView.findViewById(R.id.ivWechat);
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        // Each button gets this popup's imgUrl and instance, so it can send and then close the
        // popup.
        wechatCircle.setOnClickListener(v -> shareToTimeline(imgUrl, popWindow, v));
        wechat.setOnClickListener(v -> shareToFriend(imgUrl, popWindow, v));
        tvCancel.setOnClickListener(v -> dismissPopup(popWindow, v));
    }

    private void onPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private void shareToTimeline(String imgUrl, PopupWindow popupWindow, View v) {
        // The timeline scene posts to the user's moments; the friend button uses the session
        // scene, which sends to a chat.
        sendWebpage(SendMessageToWX.Req.WXSceneTimeline, imgUrl);
        popupWindow.dismiss();
    }

    private void shareToFriend(String imgUrl, PopupWindow popupWindow, View v) {
        sendWebpage(SendMessageToWX.Req.WXSceneSession, imgUrl);
        popupWindow.dismiss();
    }

    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * Builds a webpage message and sends it through wxApi, which comes from onCreate. When a
     * thumbnail URL is given, sending waits for Glide to load it.
     */
    private void sendWebpage(final int scene, String imgUrl) {
        // With no url, nothing is sent, but the caller still closes the popup.
        if (url != null) {

            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url + "&isshare=1";
            final WXMediaMessage message = new WXMediaMessage(webpageObject);
            // Same codes as the toolbar. Any other type leaves the title unset.
            switch (type) {
                case 1:
                    message.title = getString(R.string.settings_news_ciaowarm_activity);
                    break;
                case 2:
                    message.title = getString(R.string.settings_news_ciaowarm_news);
                    break;
                case 3:
                    message.title = getString(R.string.settings_news_ciaowarm_notification);
                    break;
                default:
            }
            message.description = shareDesc;
            // With an image the request is sent from onResourceReady, after the bitmap arrives,
            // or from onLoadFailed without a thumbnail. The message is filled in inside the
            // callback.
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(this).asBitmap().load(imgUrl).into
                        (new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The loaded bitmap is sent as PNG bytes for the preview image.
                                message.thumbData = AvatarFileUtils.bitmapToBytes(resource, Bitmap.CompressFormat.PNG, false);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = message;
                                req.scene = scene;
                                // The request names the current user's WeChat open id.
                                req.userOpenId = mainApplication.getUser().getWx_open_id();
                                wxApi.sendReq(req);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = message;
                                req.scene = scene;
                                req.userOpenId = mainApplication.getUser().getWx_open_id();
                                wxApi.sendReq(req);
                            }
                        });
            } else {
                // Without an image the request goes out at once, with no thumbData.
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = message;
                req.scene = scene;
                req.userOpenId = mainApplication.getUser().getWx_open_id();
                wxApi.sendReq(req);
            }
        }
    }

    private String buildTransaction(final String type) {
        // Tags each request with the current milliseconds, so "webpage" at 12345 ms gives
        // "webpage12345". A null type gives only the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean isSameOrigin(String pageUrl) {
        // If either address is missing the pages never count as the same.
        if (url == null || pageUrl == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown by onPageStarted and dismissed by onPageFinished, on every page load.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            Log.d(TAG, "新闻详情url" + url);
            // Read before initToolbar uses it for the title.
            type = getIntent().getIntExtra("type", 0);
        }

        // The registered app-wide API when there is one (the literal id is only a placeholder).
        wxApi = mainApplication.getWxApi() != null ? mainApplication.getWxApi() : WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        webView = findViewById(R.id.wvNews);
        // The bridge runs through page JavaScript, and the page may use DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);


        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // The super calls come first, so the bridge client's own page handling still runs.
                super.onPageFinished(webView, s);
                //通知HTML5当前已登陆
                if (isSameOrigin(s)) {
                    // Passes the token request header to the page's "tokenfun" handler; the page's
                    // reply is only logged.
                    NewsDetailActivity.this.webView.callHandler("tokenfun", ConstParameter.getHeader().get("token"), new CallBackFunction() {
                        @Override
                        public void onCallBack(String result) {
                            LogUtils.d(result);
                        }
                    });
                }
                // Dismissed whether or not the token was sent.
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                loadingDialog.show();
            }
        });

        // Expects data such as {"newitem":{"title":…,"thumbnail":…}}. Without "newitem" or "title"
        // nothing happens. The thumbnail is optional, and without it the share has no image.
        // callBack is never answered.
        webView.registerHandler("shareweb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                Log.d(TAG, "调用" + data);
                JsonObject jsonObject = JsonUtils.toJsonObject(data);
                if (jsonObject.has("newitem")) {
                    JsonObject newsObject = jsonObject.get("newitem").getAsJsonObject();
                    if (newsObject.has("title")) {
                        shareDesc = newsObject.get("title").getAsString();
                        String imgUrl = null;
                        if (newsObject.has("thumbnail")) {
                            imgUrl = newsObject.get("thumbnail").getAsString();
                        }
                        showSharePopup(imgUrl);
                    }
                }
            }
        });
        if (url != null) {
            // The user id is added as a further query parameter, so "…?id=7" for user 42 loads
            // "…?id=7&user_id=42".
            String loadUrl = url + "&user_id=" + MainApplication.getInstance().getUser().getId();
            Log.d(TAG, "加载新闻" + loadUrl);
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public void initToolbar() {
        // Only the left icon and the middle title show; the back icon closes the screen.
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        switch (type) {
            case 1:
                myToolBar.setMiddleText(getString(R.string.settings_news_activity));
                break;
            case 2:
                myToolBar.setMiddleText(getString(R.string.settings_news_news));
                break;
            case 3:
                myToolBar.setMiddleText(getString(R.string.settings_news_notification));
                break;
            default:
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
}
