/*
 * Lists the manifolds of one home's gateway and keeps the list current. onCreate finds the home
 * whose id matches the "homeId" extra, takes its gateway and builds the adapter over that
 * gateway's manifolds. Row taps open ManifoldActivity, and the add button opens
 * CheckCameraPermissionActivity with the gateway id. observeWebSocketBusAction then subscribes to
 * two LiveEventBus channels whose handlers only redraw that adapter, so both depend on the gateway
 * and adapter set up earlier in onCreate.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.settings.adapter.ManifoldsAdapter;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Manifold;
import com.calvetor.model.Properties;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Iterator;
import java.util.List;

import listener.ItemClickListener;

import v4.BoilerEvent;

import presenter.ManifoldPresenter;

public class ManifoldsActivity extends MyAppCompatActivity {
    private ManifoldsAdapter adapter;
    /**
     * Home id from the launching intent, 0 when the extra is missing; it is also forwarded to
     * ManifoldActivity on a row tap.
     */
    private int homeId;
    private ManifoldPresenter presenter;
    private RecyclerView recyclerView;
    private View addButton;
    /**
     * Gateway of the matched home; it stays null if no home matched, and is read by the click
     * handlers and the property event handler.
     */
    private Gateway gateway;

    /**
     * 集分水器属性变化消息广播通知
     * @param boilerEvent 事件
     */
    private void onManifoldPropertyChanged(BoilerEvent boilerEvent) {
        // Events with no property ids are ignored. A redraw happens only when the event's device
        // id matches a manifold on this gateway and the ids include MANIFOLD_NAME.
        List<Integer> manifoldPropertyList = boilerEvent.getPropertyIds();
        if (manifoldPropertyList != null && manifoldPropertyList.size() > 0) {
            int manifoldId = boilerEvent.getDeviceId();
            if (gateway != null && gateway.getManifolds() != null) {
                for (Manifold manifold : gateway.getManifolds()) {
                    // Matching is by the event's device id against each manifold id, so an event
                    // for a device that is not one of this gateway's manifolds falls through the
                    // loop with no effect.
                    if (manifold.getManifold_id() == manifoldId) {
                        for (Integer manifoldProperty : manifoldPropertyList) {
                            Log.d(TAG, "收到ID:" + manifoldId + "b集分水器消息广播通知，属性ID：" + manifoldProperty + ";属性名称：" + Properties.getPropertyName(manifoldProperty));
                            //仅该属性变化时更新界面
                            switch (manifoldProperty) {
                                case Properties.MANIFOLD_NAME:
                                    // Redraws the whole list rather than one row; an event that
                                    // lists MANIFOLD_NAME twice redraws twice.
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Only the first manifold with this id is handled; the rest of the list is
                        // not scanned.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 集分水器刷新
     * @param boilerEvent 事件
     */
    private void onManifoldRefresh(BoilerEvent boilerEvent) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 订阅Websocket广播通知
     */
    private void observeWebSocketBusAction() {
        // Both subscriptions use this activity as lifecycle owner, so they end with it and need no
        // manual removal.
        LiveEventBus.get("manifoldData", BoilerEvent.class).observe(this, this::onManifoldPropertyChanged);
        // A removed manifold has already left the gateway's list; this redraws the rows.
        LiveEventBus.get("removeManifold", BoilerEvent.class).observe(this, this::onManifoldRefresh);
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_manifold_list));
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
    public int mainLayoutId() {
        return R.layout.activity_manifolds;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Defaults to 0 when the extra is absent; unless some home has id 0, no home then matches
        // and gateway and adapter both remain null.
        homeId = getIntent().getIntExtra("homeId", 0);
        Iterator<Home> iterator = this.mainApplication.getUser().getHomeList().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Home next = iterator.next();
            if (next.getId() == homeId) {
                gateway = next.getGateway();
                adapter = new ManifoldsAdapter(gateway.getManifolds());
                adapter.setOnRecyclerViewListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        // Rechecks the bound because the gateway's list can shrink, as after a
                        // removeManifold event, between drawing a row and tapping it.
                        if (gateway.getManifolds() != null && gateway.getManifolds().size() > i) {
                            Intent intent = new Intent();
                            intent.setClass(ManifoldsActivity.this, ManifoldActivity.class);
                            intent.putExtra("homeId", homeId);
                            // Passes the manifold's own id rather than its row position, so the
                            // receiving screen gets a value independent of list order.
                            intent.putExtra("manifoldId", gateway.getManifolds().get(i).getManifold_id());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public boolean onItemLongClick(int i) {
                        return false;
                    }
                });
                break;
            }
        }
        presenter = new ManifoldPresenter(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvManifolds);
        addButton = findViewById(R.id.llAdd);
        // Without a matched home the RecyclerView gets no adapter and shows nothing.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        this.addButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(ManifoldsActivity.this, CheckCameraPermissionActivity.class);
            intent.putExtra("gatewayId", gateway.getGateway_id());
            startActivity(intent);
        });
        // Subscribed last, once the adapter exists, because both event handlers call
        // notifyDataSetChanged on it.
        observeWebSocketBusAction();
    }
}
