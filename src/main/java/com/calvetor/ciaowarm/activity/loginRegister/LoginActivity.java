/*
 * Drives the login screen for phone-and-SMS-code login and for WeChat login. Each network step
 * goes to LoginPresenter, and results come back through the public callback methods near the end.
 * Text watchers and the approval checkbox keep the code and login buttons enabled only for a valid
 * phone length and a 6-character code, and a 60-second ValueAnimator locks the code button after a
 * send. WeChat login runs as a chain: a SendAuth request carrying a random state, a LiveEventBus
 * result checked against that state, then token, user info, server login and an optional avatar
 * upload. When a captcha is required, a WebView slider page reports back through a JavaScript
 * bridge. Successful paths end in navigateAfterLogin or in the phone-entry screen, whose result
 * returns in onActivityResult.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.settings.PhoneNumEditActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;

import t4.JsBridgeHandler;

import v4.WechatAuthResult;

import w4.LoginPresenter;

import y4.JsonUtils;
import y4.PopupHelper;
import util.PolicyNavigator;

public class LoginActivity extends MyAppCompatActivity {
    private EditText phoneNumInput;
    private EditText authCodeInput;
    private Button getAuthCodeButton;  // 获取验证码
    private Button loginButton;     // 登录按钮
    /**
     * Package-private so EnableWechatButtonTask can reach it; its clickable flag is switched off
     * while a WeChat request is running and restored on timeout, failure, cancellation or
     * navigation.
     */
    ImageView wechatImage;
    private TextView policyText;
    private CheckBox approveCheckBox;
    private WebView graphAuthWebView;
    private Spinner zoneCodeSpinner;

    private LoginPresenter loginPresenter;

    /**
     * Set only by the phone watcher: true when the length is valid and no countdown is running.
     */
    private boolean phoneValid;         // 手机号输入合法
    /**
     * True from the animator's start to its end; while set, the phone watcher cannot re-enable the
     * code button.
     */
    private boolean countingDown;       // 正在倒计时
    /**
     * Counts 60 down to 0; each update relabels the code button.
     */
    private ValueAnimator countdownAnimator;

    /**
     * Id returned by the phone-entry screen; -1 means none was returned.
     */
    private int phoneId = -1;           // 手机号id
    /**
     * WeChat avatar URL, held until onLoginResult decides whether to upload it.
     */
    private String portraitUrl;             // 头像URL地址

    /**
     * Shown when a phone login is submitted; dismissed in onSendCodeError and onDestroy.
     */
    LoadingDialog loadingDialog;

    /**
     * Epoch millis of the last code request; starting at 0 lets the first click through the
     * 3-second throttle.
     */
    private long lastSendTime = 0;

    // 手机号有效长度
    private ArrayList<Integer> validPhoneLengths = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 11 is the only accepted length, so a 10- or 12-digit entry keeps both buttons disabled.
        validPhoneLengths.add(11);

        // The presenter gets this activity so it can call the callback methods below.
        loginPresenter = new LoginPresenter(this);

        phoneNumInput = (EditText) findViewById(R.id.etPhoneNum);
        authCodeInput = (EditText) findViewById(R.id.etAuthCode);
        getAuthCodeButton = (Button) findViewById(R.id.btnGetAuthCode);
        loginButton = (Button) findViewById(R.id.btnLogin);
        wechatImage = (ImageView) findViewById(R.id.imgWechat);
        policyText = findViewById(R.id.tvPolicy);
        approveCheckBox = findViewById(R.id.cbApprove);
        graphAuthWebView = findViewById(R.id.wvGraphAuthCode);
        zoneCodeSpinner = findViewById(R.id.spZoneCode);

        // The policy line is built as a clickable service link, the joining text, then a clickable
        // privacy link.
        SpannableString servicePolicyText = new SpannableString(getString(R.string.settings_service_policy));
        SpannableString privacyPolicyText = new SpannableString(getString(R.string.settings_privacy_policy));
        servicePolicyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                PolicyNavigator.openServicePolicy(LoginActivity.this);
            }
        }, 0, servicePolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                PolicyNavigator.openPrivacyPolicy(LoginActivity.this);
            }
        }, 0, privacyPolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.append(servicePolicyText);
        policyText.append(getString(R.string.login_register_policy_4));
        policyText.append(privacyPolicyText);
        // ClickableSpans only react to taps when the TextView uses LinkMovementMethod.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Both buttons start disabled until the watchers see valid input.
        getAuthCodeButton.setEnabled(false);
        loginButton.setEnabled(false);
        // Linear from 60 to 0 over 60000 ms, so each whole number shows for about a second; for
        // example, 15 s after the start the label reads 45.
        countdownAnimator = ValueAnimator.ofInt(60, 0);
        countdownAnimator.setDuration(60 * 1000);
        countdownAnimator.setInterpolator(new LinearInterpolator());

        countdownAnimator.addUpdateListener(animation -> updateCountdown(animation));
        // Start locks the code button and sets countingDown; end restores the label, re-enables
        // the button when the phone length is valid and clears the flag.
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getAuthCodeButton.setEnabled(false);
                countingDown = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getAuthCodeButton.setText(R.string.login_register_get_auth_code);
                getAuthCodeButton.setEnabled(validPhoneLengths.contains(phoneNumInput.getText().toString().length()));
                countingDown = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Cleared before the watchers are registered, so the first phone edit can enable the code
        // button.
        countingDown = false;

        // 文本框事件
        phoneNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s; both hold the same text.
                int phoneLength = phoneNumInput.getText().toString().length();      // 电话号码长度
                // A running countdown wins: a valid number typed during it leaves the button
                // disabled, and onAnimationEnd re-enables it later.
                if (validPhoneLengths.contains(phoneLength) && !countingDown) {     // 电话正确且没有倒计时
                    getAuthCodeButton.setEnabled(true);
                    phoneValid = true;
                } else {
                    getAuthCodeButton.setEnabled(false);
                    phoneValid = false;
                }

                // 条件都满足时才能登录，否则禁止登录按钮
                if(authCodeInput.getText().toString().length() == 6 && validPhoneLengths.contains(phoneLength)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        // The same login rule is re-checked on code edits, so either field can be the one that
        // completes the condition.
        authCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int phoneLength = phoneNumInput.getText().toString().length();      // 电话号码长度
                if(authCodeInput.getText().toString().length() == 6 && validPhoneLengths.contains(phoneLength)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        // 按钮事件
        approveCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> onApproveChanged(buttonView, isChecked)));
        // Clicks go through the 3-second throttle in onGetAuthCodeClick.
        getAuthCodeButton.setOnClickListener(view -> onGetAuthCodeClick(view));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without approval a toast is shown and the button stays enabled.
                if(approveCheckBox.isChecked()) {
                    // Disabled before sending so a second tap cannot submit the same login while
                    // the request runs.
                    loginButton.setEnabled(false);
                    // The two nulls mean no captcha ticket or randstr; showGraphAuthInLayout
                    // repeats the login with them when a slider is required.
                    loginPresenter.login(phoneNumInput.getText().toString(), authCodeInput.getText().toString(), null, null);
                    loadingDialog.show();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_register_read_notice), Toast.LENGTH_SHORT).show();
                }
            }
        });
        wechatImage.setOnClickListener(view -> onWechatLoginClick(view));

        // 下拉框
        zoneCodeSpinner.setVisibility(View.GONE);

        // Created after the listeners are attached; that is safe because no click can be handled
        // before onCreate returns.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.login_logging_in));

        // WeChat auth results arrive under the "wechatLogin" key; observing with this activity as
        // owner ties delivery to its lifecycle.
        LiveEventBus.get("wechatLogin", WechatAuthResult.class)
                .observe(this, result -> onWechatAuthResult(result));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the phone-entry screen, started from onAccountVerified,
        // onWechatAvatarSet and onLoginResult.
        if(requestCode == 0) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    phoneId = data.getIntExtra("phoneId", -1);
                    if(phoneId != -1) {
                        // The returned id is stored on the user and in the "user" preferences
                        // under "id", then used for loginById.
                        mainApplication.getUser().setId(phoneId); // 记录id用于下次登录
                        SharedPreferences sharedPreferences = mainApplication.getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("id", mainApplication.getUser().getId());
                        editor.apply();
                        loginPresenter.loginById(mainApplication.getUser().getId());
                    } else {
                        // No id came back, so the current user carries on to the next screen.
                        navigateAfterLogin();
                    }
                } else {
                    // No data came back, so the WeChat icon is restored for another attempt.
                    wechatImage.setClickable(true);
                }
            } else {
                wechatImage.setClickable(true); // 被取消，使微信图标可再次点击
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog together with the screen.
        loadingDialog.dismiss();
    }

    /*
    前往首页
     */
    private void navigateAfterLogin() {
        // Both a null and an empty home list send the user to the QR scan screen to bind;
        // otherwise the main control screen opens.
        if(mainApplication.getUser().getHomeList() == null || mainApplication.getUser().getHomeList().size() == 0) {
            // 前往扫码绑定界面进行绑定
            Intent intent = new Intent();
            intent.setClass(this, ScanQRCodeActivity.class);
            startActivity(intent);
        } else {
            // 前往首页
            Intent intent = new Intent();
            intent.setClass(this, MainControlActivity.class);
            startActivity(intent);
        }

        // The icon is restored and the login screen finished, so Back does not return here.
        wechatImage.setClickable(true);
        finish();
    }

    /* 微信相关 */
    private void onWechatLoginClick(View view) {
        // Without the WeChat app installed, only a toast is shown.
        if(!mainApplication.wxApi.isWXAppInstalled()) {
            Toast.makeText(LoginActivity.this, R.string.login_register_install_wechat_notice, Toast.LENGTH_SHORT).show();
        } else if(approveCheckBox.isChecked()) {
            Log.d(TAG, "微信按钮屏蔽");
            // Disabled to stop repeat requests; EnableWechatButtonTask re-enables it after 3000 ms
            // whatever the outcome.
            wechatImage.setClickable(false);
            // new Handler() uses the looper of the calling thread, here the UI thread of the
            // click.
            new Handler().postDelayed(new EnableWechatButtonTask(this), 3000);   // 延迟3秒后可再次点击微信

            // 先获取授权码，再获取access token
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A new random state for each request, in the range 0 to 2147483646 after the prefix,
            // e.g. "calvetor123456". onWechatAuthResult only continues when the returned state
            // matches.
            mainApplication.wxState = "calvetor" + new SecureRandom().nextInt(Integer.MAX_VALUE);
            req.state = mainApplication.wxState;
            // The result returns through LiveEventBus to onWechatAuthResult.
            mainApplication.wxApi.sendReq(req);
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.login_register_read_notice), Toast.LENGTH_SHORT).show();
        }
    }

    // 收到微信回调状态
    private void onWechatAuthResult(WechatAuthResult result) {
        String code = result.getCode();
        String state = result.getState();
        Log.d(TAG, "微信code:" + code);
        // A state that differs from the stored wxState ends the chain and only restores the icon.
        if(state.equals(mainApplication.wxState)) {
            // The code is exchanged through the presenter, whose later callbacks continue the
            // chain.
            loginPresenter.getWechatAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        } else {
            wechatImage.setClickable(true);
        }
    }

    // 获取验证码按钮点击事件
    private void onGetAuthCodeClick(View view) {
        // Throttle: with the last send at t=10000 ms, a click at 12500 is ignored (2500 is not
        // above 3000), while one at 13001 sends.
        if(System.currentTimeMillis() - lastSendTime > 3000) {
            lastSendTime = System.currentTimeMillis();
            // The area code is fixed at "0086", and the two nulls mean no captcha ticket.
            loginPresenter.sendAuthCode(phoneNumInput.getText().toString(), "0086", null, null);
            authCodeInput.requestFocus();
        }
    }

    // 展示手机端滑块验证websettings
    private void showGraphAuthWebView(String url) {
        // Opened by onCaptchaError when a slider captcha must be solved before a code can be sent.
        PopupHelper.prepare(this);
        graphAuthWebView.setVisibility(View.VISIBLE);
        // A transparent background lets the page overlay the layout.
        graphAuthWebView.setBackgroundColor(0); // 设置背景
        graphAuthWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

        WebSettings webSettings = graphAuthWebView.getSettings();
        webSettings.setUseWideViewPort(true);   // 适应屏幕
        webSettings.setLoadWithOverviewMode(true);  // 扩大比例的缩放
        // LOAD_NO_CACHE fetches the captcha page fresh on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Links the page opens stay inside this WebView instead of leaving the app.
        graphAuthWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //当有新连接跳转时，使用当前WebView打开URL
                view.loadUrl(url);
                return true;
            }
        });
        //设置支持js的操作
        webSettings.setJavaScriptEnabled(true);
        // The page calls jsBridge.getData with JSON. ret 0 with a nonzero errorCode shows an
        // error; ret 0 with ticket and randstr resends the code with them; ret 2 closes the page;
        // a parse failure also hides the page.
        graphAuthWebView.addJavascriptInterface(new JsBridgeHandler() {
            @JavascriptInterface
            @Override
            public void getData(String result) {
                Log.d("JsBridge", result);
                JsonObject jsonObject = null;
                try {
                    jsonObject = JsonUtils.toJsonObject(result);
                    if (jsonObject.get("ret").getAsInt() == 0) {    // 发送请求成功
                        if (jsonObject.has("errorCode") && jsonObject.get("errorCode").getAsInt() != 0) {  // 验证失败
                            errorDialogPost(getString(R.string.login_register_auth_graph_service_disable));
                            hideGraphAuthOnUi();    // 隐藏弹框
                        } else if (jsonObject.has("ticket") && jsonObject.has("randstr")) {   // 验证成功
                            // Retries the code request with the captcha ticket and randstr from
                            // the slider.
                            loginPresenter.sendAuthCode(phoneNumInput.getText().toString(), "0086", jsonObject.get("ticket").getAsString(), jsonObject.get("randstr").getAsString());
                            hideGraphAuthOnUi();    // 隐藏弹框
                        }
                    } else if (jsonObject.get("ret").getAsInt() == 2) { // 关闭验证码
                        hideGraphAuthOnUi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideGraphAuthOnUi();
                }
            }
        }, "jsBridge");
        graphAuthWebView.loadUrl(url);
    }

    // 展示手机端滑块验证webSettings (弹框)
    private void showGraphAuthInLayout(String url) {
        PopupHelper.prepare(this);
        WebView graphAuthWebView = findViewById(R.id.wvGraphAuthCode);
        graphAuthWebView.setVisibility(View.VISIBLE);
        graphAuthWebView.setBackgroundColor(0); // 设置背景
        graphAuthWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

        WebSettings webSettings = graphAuthWebView.getSettings();
        webSettings.setUseWideViewPort(true);   // 适应屏幕
        webSettings.setLoadWithOverviewMode(true);  // 扩大比例的缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        graphAuthWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //当有新连接跳转时，使用当前WebView打开URL
                view.loadUrl(url);
                return true;
            }
        });
        //设置支持js的操作
        webSettings.setJavaScriptEnabled(true);
        graphAuthWebView.addJavascriptInterface(new JsBridgeHandler() {
            @JavascriptInterface
            @Override
            public void getData(String result) {
                Log.d("JsBridge", result);
                JsonObject jsonObject = null;
                try {
                    jsonObject = JsonUtils.toJsonObject(result);
                    if (jsonObject.get("ret").getAsInt() == 0) {    // 发送请求成功
                        if (jsonObject.has("errorCode") && jsonObject.get("errorCode").getAsInt() != 0) {  // 验证失败
                            errorDialogPost(getString(R.string.login_register_auth_graph_service_disable));
                            hideGraphAuthOnUi();    // 隐藏弹框
                        } else {    // 验证成功
                            // If ticket or randstr is missing, get returns null, the exception is
                            // caught below, and the page is only hidden.
                            loginPresenter.login(phoneNumInput.getText().toString(), authCodeInput.getText().toString(), jsonObject.get("ticket").getAsString(), jsonObject.get("randstr").getAsString());
                            hideGraphAuthOnUi();    // 隐藏弹框
                        }
                    } else if (jsonObject.get("ret").getAsInt() == 2) { // 关闭验证码
                        hideGraphAuthOnUi();    // 隐藏弹框
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideGraphAuthOnUi();    // 隐藏弹框
                }
            }
        }, "jsBridge");
        graphAuthWebView.loadUrl(url);
    }

    // 隐藏手机端滑块验证websettings
    private void hideGraphAuthWebView() {
        graphAuthWebView.setVisibility(View.GONE);
    }

    private void hideGraphAuthOnUi() {
        // JavascriptInterface methods run on a WebView background thread, so view changes are
        // posted to the UI thread.
        runOnUiThread(() -> hideGraphAuthWebView());
    }

    // 倒计时更新
    private void updateCountdown(ValueAnimator animator) {
        // The animator's current value, for example 42, fills the format argument of the resend
        // string.
        getAuthCodeButton.setText(getString(R.string.login_register_resend, animator.getAnimatedValue()));
    }

    // 同意协议选择变化
    private void onApproveChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies the same login rule as the text watchers; approval itself is checked only on
        // click.
        int phoneLength = phoneNumInput.getText().toString().length();
        if(authCodeInput.getText().toString().length() == 6 && validPhoneLengths.contains(phoneLength)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void initToolbar() {
        myToolBar.setVisibility(View.GONE);
    }

    @Override
    public int mainLayoutId() {
        // Layout id handed to the MyAppCompatActivity base class.
        return R.layout.activity_login;
    }

    // -----------------------  callback -----------------------------------------------------------

    // 发送验证码成功回调
    public void onAuthCodeSent() {
        if(countdownAnimator != null) {
            // Starting the animator triggers onAnimationStart, which disables the button and sets
            // countingDown.
            countdownAnimator.start();
        }
        Toast.makeText(this, R.string.login_register_sent_auth_code, Toast.LENGTH_SHORT).show();
    }

    public void loginWithPhone(String phone, String code) {
        // Phone login continues through the presenter's user-info request.
        loginPresenter.requestUserInfo(phone, code);
    }

    // 接口调用失败回调
    public void onRequestError(int code, boolean needDialog) {
        errorPost(code, needDialog);
    }

    // 获取验证码失败回调
    public void onAuthCodeError(int code, boolean needDialog) {
        errorPost(code, needDialog);
    }

    // 获取验证码失败回调
    public void onCaptchaError(int code, String url, boolean needDialog) {
        // Only these codes are handled specially; for the captcha case, nothing is shown unless
        // the URL contains "http".
        if(code == 500069) {
            if(url != null && url.contains("http")) {
                showGraphAuthWebView(url);
            }
        } else if(code == 500067 || code == 500068) {
            errorDialogPost(code, needDialog);
        } else {
            errorPost(code, needDialog);
        }
    }

    // 登录失败回调
    public void onLoginFailed(int code, boolean needDialog) {
        // A failed login restores the WeChat icon before reporting the error.
        wechatImage.setClickable(true); // 置为可点击
        errorPost(code, needDialog);
    }

    // 登录成功回调
    public void onLoginSuccess() {
        navigateAfterLogin();
    }

    // 发送微信信息回调
    public void onWechatUserInfo(String openId, String token, int gender, String nickname, String portraitUrl) {
        // Kept so onLoginResult can upload the avatar once the server login completes.
        this.portraitUrl = portraitUrl;
        loginPresenter.wechatLogin(openId, token, gender, nickname);
    }

    public void onAccountVerified(int id, boolean exist) {
        // A null or empty phone opens phone entry with isLogin set and request code 0; the result
        // comes back in onActivityResult.
        if(mainApplication.getUser().getPhone() == null || mainApplication.getUser().getPhone().equals("")) {  // 无手机号，跳转填写手机号界面
            Intent intent = new Intent();
            intent.putExtra("isLogin", true);
            intent.setClass(this, PhoneNumEditActivity.class);
            startActivityForResult(intent, 0);
        } else {
            navigateAfterLogin();
        }
    }

    // 微信头像设置成功回调
    public void onWechatAvatarSet() {
        Log.d(TAG, "设置微信头像成功");
        if(mainApplication.getUser().getPhone() == null || mainApplication.getUser().getPhone().equals("")) { // 无手机号，跳转填写手机号界面
            Intent intent = new Intent();
            intent.putExtra("isLogin", true);     // 填写手机号后登录不需要获取验证码
            intent.setClass(this, PhoneNumEditActivity.class);
            startActivityForResult(intent, 0);
        } else {
            navigateAfterLogin();
        }
    }

    // 登录结果关联回调
    public void onLoginResult(int result) {
        // 存储最近一次登录区号
        SharedPreferences sharedPreferences = mainApplication.getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Area code "0086" is saved before branching, whatever the result.
        editor.putString("areaCode", "0086");
        editor.apply();
        // 1 navigates directly. 0 uploads the WeChat avatar if the user has none and a URL is
        // held, otherwise checks for a phone number. Any other value only saves the area code.
        if(result == 1) {
            navigateAfterLogin();
        } else if(result == 0) {
            if(mainApplication.getUser().getPortrait() == null && portraitUrl != null && !portraitUrl.equals("")) {
                // Continues in onWechatAvatarSet once the upload succeeds.
                loginPresenter.uploadPortrait(mainApplication.getUser().getId(), portraitUrl);
            } else {
                if(mainApplication.getUser().getPhone() == null || mainApplication.getUser().getPhone().equals("")) {  // 无手机号，跳转填写手机号界面
                    Intent intent = new Intent();
                    intent.putExtra("isLogin", true);
                    intent.setClass(this, PhoneNumEditActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    navigateAfterLogin();
                }
            }
        }
    }

    public void onSendCodeError(int code, String secretKey, boolean pop) {
        // Any send or login error dismisses the loading dialog and restores the icon; a captcha
        // URL containing "http" opens the slider, whose success repeats the login.
        loadingDialog.dismiss();
        wechatImage.setClickable(true); // 置为可点击
        if(code == 500069) {
            if(secretKey != null && secretKey.contains("http")) {
                showGraphAuthInLayout(secretKey);
            }
        }
        else if(code == 500068){
            errorDialogPost(code, pop);
        } else {
            errorPost(code, pop);
        }
    }
}
