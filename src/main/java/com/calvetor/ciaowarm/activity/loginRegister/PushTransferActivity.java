/*
 * Receives a push tap from Huawei, Xiaomi, vivo or OPPO, extracts its message and forwards the
 * user, then finishes itself. The message comes from the "message" query parameter of the intent's
 * data URI, or, when there is no URI and the detected push service is OPPO, from the "message"
 * extra. With a message, routing depends on login state and home list, as in the Meizu transfer
 * screen. A missing message or any exception opens a plain WelcomeActivity.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.util.Push;

/**
 * 华为、小米、VIVO、OPPO推送跳转界面
 */
public class PushTransferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PushActivity", "clickPush");
        try {
            String message = null;
            // A data URI is checked first, so it takes precedence over OPPO extras.
            Uri uri = getIntent().getData();
            if (uri != null) {
                message = uri.getQueryParameter("message");
                Log.d("PushActivity", "华为、小米、VIVO action：" + message);
            } else if (Push.detectService() == Push.Service.OPPO){
                // OPPO may start this screen without extras, and message then stays null, leading
                // to the plain welcome screen.
                if(getIntent().getExtras() != null) {
                    message = getIntent().getExtras().getString("message");
                    Log.d("PushActivity", "OPPO action：" + message);
                }
            }
            // Without a message, the user always lands on the plain welcome screen.
            if (message != null) {
                Log.d("PushActivity", message);
                // 已登录
                if (MainApplication.getInstance().getUser() != null) {
                    // A null home list throws here and is caught below, ending on WelcomeActivity.
                    if (MainApplication.getInstance().getUser().getHomeList().size() > 0) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The message travels as the "action" extra for the main screen to act on.
                        intent.putExtra("action", message);
                        intent.setClass(this, MainControlActivity.class);
                        startActivity(intent);
                    } else {    // 当前用户无家庭
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(this, WelcomeActivity.class);
                        startActivity(intent);
                    }
                } else {    // 未登录
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A logged-out user still gets the action, so WelcomeActivity can hand it on
                    // after login.
                    intent.putExtra("action", message);
                    intent.setClass(this, WelcomeActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, WelcomeActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as a missing user field, still leaves the user on the welcome
            // screen instead of an empty activity.
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
        }
        // Finishing after every branch keeps this transfer screen off the back stack.
        finish();
    }
}
