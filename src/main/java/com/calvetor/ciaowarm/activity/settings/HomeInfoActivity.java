/*
 * Shows the settings page of one home, chosen by the "homeId" intent extra, and hosts a
 * HomeInfoFragment for that home in the flHomeInfo container. onCreate finds the home in the
 * user's home list and builds the presenter and fragment around it. onResume asks the presenter
 * for the gateway and the home list again each time the screen returns, and it resets the title.
 * The fragment calls setPreheatDuration with a value in seconds. onRequestDone makes the fragment
 * reload the duration it shows.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Home;

import q4.ActivityView;

import presenter.HomeInfoPresenter;

public class HomeInfoActivity extends MyAppCompatActivity implements ActivityView {
    private HomeInfoPresenter presenter;
    private Home home;
    private HomeInfoFragment fragment;

    @Override
    public void onRequestDone() {
        fragment.refreshPreheatDuration();
    }

    public void onErrorCode(int errorCode, boolean isClient) {
        errorPost(errorCode, isClient);
    }

    @Override
    public void onRequestError(int statusCode, boolean isClient) {

    }

    public void onDataUpdated(){
    }

    public void onLogoutCode(int code, boolean isShow) {
        // Only code 3 with isShow set logs the user out; any other code is ignored here.
        if(isShow && code == 3){
            logout();
        }
    }

    public void showGatewayName() {
        myToolBar.setMiddleText(home.getGateway().getName());
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. The loop does not break, so if two homes share the id, the last
        // one wins.
        int hid = getIntent().getIntExtra("homeId",0);
        for (Home h : mainApplication.getUser().getHomeList()) {
            if (h.getId()==hid){
                home = h;
            }
        }
        presenter = new HomeInfoPresenter(this, home);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The title is the gateway name. onResume and showGatewayName set it again in the same
        // way.
        myToolBar.setMiddleText(home.getGateway().getName());
        fragment = HomeInfoFragment.newInstance(home);
        transaction.replace(R.id.flHomeInfo, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.queryGateway(mainApplication.getUser().getId(), home.getGateway().getGateway_id());
        presenter.queryHomeList(mainApplication.getUser().getId());
        myToolBar.setMiddleText(home.getGateway().getName());
    }

    public void setPreheatDuration(int duration){
        // With no boilers, the request is skipped and the user gets no feedback.
        if (home.getGateway().getBoilers() == null || home.getGateway().getBoilers().isEmpty()) {
            return;
        }
        // Only the first boiler gets the preheat setting. For example, a picker choice of 1.5
        // hours arrives here as 5400.
        presenter.setDhwPreheat(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), home.getGateway().getBoilers().get(0).getBoiler_id(), duration);
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_home_info;
    }
}
