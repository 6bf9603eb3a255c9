/*
 * Receives a tap on a Meizu push carrying a "message" extra, forwards it, then finishes itself.
 * With a message and a logged-in user with a non-empty home list, MainControlActivity opens with
 * the message as the "action" extra. A logged-in user without homes gets WelcomeActivity without
 * it, and a logged-out user gets WelcomeActivity with it. No message, or any exception, falls back
 * to a plain WelcomeActivity, and each start uses FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.MainControlActivity;

/**
 * 魅族跳转界面
 */
public class MeizuPushTransferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 魅族推送
        try {
            String message = getIntent().getStringExtra("message");
            if (message != null) {
                Log.d("MeizuPushActivity", message);
                // A null user counts as logged out.
                if (MainApplication.getInstance().getUser() != null) { // 已登录
                    // A null home list throws here, and the catch below falls back to
                    // WelcomeActivity.
                    if (MainApplication.getInstance().getUser().getHomeList().size() > 0) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("action", message);
                        intent.setClass(this, MainControlActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(this, WelcomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
        }
        // Runs after whichever branch started the next screen, so this transfer screen never stays
        // on the stack.
        finish();
    }
}
