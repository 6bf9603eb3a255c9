/*
 * Shows a monthly energy report page in a bridged WebView and lets the page start sharing its link
 * to WeChat. The month and an auth value come from the launching intent, and the auth value is
 * appended to the report URL before loading. The page's 'shareweb' bridge call opens a bottom
 * share popup, where the two share targets send the same webpage message with different scenes.
 * The WebView is paused, resumed and destroyed along with the activity.
 */
package com.calvetor.ciaowarm.activity.statistics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.calvetor.api.ConstParameter;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import utils.AvatarFileUtils;
import util.DateUtil;
import y4.PopupHelper;

public class EnergyReportActivity extends MyAppCompatActivity {
    private BridgeWebView webView;
    private int month;
    /**
     * Built from the API base URL by swapping every 'heatbox' for 'monitor' and adding the report
     * route. onCreate appends the auth value before loadUrl.
     */
    private String reportUrl = ConstParameter.BASE_URL.replace("heatbox", "monitor") + "#/consumptionreport?auth=";
    private String auth;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // month defaults to 0 when the extra is absent and is used only for the title and the
        // share texts.
        this.month = getIntent().getIntExtra("month", 0);
        this.auth = getIntent().getStringExtra("auth");
        this.reportUrl += auth;
        Log.d(TAG, "报告地址" + reportUrl);
        this.webView = (BridgeWebView) findViewById(R.id.wvReport);
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The report page is loaded with JavaScript and DOM storage turned on.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(this.reportUrl);
        // the report page asks for sharing through this handler
        webView.registerHandler("shareweb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showSharePopup();
            }
        });
    }

    @Override
    public int mainLayoutId() {
        return R.layout.energy_report_activity;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.statistics_report_title, DateUtil.getMonthText(this.month)));
        // Only the left icon acts; it closes the activity.
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onMiddleClick() {

            }
        });
    }

    /**
     * Shows a full-width popup at the bottom of the shade view while the shade is on. Dismissing
     * the popup by any route turns the shade off again through the dismiss listener.
     */
    private void showSharePopup() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.pop_share, null);
        final PopupWindow popWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true); // popWindow can intercept events
        PopupHelper.prepare(this);
        setShade(true);
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(() -> {
            System.out.println("popWindow消失");
            setShade(false);
        });
        ImageView ivWechatCircle = (ImageView) popView.findViewById(R.id.ivWechatCircle);
        ImageView ivWechat = (ImageView) popView.findViewById(R.id.ivWechat);
        TextView cancel = (TextView) popView.findViewById(R.id.tvCancel);
        ivWechatCircle.setOnClickListener((view) -> {
            shareToWechatCircle(popWindow, view);
        });
        ivWechat.setOnClickListener((view) -> {
            shareToWechat(popWindow, view);
        });
        cancel.setOnClickListener((view) -> {
            closePopup(popWindow, view);
        });
    }

    private void shareToWechatCircle(PopupWindow popWindow, View v) {
        // The timeline scene posts to the user's feed, and the session scene below sends to a
        // chat.
        shareReport(SendMessageToWX.Req.WXSceneTimeline);
        popWindow.dismiss();
    }

    private void shareToWechat(PopupWindow popupWindow, View v) {
        shareReport(SendMessageToWX.Req.WXSceneSession);
        popupWindow.dismiss();
    }

    private static void closePopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * Sends the report URL with isshare=1 added, titled and described with the month text and
     * carrying a PNG thumbnail decoded from a drawable. The caller's scene decides where it goes,
     * and the message is tied to the user's stored open id.
     */
    private void shareReport(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = this.reportUrl + "&isshare=1";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.statistics_share_title, DateUtil.getMonthText(this.month));
        msg.description = getString(R.string.statistics_share_msg, DateUtil.getMonthText(this.month));
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.energy_saving_good);
        msg.thumbData = AvatarFileUtils.bitmapToBytes(thumb, Bitmap.CompressFormat.PNG, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current epoch milliseconds, so each
        // request gets its own id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        req.userOpenId = mainApplication.getUser().getWx_open_id();
        this.wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView together with the activity.
        this.webView.destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused with the activity, and onResume below resumes it.
        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }
}
