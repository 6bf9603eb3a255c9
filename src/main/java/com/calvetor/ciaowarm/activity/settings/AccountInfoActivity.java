/*
 * Lets the user open editors for the account's details. The nickname editor returns its value in
 * the extra "name"; that value is sent to the server with UserApi.setNickname, and the local user
 * is changed only after the server accepts it. The phone editor's return only triggers a
 * redisplay. The WeChat row opens only when a WeChat id is present, and account closing starts at
 * its notice screen. showAccount runs on every onResume, so changes made in any of these screens
 * appear when the user comes back.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.User;

import presenter.JsonResultCallback;

/**
 * Account details opened from the user centre: nickname (edited in NicknameEditActivity, then
 * saved), phone (PhoneNumEditActivity), WeChat link (Wechat screen, which unlinks it) and closing
 * the account (CloseAccountNoticeActivity, then the auth code and the farewell letter).
 */
public class AccountInfoActivity extends MyAppCompatActivity {
    /**
     * Request codes that tell onActivityResult which editor has returned.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_PHONE = 2;

    private TextView nicknameText;
    private TextView phoneText;
    private TextView wechatText;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_account_info));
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
        nicknameText = findViewById(R.id.tvNickname);
        phoneText = findViewById(R.id.tvPhoneNum);
        wechatText = findViewById(R.id.tvWechat);

        findViewById(R.id.itemNickname).setOnClickListener(v ->
                startActivityForResult(new Intent(this, NicknameEditActivity.class), REQUEST_NICKNAME));
        findViewById(R.id.itemPhoneNum).setOnClickListener(v ->
                startActivityForResult(new Intent(this, PhoneNumEditActivity.class), REQUEST_PHONE));
        findViewById(R.id.itemWechat).setOnClickListener(v -> {
            // Only a linked WeChat account has anything to manage.
            if (!TextUtils.isEmpty(mainApplication.getUser().getWx_open_id())) {
                startActivity(new Intent(this, Wechat.class));
            }
        });
        findViewById(R.id.itemCloseAccount).setOnClickListener(v ->
                startActivity(new Intent(this, CloseAccountNoticeActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on each resume, which also follows onActivityResult, so the labels match the
        // user object whenever the screen is visible.
        showAccount();
    }

    private void showAccount() {
        User user = mainApplication.getUser();
        // With no logged-in user, the labels keep their layout text.
        if (user == null) {
            return;
        }
        // Empty values show prompt strings (set a name, add a phone number) instead of a blank
        // field.
        nicknameText.setText(!TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : getString(R.string.settings_account_set_name));
        phoneText.setText(!TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : getString(R.string.settings_account_add_phone_num));
        // Uses the setText(int) resource overload to show the linked or unlinked label.
        wechatText.setText(!TextUtils.isEmpty(user.getWx_open_id()) ? R.string.settings_account_wechat_bound : R.string.settings_account_wechat_unbound);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or one that returns no data, changes nothing.
        if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_OK && data != null) {
            saveNickname(data.getStringExtra("name"));
        } else if (requestCode == REQUEST_PHONE) {
            // The phone row is redisplayed for any result code, from whatever the user object now
            // holds.
            showAccount();
        }
    }

    private void saveNickname(final String nickname) {
        // A missing "name" extra sends no request.
        if (nickname == null) {
            return;
        }
        UserApi.setNickname(mainApplication.getUser().getId(), nickname, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The local nickname changes only on success, so a failed request leaves the old
                // name on screen; errors go to errorPost.
                mainApplication.getUser().setNickname(nickname);
                showAccount();
            }

            @Override
            public void onError(int code, boolean flag) {
                errorPost(code, flag);
            }
        });
    }
}
