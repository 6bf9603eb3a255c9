/*
 * Reads the extra homeId (0 when it is absent) and looks up that home in the logged-in user's home
 * list. For a home whose gateway has at least one boiler, it asks BoilerApi for the first boiler's
 * fault history, passing 0 and PAGE_LENGTH. The JSON reply is parsed into BoilerHistoryFault
 * objects and turned into one text line per fault in an ArrayAdapter. If no home matches or it has
 * no boiler, no request is sent and the list stays empty.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Boiler;
import com.calvetor.model.BoilerHistoryFault;
import com.calvetor.model.Home;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import json.GsonHolder;
import presenter.JsonResultCallback;
import util.DateUtil;

/**
 * Fault history of the first boiler of one home (extra homeId): the latest faults, newest as the
 * server sends them, one line each with time and code.
 */
public class BoilerErrorHisActivity extends MyAppCompatActivity {
    /**
     * Sent as the length of the single page requested; no further page is loaded.
     */
    private static final int PAGE_LENGTH = 50;

    private ArrayAdapter<String> adapter;
    private TextView noHisText;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_boiler_error_his;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_error_his));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onMiddleClick() {
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = findViewById(R.id.lvErrorHis);
        noHisText = findViewById(R.id.tvNoErrorHis);
        // Backed by a resizable ArrayList so clear() and add() work; a fixed-size list would make
        // them throw.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        int homeId = getIntent().getIntExtra("homeId", 0);
        // The loop does not stop at the first match, so every home with this id sends its own
        // request.
        for (Home home : mainApplication.getUser().getHomeList()) {
            // Each link in the chain may be missing; a home without a gateway or boilers is
            // skipped.
            if (home.getId() == homeId && home.getGateway() != null && home.getGateway().getBoilers() != null
                    && home.getGateway().getBoilers().size() > 0) {
                Boiler boiler = home.getGateway().getBoilers().get(0);
                BoilerApi.getBoilerErrorHis(mainApplication.getUser().getId(), home.getGateway().getGateway_id(),
                        boiler.getBoiler_id(), 0, PAGE_LENGTH, new JsonResultCallback() {
                            @Override
                            public void onOk(String json) {
                                showFaults(json);
                            }

                            @Override
                            public void onError(int code, boolean isTimeout) {
                                errorPost(code, isTimeout);
                            }
                        });
            }
        }
    }

    private void showFaults(String json) {
        List<BoilerHistoryFault> faults = null;
        try {
            // A TypeToken supplies the generic list type that Gson needs for an array of faults.
            faults = GsonHolder.gson().fromJson(json, new TypeToken<ArrayList<BoilerHistoryFault>>() {
            }.getType());
        } catch (RuntimeException e) {
            // Malformed JSON is handled as an empty history rather than crashing the screen.
            faults = null;
        }
        // Cleared first, so a later reply replaces the lines instead of appending to them.
        adapter.clear();
        if (faults != null) {
            for (BoilerHistoryFault fault : faults) {
                // Each line is a resource string filled with the fault time, formatted as
                // year-month-day hour:minute, and the fault code.
                adapter.add(getString(R.string.settings_boiler_error_his_item,
                        DateUtil.format(fault.getTime(), "yyyy-MM-dd HH:mm"), fault.getCode()));
            }
        }
        adapter.notifyDataSetChanged();
        // The empty-history text appears whenever there is no line, including after a parse
        // failure or a null reply.
        noHisText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
