/*
 * Adds a phone number to the account or changes it, in three fragment steps inside flStep.
 * onCreate sets isNewPhone when the user has no phone and reads isLogin. submitPhoneNum asks the
 * presenter to check the number, and onPhoneCheckResult decides whether to request a code.
 * requestVerifyCode stores phoneNum and asks for a code. onCodeSent moves step 2 forward, and
 * error 500069 opens a captcha page whose answer asks again with ticket and randstr.
 * submitVerifyCode then binds or changes the stored phoneNum, so a code must be requested first.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.model.User;

import t4.JsBridgeHandler;

import w4.PhoneNumPresenter;

import y4.JsonUtils;
import y4.PopupHelper;

public class PhoneNumEditActivity extends MyAppCompatActivity {
    private FragmentManager fragmentManager;
    private PhoneNumPresenter phonePresenter;
    private String phoneNum;
    /**
     * Account found by the last phone check, or null if the number is not registered;
     * returnPhoneId reads it.
     */
    public User user;
    /**
     * Set once in onCreate; the step fragments read it to choose between adding and changing.
     */
    public boolean isNewPhone;
    // Started from the login (LoginActivity, WelcomeActivity): the result must carry "phoneId".
    private boolean isLogin;
    LoadingDialog loadingDialog;

    private WebView captchaWebView;

    private PhoneNumEditStep1Fragment step1Fragment;
    private PhoneNumEditStep2Fragment step2Fragment;
    private PhoneNumEditStep3Fragment step3Fragment;

    private void hideCaptchaLater() {
        // The JavaScript interface runs off the UI thread, so hiding the view is posted to it.
        runOnUiThread(this::hideCaptchaView);
    }

    private void showCaptcha(String url) {

        PopupHelper.prepare(this);

        captchaWebView = findViewById(R.id.wvGraphAuthCode);
        captchaWebView.setVisibility(View.VISIBLE);
        // Transparent background, so the captcha page shows over the current screen.
        captchaWebView.setBackgroundColor(0x00000000);
        captchaWebView.getBackground().setAlpha(0);

        WebSettings webSettings = captchaWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // No cache, so every captcha loads fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        captchaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this view instead of leaving the app.
                view.loadUrl(url);
                return true;
            }
        });

        webSettings.setJavaScriptEnabled(true);
        // The page calls jsBridge.getData with a JSON string.
        captchaWebView.addJavascriptInterface(new JsBridgeHandler() {
            @Override
            @JavascriptInterface
            public void getData(String data) {
                Log.d("JsBridge", data);
                try {
                    JsonObject jsonObject = JsonUtils.toJsonObject(data);
                    // ret 0 with a non-zero errorCode shows an error and closes the view. ret 0
                    // with ticket and randstr asks for the code again using them. ret 2 closes the
                    // view. Any other ret keeps it open, and a parse error or a missing ret closes
                    // it.
                    if (jsonObject.get("ret").getAsInt() == 0) {
                        if (jsonObject.has("errorCode") && jsonObject.get("errorCode").getAsInt() != 0) {
                            errorDialogPost(getString(R.string.login_register_auth_graph_service_disable));
                            hideCaptchaLater();
                        } else if (jsonObject.has("ticket") && jsonObject.has("randstr")) {
                            phonePresenter.sendAuthCode(phoneNum, jsonObject.get("ticket").getAsString(), jsonObject.get("randstr").getAsString());
                            hideCaptchaLater();
                        }

                    } else if (jsonObject.get("ret").getAsInt() == 2) {
                        hideCaptchaLater();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hideCaptchaLater();
                }

            }
        }, "jsBridge");
        captchaWebView.loadUrl(url);
    }

    private void hideCaptchaView() {
        captchaWebView.setVisibility(View.GONE);
    }


    @Override
    public int mainLayoutId() {
        return R.layout.activity_phone_edit;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No user, a null phone or "" all count as adding a new number.
        if (mainApplication.getUser() == null || mainApplication.getUser().getPhone() == null || mainApplication.getUser().getPhone().equals("")) {
            isNewPhone = true;
        }
        // Read here and used only in onBindSuccess.
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_wait));
        phonePresenter = new PhoneNumPresenter(this);
        step1Fragment = new PhoneNumEditStep1Fragment();
        step2Fragment = new PhoneNumEditStep2Fragment();
        step3Fragment = new PhoneNumEditStep3Fragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Step 1 is shown first; showStep swaps steps later.
        transaction.replace(R.id.flStep, step1Fragment);
        transaction.commit();
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_account_phone_num));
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

    public void onPhoneCheckResult(User user, String phone) {
        loadingDialog.dismiss();
        this.user = user;
        // 0 means not registered, 1 registered with no WeChat open id, 2 registered with one.
        int type = 0; //// 0未注册 1注册未绑定 2注册已绑定
        if (user == null) {
            type = 0;
        } else if (user.getWx_open_id() == null || user.getWx_open_id().equals("")) {
            type = 1;
        } else {
            type = 2;
        }
        // A null phone does nothing beyond closing the loading dialog.
        if (phone != null) {
            if (isNewPhone) {
                // When adding, a number whose account already has a WeChat open id (type 2) gets
                // only a toast, and no code is sent.
                if (type == 0 || type == 1) {
                    requestVerifyCode(phone.trim());
                } else {
                    Toast.makeText(this, R.string.settings_account_bound_wechat_account, Toast.LENGTH_SHORT).show();
                }
            } else {
                // When changing, only an unregistered number gets a code; any registered one shows
                // a notice with the number, and OK just closes it.
                if (type == 0) {
                    requestVerifyCode(phone.trim());
                } else {
                    new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setMessage(getString(R.string.settings_account_registered_phone_notice, phone.trim()))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                }
            }
        }
    }

    public void onVerifyError(int errorCode, String data, boolean dialog) {
        // A 500069 error carrying a URL opens the captcha with that URL; without one nothing is
        // shown.
        if (errorCode == 500069) {
            if (data != null && data.contains("http")) {
                showCaptcha(data);
            }
        } else if (errorCode == 500067 || errorCode == 500068) {
            // These two codes get a dialog, and every other code goes to errorPost.
            errorDialogPost(errorCode, dialog);
        } else {
            errorPost(errorCode, dialog);
        }
    }

    public void onCodeSent() {
        // Step 2 moves itself on to the next step.
        step2Fragment.goToNextStep();
        Log.d(TAG, "跳转下一页");
        Toast.makeText(this, R.string.login_register_sent_auth_code, Toast.LENGTH_SHORT).show();
    }

    public void returnPhoneId() {
        Intent returnIntent = new Intent();
        // -1 when the last check found no account.
        returnIntent.putExtra("phoneId", user == null ? -1 : user.getId());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void showStep(int step) {
        // Values other than 1, 2 and 3 leave the shown step unchanged.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (step) {
            case 1:
                transaction.replace(R.id.flStep, step1Fragment);
                transaction.commit();
                break;
            case 2:
                transaction.replace(R.id.flStep, step2Fragment);
                transaction.commit();
                break;
            case 3:
                transaction.replace(R.id.flStep, step3Fragment);
                transaction.commit();
                break;
            default:
        }
    }

    public void requestVerifyCode(String phone) {
        // Kept for the captcha retry and for submitVerifyCode.
        phoneNum = phone;
        phonePresenter.sendAuthCode(phone, null, null);
    }

    public void submitPhoneNum(String phoneNum) {
        // Closed again in onPhoneCheckResult or onPhoneUpdateError.
        loadingDialog.show();
        phonePresenter.checkPhone(mainApplication.getUser().getId(), phoneNum);
    }

    public void submitVerifyCode(String verifyCode) {
        // A new number is bound, and an existing one is changed, both with the stored phoneNum.
        if (isNewPhone) {
            phonePresenter.bindPhone(MainApplication.getInstance().getUser().getId(), phoneNum, verifyCode);
        } else {
            phonePresenter.changePhone(MainApplication.getInstance().getUser().getId(), phoneNum, verifyCode);
        }

    }


    public void onBindError(int errorCode, boolean dialog) {
        errorPost(errorCode, dialog);
    }

    public void onBindSuccess() {
        // The login goes on with the account the phone belongs to (or the current one for -1).
        if (isLogin) {
            returnPhoneId();
            return;
        }
        // Outside the login flow the caller gets only RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    public void onPhoneUpdateError(int errorCode, boolean dialog) {
        loadingDialog.dismiss();
        errorPost(errorCode, dialog);
    }

    public void onSaveError(int errorCode, boolean dialog) {
        errorPost(errorCode, dialog);
    }
}
