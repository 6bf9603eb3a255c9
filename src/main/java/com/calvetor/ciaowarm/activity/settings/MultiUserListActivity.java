/*
 * Shows a home's account settings: the logged-in main user's avatar, nickname and latest operation
 * at the top, and the home's sub-users in a swipe-to-delete list below. onCreate resolves the home
 * from the "homeId" extra and hands it to SubUserPresenter, and each onResume asks the presenter
 * for applies, the main user's option history and the sub-user list. The public methods apply
 * results to the views: loadSubUsers builds the list and its adapter, so refreshAdapter and
 * onHomeUpdated rely on it having run first, while updateRegion, showLatestOption and
 * updateNotifyBadge fill the header line, rows and toolbar dot.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.sweepMenuListView.SwipeMenuListView;
import com.calvetor.model.Apply;
import com.calvetor.model.Home;
import com.calvetor.model.User;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import adapter.SubUserAdapter;

import presenter.SubUserPresenter;

import utils.AvatarFileUtils;
import y4.CountryCodeProvider;
import util.DensityUtil;
import util.OptionHisUtils;

public class MultiUserListActivity extends MyAppCompatActivity {
    private ImageView avatarImage;
    private View mainUserView;
    private TextView nicknameText;
    /**
     * 副账号列表项适配类
     */
    private SubUserAdapter subUserAdapter;
    private SwipeMenuListView subUserListView;
    /**
     * 副账号列表界面相关接口类
     */
    SubUserPresenter presenter;
    /**
     * Shows the main user's most recent operation, either as a described option or as a home-city
     * name resolved later through updateRegion.
     */
    private TextView latestOptionText;
    /**
     * 当前需要设置的家庭的信息
     */
    Home home;

    /**
     * 删除提醒
     *
     * @param position 被删除项位置
     */
    private void showDeleteUserDialog(final int position) {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_multi_accounts_delete_user_title))
                .setMessage(getString(R.string.settings_multi_accounts_delete_user_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Position is looked up in home.getSubUsers() when OK is pressed, not when
                        // the dialog opened, and the request carries the main user id, the gateway
                        // id and that sub-user's id.
                        presenter.deleteSubUser(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), home.getSubUsers().get(position).getId());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; nothing is sent.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * 显示副账号列表，设置带Item滑动删除
     */
    private void initSubUserList() {
        subUserListView = (SwipeMenuListView) findViewById(R.id.lvSubUsers);
        // Every row gets the same single red delete item, 70 dp wide, converted to pixels for the
        // current screen density.
        SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu mSwipeMenu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.ciaowarm_red);
                deleteItem.setWidth(DensityUtil.dp2px(getApplicationContext(), 70.0F));
                deleteItem.setTitle(getString(R.string.public_delete));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                mSwipeMenu.addMenuItem(deleteItem);
            }
        };
        subUserListView.setMenuCreator(mMenuCreator);
        subUserListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                // Index 0 is the delete item, the only one the creator adds, so any other index
                // does nothing.
                switch (index) {
                    case 0:
                        showDeleteUserDialog(position);
                        break;
                }
                return false;
            }
        });
        // A new adapter and swipe menu are installed on each call, which happens each time
        // loadSubUsers runs with a non-null sub-user list.
        subUserAdapter = new SubUserAdapter(this, this.home.getSubUsers());
        subUserListView.setAdapter(subUserAdapter);
        this.subUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(MultiUserListActivity.this, UserCtrlHisActivity.class);
                intent.putExtra("mainUser", false);
                // Position i indexes the home's sub-user list that the adapter rows are built
                // from; mainUser is false here, against true for the header row.
                intent.putExtra("userId", (home.getSubUsers().get(i).getId()));
                intent.putExtra("homeId", home.getId());
                startActivity(intent);
            }
        });
    }

    public void onSubUserCallFailed(int i, boolean z) {
    }

    public void onSubUserQueryFailed(int i, boolean z) {
    }

    public void onDeleteUserFailed(int i, boolean z) {
        errorPost(i, z);
    }

    public void updateNotifyBadge() {
        List<Apply> applyList;
        // With null or empty applies the dot is left as it was; it is only set, shown or hidden,
        // when the gateway has at least one apply.
        if (home.getGateway().getApplies() != null && home.getGateway().getApplies().size() > 0) {
            applyList = home.getGateway().getApplies();
            Iterator<Apply> it = applyList.iterator();
            boolean hasDotFlag = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().getApplyStatus() == 0) {
                    hasDotFlag = true;
                    break;
                }
            }
            myToolBar.setRightDotVisible(hasDotFlag);
        }
    }

    /**
     * Passes straight through to the presenter; this activity keeps no status state of its own.
     */
    public void requestUserStatus(int subUserId, int status) {
        presenter.requestUserStatus(subUserId, status);
    }

    @Override
    public void initToolbar() {
        this.myToolBar.setAllShow(true, false, false, true, false, true);
        this.myToolBar.setLeftIcon(R.drawable.icon_back);
        this.myToolBar.setMiddleText(getString(R.string.settings_multi_accounts));
        this.myToolBar.setRightText(getString(R.string.settings_multi_accounts_notify));
        this.myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue));
        this.myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                MultiUserListActivity.this.finish();
            }

            @Override
            public void onMiddleClick() {
            }

            @Override
            public void onRightClick() {
                // Opens NotifyActivity for this home; onResume re-queries the applies when this
                // screen comes back to the front.
                Intent intent = new Intent();
                intent.setClass(MultiUserListActivity.this, NotifyActivity.class);
                intent.putExtra("homeId", MultiUserListActivity.this.home.getId());
                MultiUserListActivity.this.startActivity(intent);
            }
        });
    }

    public void onStatusUpdateFailed(int i, boolean z) {
        errorPost(i, z);
    }

    /**
     * Same as refreshAdapter, so it also needs loadSubUsers to have created the adapter first.
     */
    public void refreshSubUserList() {
        refreshAdapter();
    }

    public void onRegionLoaded(int i, boolean z) {
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_sub_users;
    }

    public void updateRegion(@NonNull Region region, int userId) {
        // A region for the main user fills the header line with the home-city label; a region for
        // any other user goes into the adapter's region list instead.
        if (userId == MainApplication.getInstance().getUser().getId()) {
            latestOptionText.setText(getString(R.string.option_home_city) + region.getName());
        } else if (subUserAdapter != null) {
            boolean isUpdate = false;
            for (Region r : subUserAdapter.getRegions()) {
                // Regions are matched by id with equals, so a second lookup for the same city does
                // not grow the list; the adapter is redrawn either way.
                if (r.getId().equals(region.getId())) {
                    //已存在相同城市则不再添加
                    isUpdate = true;
                    break;
                }
            }
            if (!isUpdate) {
                subUserAdapter.getRegions().add(region);
            }
            //刷新界面
            subUserAdapter.notifyDataSetChanged();
        }
    }

    public void onRegionFailed(int i, boolean z) {
        errorPost(i, z);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        avatarImage = (ImageView) findViewById(R.id.ivPortrait);
        nicknameText = (TextView) findViewById(R.id.tvNickname);
        latestOptionText = (TextView) findViewById(R.id.tvLatestOption);
        mainUserView = findViewById(R.id.mainUser);
        // A missing extra gives 0; the loop does not break, so with duplicate ids the last home
        // wins, and with no match home stays null and the presenter receives null.
        int homeId = getIntent().getIntExtra("homeId", 0);
        for (Home h : mainApplication.getUser().getHomeList()) {
            if (h.getId() == homeId) {
                home = h;
            }
        }
        presenter = new SubUserPresenter(this, this.home);
        //头像初始化
        File avatarFile = AvatarFileUtils.getPortraitFile(this, String.valueOf(mainApplication.getUser().getId()));
        // Skipped when isDestroying reports true, since Glide rejects loads started for a
        // destroyed activity.
        if (!isDestroying()) {
            // A null or missing file falls back to the bundled default picture, cropped to a
            // circle the same way.
            if (avatarFile != null && avatarFile.exists()) {
                //使用圆形裁切显示
                Glide.with(this)
                        .load(avatarFile)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(avatarImage);
            } else {
                //使用圆形裁切显示
                Glide.with(this)
                        .load(R.drawable.touxiang_test)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(avatarImage);
            }
        }
        //昵称初始化
        if (mainApplication.getUser().getNickname() != null && !mainApplication.getUser().getNickname().equals("")) {
            // Used only for a non-null, non-empty nickname; otherwise the else branch shows the
            // no-name placeholder.
            nicknameText.setText(mainApplication.getUser().getNickname());
        } else {
            nicknameText.setText(getString(R.string.public_no_name));
        }
        // The header row opens the same history screen as a sub-user row, but with mainUser true
        // and the main user's id.
        mainUserView.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(MultiUserListActivity.this, UserCtrlHisActivity.class);
            intent.putExtra("mainUser", true);
            intent.putExtra("userId", mainApplication.getUser().getId());
            intent.putExtra("homeId", MultiUserListActivity.this.home.getId());
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three queries run on every resume, not only the first, so data changed on the
        // screens opened from here is fetched again on return.
        presenter.queryApplies(mainApplication.getUser().getId(), home.getGateway().getGateway_id());
        presenter.queryOptionHis(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), 0, 50);
        presenter.querySubUsers(mainApplication.getUser().getId(), home.getGateway().getGateway_id());
    }

    public void showLatestOption() {
        // Only the newest entry, index 0, is shown; a null or empty history leaves the text
        // unchanged.
        if (mainApplication.getUser().getOptionHisList() != null && mainApplication.getUser().getOptionHisList().size() > 0) {
            // Entries with key 24 have their value resolved through queryRegion; the name arrives
            // later in updateRegion with the main user's id, which routes it to the header line.
            if (mainApplication.getUser().getOptionHisList().get(0).getOption_key() == 24) {
                try {
                    presenter.queryRegion(MainApplication.getInstance().getUser().getId(), CountryCodeProvider.getCountryCode(), mainApplication.getUser().getOptionHisList().get(0).getOption_value(), MainApplication.getInstance().getUser().getId());
                } catch (Exception e) {
                    // A failure here is only printed, and the previous text stays.
                    e.printStackTrace();
                }
            } else {
                // Every other key is turned into text directly by OptionHisUtils.
                latestOptionText.setText(OptionHisUtils.getDescription(getApplicationContext(), this.mainApplication.getUser().getOptionHisList().get(0)));
            }
        }
    }

    public void onOptionFailed(int i, boolean z) {
        errorPost(i, z);
    }

    public void onRefreshDone() {
    }

    public void refreshAdapter() {
        // The user centre behind this screen may have reloaded the home's sub-users since the list
        // was built: the rows show the home's current ones, which clicks and deletes index.
        subUserAdapter.subUsers = home.getSubUsers();
        subUserAdapter.notifyDataSetChanged();
    }

    public void onLoadFailed(int i, boolean z) {
        errorPost(i, z);
    }

    public void loadSubUsers() {
        // A null list skips everything: the adapter is not created and no per-user queries are
        // sent.
        if (this.home.getSubUsers() != null) {
            initSubUserList();
            this.subUserAdapter.subUsers = this.home.getSubUsers();
            this.subUserAdapter.notifyDataSetChanged();
            // One option-history query per sub-user: three sub-users mean three requests, each
            // with that user's id.
            for (User subUser : this.home.getSubUsers()) {
                this.presenter.querySubUserOptionHis(this.mainApplication.getUser().getId(), this.home.getGateway().getGateway_id(), subUser.getId(), 0, 50);
            }
        }
    }

    public void onHomeUpdated() {
        // Redraws without replacing the list; refreshAdapter is the method that swaps in the
        // home's current sub-users.
        subUserAdapter.notifyDataSetChanged();
    }
}
