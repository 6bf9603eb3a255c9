/*
 * Shows the signed-in user's profile (nickname, phone and avatar), the cloud-service panel for
 * their homes, the app version status and rows that open related settings screens. Logout is
 * offered from the toolbar's right item. Every value shown is read from the application-wide user
 * and version info. UserPresenter queries the server, and public callbacks such as
 * onHomeDataRefreshed, reloadPortrait, updateRedPoint and the error handlers update the screen.
 * setProgressState drives two flags that gate work: suspendLoading blocks the reload in onResume,
 * and suspendRefresh skips the avatar check. Avatar changes go through a bottom popup that offers
 * camera or album. The resulting bitmap arrives in onBitmapReady, where it is compressed, shown
 * and uploaded.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.settings.notification.NotificationManagementActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.CircleBorderTransform;
import com.calvetor.model.Home;
import com.calvetor.model.User;

import java.io.File;

import presenter.UserPresenter;

import utils.AvatarFileUtils;
import util.BitmapBlurUtils;
import y4.PopupHelper;

/**
 * 用户中心：
 *  个人信息
 *  云服务信息
 *  软件版本信息
 */
public class UserCenterActivity extends NewCameraRequestActivity {
    private TextView nicknameText;
    private TextView phoneText;
    private TextView versionNameText;
    private TextView updateTitleText;
    private View customerServiceItem;
    private View versionUpdateItem;
    private View homeInfoContainer;  //云服务信息容器
    /**
     * Only one of these fragments is placed in flHomeInfo at a time, chosen by the number of
     * homes. Each is created lazily on first need and reused after that.
     */
    private HomeListFragment homeListFragment;
    private HomeInfoFragment homeInfoFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView portraitImage;
    private ImageView editNicknameIcon;
    private ImageView newVersionIcon;
    private ImageView updateIcon;
    private View newsItem;
    private View pushItem;
    private View redPointView;
    /**
     * The avatar popup that is currently open. It is stored here so that takePhoto and a later
     * showAvatarChoiceWindow call can close it.
     */
    PopupWindow popupWindow;

    /**
     * While this is true, refreshUserInfo skips the local-avatar check and the portrait download.
     * setProgressState(2) sets it, and onHomeDataRefreshed clears it.
     */
    private boolean suspendRefresh;
    private UserPresenter userPresenter;
    /**
     * setProgressState(1) sets this and setProgressState(2) clears it. While it is true, onResume
     * does no refresh and sends no queries.
     */
    private boolean suspendLoading;//是否须阻断加载数据

