/*
 * Lists the join requests held by one home's gateway and lets the user act on them. onCreate finds
 * the home by the "homeId" extra, hands the gateway's applies list to ApplyAdapter and builds
 * ApplyPresenter around that gateway. Every onResume asks the presenter to reload the list for the
 * current user and gateway. Success callbacks read the list back from the gateway, put it in the
 * adapter and redraw. handleApply and updateApplyStatus pass actions on to the presenter, and all
 * error callbacks go to errorPost.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Apply;
import com.calvetor.model.Home;

import java.util.List;

import q4.ErrorView;
import q4.SubUserView;

import u4.ApplyAdapter;

import w4.ApplyPresenter;

public class NotifyActivity extends MyAppCompatActivity implements SubUserView, ErrorView {
    private ApplyPresenter presenter;
    private Home home;
    private List<Apply> applies;
    private ListView listView;
    private ApplyAdapter adapter;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_notify;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = findViewById(R.id.lvApply);
        // Defaults to 0 when the extra is absent.
        int homeId = getIntent().getIntExtra("homeId", 0);
        // The loop does not stop at a match, so if several homes share the id the last one is
        // kept.
        for (Home h : mainApplication.getUser().getHomeList()) {
            if (h.getId() == homeId) {
                home = h;
            }
        }

        // The adapter starts with the list the gateway already holds; onResume then asks for a
        // fresh one.
        applies = home.getGateway().getApplies();
        initAdapter();
        presenter = new ApplyPresenter(this, this, home.getGateway());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the list is requested on opening and on every return
        // to the screen.
        presenter.getApplyList(mainApplication.getUser().getId(), home.getGateway().getGateway_id());
    }

    private void initAdapter() {
        adapter = new ApplyAdapter(NotifyActivity.this, applies);
        listView.setAdapter(adapter);
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_multi_accounts_notify));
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

    public void handleApply(int applyId, boolean status) {
        // Sends the current user and the home's gateway id along with the request id and the
        // choice.
        presenter.handleApply(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), applyId, status);

    }

    public void updateApplyStatus(int applyId, int status) {
        presenter.updateApplyStatus(applyId, status);
    }

    @Override
    public void onGetAppliesError(int errorCode, boolean dialog) {
        errorPost(errorCode, dialog);
    }

    @Override
    public void onGetAppliesSuccess() {
        // The list is read again from the gateway instead of using the held reference, then given
        // to the adapter.
        applies = home.getGateway().getApplies();
        adapter.applies = applies;
        adapter.notifyDataSetChanged();
        Log.w(TAG, "获取申请列表成功");
    }

    @Override
    public void onHandleApplySuccess() {
        applies = home.getGateway().getApplies();
        adapter.applies = applies;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateApplySuccess() {
        // Only redraws; the adapter keeps its current list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHandleApplyError(int errorCode, boolean dialog) {
        errorPost(errorCode, dialog);
    }

    @Override
    public void onUpdateApplyError(int errorCode, boolean dialog) {
        errorPost(errorCode, dialog);
    }
}
