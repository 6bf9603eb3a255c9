/*
 * Confirms the signed-in user's phone number with a six-character SMS code. The get-code button
 * asks AuthCodePresenter to send a code, and results come back through the public methods at the
 * bottom, which are not called within this class. Result code 500069 with a web address opens a
 * captcha page in a WebView, whose JavaScript bridge hands back a ticket and randstr for a second
 * send. Confirm stays disabled until the input holds six characters, then sends the user id, phone
 * and typed code for checking.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

import t4.JsBridgeHandler;

import w4.AuthCodePresenter;

import y4.JsonUtils;
import y4.PopupHelper;

public class CheckAuthCodeActivity extends MyAppCompatActivity {
    private TextView currentPhoneText;
    private Button confirmButton, getAuthCodeButton;
    private EditText authCodeInput;
    private WebView graphAuthCodeWebView;
    /**
     * Time in milliseconds of the last accepted get-code click; the start value 0 lets the first
     * click through.
     */
    private long lastGetCodeTime = 0;
    /**
     * Counts 60 down to 0 over one minute and keeps the get-code button disabled while it runs.
     */
    private ValueAnimator countdownAnimator;
    private AuthCodePresenter presenter;

    /**
     * JavaScript interface callbacks run off the UI thread, so hiding the WebView is posted to the
     * UI thread.
     */
    private void runHideGraphCaptchaOnUiThread() {
        runOnUiThread(this::hideGraphCaptcha);
    }

    /**
     * Shows the captcha page over the screen with a transparent background and caching off, so
     * each load fetches the page again.
     */
    private void showGraphCaptcha(String url) {
        PopupHelper.prepare(this);
        graphAuthCodeWebView.setVisibility(View.VISIBLE);
        graphAuthCodeWebView.setBackgroundColor(Color.TRANSPARENT);
        graphAuthCodeWebView.getBackground().setAlpha(0);
        //设置网页显示的样式,变成适合手机播放
        WebSettings settings = graphAuthCodeWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Each followed link is loaded into this same view and true is returned, which keeps
        // navigation inside the captcha view instead of handing it to a browser.
        graphAuthCodeWebView.setWebViewClient(new WebViewClient() { //重写shouldOverrideUrlLoading ，达到网页内部跳转，还是以前旧的页面框架
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        settings.setJavaScriptEnabled(true);
        // The page calls jsBridge.getData with a JSON string. ret 0 with a nonzero errorCode
        // reports the captcha service as unavailable, ret 0 with ticket and randstr resends the
        // SMS request with them, and ret 2 just closes the view.
        graphAuthCodeWebView.addJavascriptInterface(new JsBridgeHandler() {
            @Override
            @JavascriptInterface
            public void getData(String result) {
                Log.d("JsBridge", result);
                try {
                    JsonObject resultJson = JsonUtils.toJsonObject(result);
                    if (resultJson.get("ret").getAsInt() == 0) {
                        if (resultJson.has("errorCode") && (resultJson.get("errorCode").getAsInt() != 0)) {
                            errorDialogPost(getString(R.string.login_register_auth_graph_service_disable));
                            runHideGraphCaptchaOnUiThread();

                        } else {
                            // If ticket or randstr is missing, the view stays open.
                            if (resultJson.has("ticket") && resultJson.has("randstr")) {
                                String ticket = resultJson.get("ticket").getAsString();
                                String randstr = resultJson.get("randstr").getAsString();
                                presenter.sendAuthCode(MainApplication.getInstance().getUser().getPhone(),
                                        ticket, randstr);
                                runHideGraphCaptchaOnUiThread();

                            }
                        }

                    } else if (resultJson.get("ret").getAsInt() == 2) {
                        //关闭验证码
                        //验证码框自动关闭
                        runHideGraphCaptchaOnUiThread();

                    }

                } catch (Exception e) {
                    // Unparsable JSON or a missing ret field lands here, and the view is closed.
                    e.printStackTrace();
                    //系统错误，关闭验证码框
                    runHideGraphCaptchaOnUiThread();

                }

            }

        }, "jsBridge");
        graphAuthCodeWebView.loadUrl(url);
    }

    private void hideGraphCaptcha() {
        graphAuthCodeWebView.setVisibility(View.GONE);
    }

    /**
     * Puts the animator's current integer, from 60 down to 0, into the resend label.
     */
    private void updateResendCountdown(ValueAnimator valueAnimator) {
        int count = (int) valueAnimator.getAnimatedValue();
        getAuthCodeButton.setText(getString(R.string.login_register_resend, count));
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, false
                , false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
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
        return R.layout.activity_check_phone;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AuthCodePresenter(this);
        currentPhoneText = findViewById(R.id.tvCurrentPhone);
        confirmButton = findViewById(R.id.btnConfirm);
        getAuthCodeButton = findViewById(R.id.btnGetAuthCode);
        authCodeInput = findViewById(R.id.etAuthCode);
        graphAuthCodeWebView = findViewById(R.id.wvGraphAuthCode);
        currentPhoneText.setText(getString(R.string.settings_account_check_phone, MainApplication.getInstance().getUser().getPhone()));
        // Confirm starts disabled until exactly six characters are typed.
        confirmButton.setEnabled(false);
        getAuthCodeButton.setOnClickListener(v -> {
            // Clicks within 3000 ms of the last accepted click are ignored. For example, clicks at
            // 0 s and 2 s send once, and a third click at 3.5 s sends again.
            if (System.currentTimeMillis() - lastGetCodeTime > 3000) {
                lastGetCodeTime = System.currentTimeMillis();
                // The first send carries no ticket or randstr; those are added only after the
                // captcha page returns them.
                presenter.sendAuthCode(MainApplication.getInstance().getUser().getPhone(), null, null);
                authCodeInput.requestFocus();
            }
        });
        confirmButton.setOnClickListener(v -> {
            presenter.checkAuthCode(MainApplication.getInstance().getUser().getId(), MainApplication.getInstance().getUser().getPhone(), authCodeInput.getText().toString());
        });
        // Linear over 60000 ms, so the label steps down about once per second.
        countdownAnimator = ValueAnimator.ofInt(60, 0);
        countdownAnimator.setDuration(60 * 1000);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addUpdateListener(this::updateResendCountdown);
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                getAuthCodeButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the count reaches its end, the label resets and the button can be clicked
                // again.
                getAuthCodeButton.setText(R.string.login_register_get_auth_code);
                getAuthCodeButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        authCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly six characters enable confirm, while five or seven disable it; the
                // characters themselves are not checked.
                if (authCodeInput.getText().toString().length() == 6) {
                    confirmButton.setEnabled(true);

                } else {
                    confirmButton.setEnabled(false);

                }
            }
        });
    }

    public void onSendCodeError(int errorCode, boolean isCoverErrorCode) {
        errorPost(errorCode, isCoverErrorCode);
    }

    public void openLetterActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LetterActivity.class);
        startActivity(intent);
    }

    /**
     * 500069 opens the captcha only when the url is non-null and contains "http"; otherwise
     * nothing is shown. 500067 and 500068 go to an error dialog, and every other code goes to
     * errorPost.
     */
    public void onSendCodeResult(int errorCode, String url, boolean isCoverErrorCode) {
        switch (errorCode) {
            case 500069:
                if (url != null) {
                    if (url.contains("http")) {
                        showGraphCaptcha(url);
                    }
                }
                break;
            case 500067:
            case 500068:
                errorDialogPost(errorCode, isCoverErrorCode);
                break;
            default:
                errorPost(errorCode, isCoverErrorCode);
        }
    }

    /**
     * Starts the 60-second lock on the get-code button and tells the user the code was sent.
     */
    public void startCountdown() {
        countdownAnimator.start();
        Toast.makeText(this, R.string.login_register_sent_auth_code, Toast.LENGTH_SHORT).show();
    }
}
