/*
 * Shows one user's operation history for a home. onCreate resolves the home and the user from the
 * intent's ids, fills the header with avatar, nickname and phone, and installs a paging scroll
 * listener. The user is either the account's main user or one of the home's sub-users. onResume
 * binds an OptionHisAdapter over the user's current list and asks OptionHisPresenter, built with
 * this activity, for the first 50 rows. Scrolling to the bottom while idle asks for the next 50.
 * The public load, reload, addRegion and error methods can be called back from outside: the load
 * methods copy the user's list into the adapter and request a region for entries with option key
 * 24, and addRegion collects those regions.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Home;
import com.calvetor.model.User;

import java.io.File;

import u4.OptionHisAdapter;

import w4.OptionHisPresenter;

import utils.AvatarFileUtils;
import y4.CountryCodeProvider;

public class UserCtrlHisActivity extends MyAppCompatActivity {
    ListView optionHisListView;
    ImageView portraitView;
    TextView nicknameView, phoneNumView;
    OptionHisAdapter optionHisAdapter;

    /**
     * True when the history shown belongs to the main user; it picks where user comes from and
     * which presenter query runs. Defaults to true when the intent has no mainUser extra.
     */
    boolean isMainUser;
    /**
     * Home matched by the intent's homeId in the main user's home list; stays null when no home
     * matches.
     */
    Home home;
    User user;

    OptionHisPresenter optionHisPresenter;

    /**
     * True only when the last adapter row is visible and its bottom edge lies within the list's
     * height, so the row is fully shown. getChildAt indexes visible children, which is why the
     * first visible position is subtracted: with rows 40–49 of 50 on screen, the last child is at
     * 49 − 40 = 9.
     */
    private boolean isScrolledToBottom(AbsListView lv){
        boolean scrolledToBottom = false;

        if(lv.getLastVisiblePosition() == lv.getCount() - 1){
            View lastChildView = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
            if(lv.getHeight() >= lastChildView.getBottom()){
                scrolledToBottom = true;
            }
        }

        return scrolledToBottom;
    }

    /**
     * The length and demo flag are ignored.
     */
    public void onOptionHisRefreshed(int length, boolean isDemo) {
        //Do nothing.
    }

    /**
     * Appends the region to the adapter's region list unless one with an equal id is already
     * there, then redraws. Returns early until onResume has created the adapter. option_key is not
     * used.
     */
    public void addRegion(@NonNull Region region, int option_key) {
        if(optionHisAdapter == null){
            return;
        }
        for(Region r : optionHisAdapter.getRegionList()){
            if(r.getId().equals(region.getId())){
                return;
            }
        }
        optionHisAdapter.getRegionList().add(region);
        optionHisAdapter.notifyDataSetChanged();
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_multi_accounts_option_his));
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

    /**
     * First-page and next-page failures both go to errorPost with the same arguments.
     */
    public void onFirstPageError(int error, boolean show) {
        errorPost(error, show);
    }

    /**
     * Points the adapter at the user's current history list and redraws. Then, for each entry
     * whose option key is 24, asks the presenter for a region by that entry's option value,
     * passing the entry index. An exception from one request is printed, and the loop goes on to
     * the remaining entries.
     */
    public void loadOptionHisList() {
        optionHisAdapter.optionHisList = user.getOptionHisList();
        optionHisAdapter.notifyDataSetChanged();

        if(optionHisAdapter.optionHisList != null && optionHisAdapter.optionHisList.size() > 0){
            for(int i = 0; i < optionHisAdapter.optionHisList.size(); i++){
                if (optionHisAdapter.optionHisList.get(i).getOption_key() == 24){
                    try {
                        optionHisPresenter.getRegion(MainApplication.getInstance().getUser().getId(), CountryCodeProvider.getCountryCode(), optionHisAdapter.optionHisList.get(i).getOption_value(), i);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void onNextPageError(int error, boolean show) {
        errorPost(error, show);
    }

    /**
     * Runs the same steps as loadOptionHisList.
     */
    public void reloadOptionHisList() {
        optionHisAdapter.optionHisList = user.getOptionHisList();
        optionHisAdapter.notifyDataSetChanged();

        if(optionHisAdapter.optionHisList != null && optionHisAdapter.optionHisList.size() > 0){
            for(int i = 0; i < optionHisAdapter.optionHisList.size(); i++){
                if (optionHisAdapter.optionHisList.get(i).getOption_key() == 24){
                    try {
                        optionHisPresenter.getRegion(MainApplication.getInstance().getUser().getId(), CountryCodeProvider.getCountryCode(), optionHisAdapter.optionHisList.get(i).getOption_value(), i);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_user_ctrl_his;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        optionHisListView = findViewById(R.id.lvOptionHis);
        portraitView = findViewById(R.id.ivPortrait);
        nicknameView = findViewById(R.id.tvNickname);
        phoneNumView = findViewById(R.id.tvPhoneNum);

        Intent intent = getIntent();
        isMainUser = intent.getBooleanExtra("mainUser", true);
        // Missing ids default to 0.
        int userId = intent.getIntExtra("userId", 0);
        int homeId = intent.getIntExtra("homeId", 0);

        // There is no break, so if several homes share the id, the last match is kept.
        for(Home home : mainApplication.getUser().getHomeList()){
            if(home.getId() == homeId){
                this.home = home;
            }
        }
        // For a sub-user, user stays null when none of the home's sub-users has userId.
        if(!isMainUser) {
            for (User u : home.getSubUsers()) {
                if (u.getId() == userId) {
                    user = u;
                    break;
                }
            }
        }else{
            user = mainApplication.getUser();
        }

        // Created before the scroll listener and onResume, both of which call it.
        optionHisPresenter = new OptionHisPresenter(this, home);

        // The avatar is a local file keyed by the user's id. When there is no such file, the
        // bundled default image is shown instead; both are cropped to a circle.
        File portraitFile = AvatarFileUtils.getPortraitFile(this, "" + user.getId());
        if(!isDestroying()) {
            if(portraitFile != null && portraitFile.exists()) {
                Glide.with(this).load(portraitFile).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(portraitView);
            }else{
                Glide.with(this).load(R.drawable.touxiang_test).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(portraitView);
            }
        }

        String nickname = user.getNickname();
        // A null or empty nickname falls back to the no-name string.
        nicknameView.setText(nickname != null && !nickname.equals("")?nickname:getString(R.string.public_no_name));
        phoneNumView.setText(user.getPhone());

        optionHisListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Paging is checked only when scrolling stops, so one scroll gesture triggers at
                // most one page request.
                if(i == SCROLL_STATE_IDLE){
                    if(isScrolledToBottom(absListView)){
                        // The current row count is the offset of the next page: with 50 rows
                        // loaded, the request asks for up to 50 rows starting at 50. The main user
                        // is queried by its own id; a sub-user is queried with the main user's id
                        // plus the sub-user's id.
                        if(isMainUser)
                            optionHisPresenter.getMainUserOptionHis(user.getId(), home.getGateway().getGateway_id(), absListView.getCount(), 50);
                        else
                            optionHisPresenter.getSubUserOptionHis(mainApplication.getUser().getId(), home.getGateway().getGateway_id(),
                                    user.getId(), absListView.getCount(), 50);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh adapter is built on every resume, so paging restarts at offset 0. If the user
        // has no history list, optionHisAdapter stays unset and no request is made.
        if(user != null){
            if(user.getOptionHisList() != null) {
                optionHisAdapter = new OptionHisAdapter(this, user.getOptionHisList());
                optionHisListView.setAdapter(optionHisAdapter);

                if(isMainUser)
                    optionHisPresenter.getMainUserOptionHis(user.getId(), home.getGateway().getGateway_id(), 0, 50);
                else
                    optionHisPresenter.getSubUserOptionHis(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), user.getId(), 0, 50);
            }
        }
    }
}