    @Override
    public int mainLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, true);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_user_center));
        myToolBar.setRightText(getString(R.string.settings_logout));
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
                logoutSecConfirm();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nicknameText = (TextView) findViewById(R.id.tvNickname);
        phoneText = (TextView) findViewById(R.id.tvPhoneNum);
        customerServiceItem = findViewById(R.id.itemCustomerService);
        versionUpdateItem = findViewById(R.id.itemVersionUpdate);

        portraitImage = (ImageView) findViewById(R.id.ivPortrait);
        editNicknameIcon = (ImageView) findViewById(R.id.ivEditNickname);
        versionNameText = (TextView) findViewById(R.id.tvVersionName);
        updateTitleText = (TextView) findViewById(R.id.tvUpdateTitle);
        newVersionIcon = (ImageView) findViewById(R.id.ivNewVersion);
        updateIcon = (ImageView) findViewById(R.id.ivUpdate);
        homeInfoContainer = (View) findViewById(R.id.flHomeInfo);
        newsItem = (View) findViewById(R.id.itemNews);
        pushItem = (View) findViewById(R.id.itemPush);
        redPointView = (View) findViewById(R.id.vRedPoint);

        // Kept so that refreshUserInfo can open a new transaction on every refresh.
        fragmentManager = getSupportFragmentManager();

        versionUpdateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        // The presenter must exist before onResume, because onResume uses it on the first resume.
        userPresenter = new UserPresenter(this);
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume------");
        // When loading is suspended, the screen keeps its current content and the queries for user
        // info and messages are not sent.
        if (!suspendLoading) {
            refreshUserInfo();
            userPresenter.queryUserInfo(mainApplication.getUser().getId());
            userPresenter.queryUserMessages(mainApplication.getUser().getId());
        }
    }

    @Override
    public void setProgressState(int state) {
        // State 1 suspends loading. State 2 lifts the suspension and sets suspendRefresh, so the
        // next refreshUserInfo skips the avatar work. Any other value changes nothing.
        if (state == 1) {
            suspendLoading = true;
        }else if (state == 2) {
            suspendLoading = false;
            suspendRefresh = true;
        }
    }

    public void onDataCleared() {

    }

    public void loadSubUsers() {
        // Sub-user records are queried only when the user has exactly one home. One request is
        // sent per sub-user of that home's gateway.
        if (mainApplication.getUser().getHomeList().size() == 1) {
            Home homeItem = mainApplication.getUser().getHomeList().get(0);
            for (User subUser:homeItem.getSubUsers()) {
                userPresenter.querySubUserRecords(mainApplication.getUser().getId(), homeItem.getGateway().getGateway_id(), subUser.getId(), 0, 50);
            }
        }
    }

    /**
     * Refreshes unless loading is suspended, then clears suspendRefresh so that later refreshes
     * check the avatar again. The home list fragment redraws only if it has already been created.
     */
    public void onHomeDataRefreshed() {
        if (!suspendLoading) {
            refreshUserInfo();
        }
        suspendRefresh = false;

        if (homeListFragment != null) {
            homeListFragment.refreshAdapter();
        }
    }

    public void onPortraitCancelled() {
    }

    public void onRequestStart() {

    }

    public void onRefreshFinished() {
    }

    //刷新状态信息
    private void refreshUserInfo(){
        // A null or empty nickname shows a prompt string instead.
        nicknameText.setText((mainApplication.getUser().getNickname() != null && !mainApplication.getUser().getNickname().equals("")) ? mainApplication.getUser().getNickname() : getString(R.string.settings_account_set_name));
        phoneText.setText(mainApplication.getUser().getPhone());

        //刷新云服务信息
        if (mainApplication.getUser().getHomeList().size() == 0) {  //无云服务
            homeInfoContainer.setVisibility(View.GONE);
        }else {
            homeInfoContainer.setVisibility(View.VISIBLE);
            // The fragment is replaced on every refresh. commitAllowingStateLoss lets the commit
            // go through even after the activity's state has been saved, where a plain commit
            // would throw.
            fragmentTransaction = fragmentManager.beginTransaction();
            if (mainApplication.getUser().getHomeList().size() == 1) {        //表示只有一个家
                if (homeInfoFragment == null) {
                    // This fragment is built from the first home only once. Later refreshes reuse
                    // that instance.
                    homeInfoFragment = HomeInfoFragment.newInstance(mainApplication.getUser().getHomeList().get(0));
                }
                fragmentTransaction.replace(R.id.flHomeInfo, homeInfoFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }else if (mainApplication.getUser().getHomeList().size() > 1){    //表示有多个家
                if (homeListFragment == null) {
                    homeListFragment = new HomeListFragment();
                }
                fragmentTransaction.replace(R.id.flHomeInfo, homeListFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        //刷新版本信息
        if (mainApplication.getVersionInfo().getNewVersion() != null) {  //有新版本
            newVersionIcon.setVisibility(View.VISIBLE);
            versionNameText.setVisibility(View.VISIBLE);
            updateIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_update_version));
            updateTitleText.setText(getString(R.string.settings_version_update));
            versionNameText.setText("V" + mainApplication.getVersionInfo().getNewVersion().getName());
        }else {     //无新版本
            newVersionIcon.setVisibility(View.GONE);
            versionNameText.setVisibility(View.GONE);
            updateTitleText.setText(getString(R.string.settings_about));
            updateIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_warn));
        }

        //刷新头像
        if (!suspendRefresh) {
            Log.d(TAG, "检查头像状态");
            String oldName = "";
            // The local avatar file is looked up by user id. A portrait download is requested
            // whenever the server's portrait name differs from that file's name. This covers the
            // case where no local file exists.
            File imgFile = AvatarFileUtils.getPortraitFile(this, "" + mainApplication.getUser().getId());
            if (imgFile != null) {
                oldName = imgFile.getName();
                // Skipped while the activity is being destroyed, because Glide rejects loads
                // started for a destroyed activity.
                if (imgFile.exists() && !isDestroying()) {
                    Glide.with(this)
                            .load(imgFile)
                            .apply(RequestOptions.bitmapTransform(new CircleBorderTransform(3, Color.parseColor("#1dabf5"))))
                            .into(portraitImage);
                }
            }else {
                if (!isDestroying()) {
                    Glide.with(this)
                            .load(R.drawable.touxiang_test)
                            .apply(RequestOptions.bitmapTransform(new CircleBorderTransform(3, Color.parseColor("#1dabf5"))))
                            .into(portraitImage);
                }
            }
            if (mainApplication.getUser().getPortrait() != null && !oldName.equals(mainApplication.getUser().getPortrait().getPortrait_name())) {
                userPresenter.downloadPortrait(mainApplication.getUser().getId(), mainApplication.getUser().getPortrait().getId());
            }
        }

        Home myHome;
        if (mainApplication.getUser().getHomeList().size() == 1) {       //表示只有一个家
            myHome = mainApplication.getUser().getHomeList().get(0);
            // Only when primary_user is 0 does this query sub-users, gateway info and gateway
            // records for the single home's gateway.
            if (myHome.getPrimary_user() == 0) {
                userPresenter.querySubUsers(mainApplication.getUser().getId(), myHome.getGateway().getGateway_id());
                userPresenter.queryGatewayInfo(mainApplication.getUser().getId(), myHome.getGateway().getGateway_id());
                userPresenter.queryGatewayRecords(mainApplication.getUser().getId(), myHome.getGateway().getGateway_id(), 0, 50);
            }
        }
    }

    //绑定点击事件
    private void bindClickListeners() {
        //消息推送管理
        pushItem.setOnClickListener(v -> openNotificationSettings(v));

        nicknameText.setOnClickListener(v -> onNicknameClick(v));

        phoneText.setOnClickListener(v -> onPhoneClick(v));

        editNicknameIcon.setOnClickListener(v -> onAvatarEditClick(v));

        portraitImage.setOnClickListener(v -> onPortraitMenuClick(v));

        customerServiceItem.setOnClickListener(v -> openCustomerService(v));

        versionUpdateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        newsItem.setOnClickListener(v -> openNews(v));

    }

    private void showAvatarChoiceWindow() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_choose_img, null);
        // The popup fills the screen. Any avatar popup still showing is closed first, so the field
        // tracks only one popup.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        this.popupWindow = popupWindow;
        // Focusable so the popup receives touches and the back key.
        popupWindow.setFocusable(true);

        PopupHelper.prepare(this);
        // The shade is shown behind the popup. onPopupDismissed hides it again, whatever closed
        // the popup.
        setShade(true);

        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);// 设置动画
        // Anchored at the bottom through the vShade view.
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(this::onPopupDismissed);

        //初始化控件
        TextView from_photograph = (TextView) contentView.findViewById(R.id.tvTakePhone);
        TextView from_album = (TextView) contentView.findViewById(R.id.tvFromAlbum);
        TextView cancel_btn = (TextView) contentView.findViewById(R.id.tvCancel);
        ViewGroup containerLayout = contentView.findViewById(R.id.content);

        //点击弹窗空白处消失
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        from_photograph.setOnClickListener(view -> showPermissionDescription(containerLayout, popupWindow, view));

        from_album.setOnClickListener(view -> showAlbumPrivacyDialog(popupWindow, view));

        cancel_btn.setOnClickListener(view -> dismissWindow(popupWindow, view));

    }

    private static void dismissWindow(final PopupWindow popupWindow, final View v) {
        popupWindow.dismiss();
    }

    private void onPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * The popup content is replaced by the camera permission description, then the camera is
     * requested. The popup closes only if takePhoto reports that the camera opened; otherwise the
     * description stays on screen.
     */
    private void showPermissionDescription(final ViewGroup containerLayout, final PopupWindow popupWindow, final View view) {
        containerLayout.removeAllViews();
        final View customView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_permission_description, containerLayout, false);
        final TextView descMessage = customView.findViewById(R.id.tvDescription);
        descMessage.setText(R.string.portrait_permission_description);
        containerLayout.addView(customView);

        //弹出拍照界面
        if (takePhoto()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The avatar popup closes as soon as the album privacy dialog appears. The album opens only
     * when the user taps agree.
     */
    private void showAlbumPrivacyDialog(final PopupWindow popupWindow, final View view) {
        final View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_album_privacy, null);
        final Button agreeBtn = popupView.findViewById(R.id.btAgree);
        final Button refuseBtn = popupView.findViewById(R.id.btRefuse);
        final AlertDialog alertDialog = new AlertDialog
                .Builder(this, R.style.mTransparentDialog)
                .setView(popupView)
                .show();
        agreeBtn.setOnClickListener(v -> onPrivacyAgreed(alertDialog, v));

        refuseBtn.setOnClickListener(v -> dismissDialog(alertDialog, v));

        popupWindow.dismiss();
    }

    /**
     * The album is opened first, then the privacy dialog is dismissed.
     */
    private void onPrivacyAgreed(final AlertDialog dialog, final View v) {
        openAlbum();
        dialog.dismiss();
    }

    private static void dismissDialog(final AlertDialog dialog, final View v) {
        dialog.dismiss();
    }

    private void onPortraitMenuClick(final View v) {
        showAvatarChoiceWindow();
    }

    private void onAvatarEditClick(final View v) {
        openAccountInfo();
    }

    private void onPhoneClick(final View v) {
        openAccountInfo();
    }

    private void onNicknameClick(final View v) {
        openAccountInfo();
    }

    private void openNotificationSettings(final View v) {
        final Intent intent = new Intent(this, NotificationManagementActivity.class);
        startActivity(intent);
    }

    private void openCustomerService(final View v) {
        final Intent intent = new Intent();
        intent.setClass(this, CustomerServiceActivity.class);
        startActivity(intent);
    }

    private void openAccountInfo() {
        Intent intent = new Intent();
        intent.setClass(this, AccountInfoActivity.class);
        startActivity(intent);
    }

    private void openNews(final View v) {
        final Intent intent = new Intent();
        intent.setClass(this, NewsActivity.class);
        startActivity(intent);
    }

    /**
     * Closes the tracked avatar popup when the parent class reports that the camera opened, so no
     * path that opens the camera leaves the popup behind.
     */
    @Override
    public boolean takePhoto() {
        boolean isOpen = super.takePhoto();
        if (isOpen && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return isOpen;
    }

    /**
     * Assumes at least one home with a gateway, and always uses the first home and its first
     * boiler. Without a boiler nothing is sent, as in HomeInfoActivity.setPreheatDuration.
     */
    public void setBoilerMode(int prev_preset_mode) {
        if (mainApplication.getUser().getHomeList().get(0).getGateway().getBoilers() == null
                || mainApplication.getUser().getHomeList().get(0).getGateway().getBoilers().isEmpty()) {
            return;
        }
        userPresenter.setBoilerMode(mainApplication.getUser().getId(), mainApplication.getUser().getHomeList().get(0).getGateway().getGateway_id(),
                mainApplication.getUser().getHomeList().get(0).getGateway().getBoilers().get(0).getBoiler_id(), prev_preset_mode);
    }

    @Override
    public void onBitmapReady(@Nullable final Bitmap bitmap) {
        // A null bitmap is ignored. The compressed bitmap is shown only while the activity is
        // alive, but it is uploaded either way.
        if (bitmap != null) {
            final Bitmap compressBitmap = BitmapBlurUtils.compress(bitmap, 200);
            Log.d(TAG, "压缩后bitmap大小：" + compressBitmap.getByteCount());
            if (!isDestroying()) {
                Glide.with(this)
                        .load(compressBitmap)
                        .apply(RequestOptions.bitmapTransform(new CircleBorderTransform(3, Color.parseColor("#1dabf5"))))
                        .into(portraitImage);
            }
            //上传头像
            userPresenter.uploadPortrait(mainApplication.getUser().getId(), compressBitmap);
        }
    }

    /**
     * A count above zero shows the red dot. Zero or a negative count hides it.
     */
    public void updateRedPoint(int unrAlarm) {
        if (unrAlarm > 0) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the avatar from the local file only when that file exists. Otherwise the current
     * image stays.
     */
    public void reloadPortrait() {
        File imgFile = AvatarFileUtils.getPortraitFile(this, "" + mainApplication.getUser().getId());
        if (imgFile != null && imgFile.exists() && !isDestroying()) {
            Glide.with(this)
                    .load(imgFile)
                    .apply(RequestOptions.bitmapTransform(new CircleBorderTransform(3, Color.parseColor("#1dabf5"))))
                    .into(portraitImage);
        }
    }

    /**
     * All of these error callbacks pass the code and the global flag to errorPost unchanged.
     */
    public void onSaveError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onRequestError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onUpdateError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onOperationError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onQueryError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onPostError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onDeleteError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onUploadError(int code, boolean isGlobal) {
        errorPost(code, isGlobal);
    }

    public void onProgressUpdated(int code, boolean isGlobal) {
    }

    /**
     * Logs out only when the flag is set and the code equals 3. Any other combination does
     * nothing.
     */
    public void onLogoutConfirmed(int code, boolean isGlobal) {
        if (isGlobal && code == 3) {
            logout();
        }
    }

    public void onLoadStarted() {

    }

    public void onLoadFinished() {

    }

}
