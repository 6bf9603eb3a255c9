/*
 * Shows energy statistics for one gateway as swipeable tabs and offers a monthly report. onCreate
 * finds the gateway whose id matches the intent's "gatewayId" extra among the current user's
 * homes. It then builds gas, electricity and hot-water fragments, plus a heating-gas tab when the
 * first boiler has cumulative heating gas, and asks EnergyStatisticsPresenter for report info.
 * updateReportButton stores the month and auth that the report button later passes on, and shows
 * the button only for the previous month. Fragments read the found gateway through getGateway.
 */
package com.calvetor.ciaowarm.activity.statistics;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.common.MyViewPager;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;

import java.util.ArrayList;
import java.util.List;

import w4.EnergyStatisticsPresenter;

import util.DateUtil;

public class EnergyStatisticsActivity extends MyAppCompatActivity {
    @Override
    public int mainLayoutId() {
        return R.layout.activity_statistics;
    }

    /**
     * Null when no home of the user holds a gateway with the requested id; the toolbar's detail
     * action then does nothing and GasFragment loads nothing.
     */
    private Gateway gateway;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private TextView referenceText;
    private Button reportButton;

    /**
     * Kept from the last updateReportButton call and read by the report button's click handler at
     * click time; before any call they are 0 and null.
     */
    private int month;
    private String auth;

    public Gateway getGateway() {
        return gateway;
    }

    public void onStateChanged(int index, boolean active) {

    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false,
                true, false, true);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.statistics_title));
        myToolBar.setRightText(getString(R.string.statistics_detail));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                EnergyStatisticsActivity.this.finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {
                if (gateway == null) {
                    return;
                }
                Intent intent = new Intent(EnergyStatisticsActivity.this, DetailEnergyStatisticsActivity.class);
                // The detail screen receives the id under the key "gateway_id".
                intent.putExtra("gateway_id", gateway.getGateway_id());
                startActivity(intent);
            }
        });
    }

    public void updateReportButton(int year, int month, String auth) {
        this.month = month;
        this.auth = auth;
        // Both sides count months as year*12 + month: the current month from getCurrentMonth as
        // is, and the report month from its 1-based value minus one. With current month index c in
        // year Y, a report for month c of Y gives (12Y+c) - (12Y+c-1) = 1, so the button is shown.
        // With current index 0, month 12 of Y-1 gives 12Y - (12Y-1) = 1 as well.
        int monthLow = DateUtil.getCurrentYear() * 12 + DateUtil.getCurrentMonth();
        int monthHigh = year * 12 + month - 1;
        // Only the report of the previous month is offered
        if (monthLow - monthHigh == 1) {
            reportButton.setText(getString(R.string.statistics_check_report, DateUtil.getMonthText(month)));
            reportButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.GONE);
        }
    }

    private EnergyStatisticsPresenter statisticsClient;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statisticsClient = new EnergyStatisticsPresenter(this);

        int gatewayId = getIntent().getIntExtra("gatewayId", 0);

        // Scans every home and skips homes without a gateway; if several gateways share the id,
        // the last one wins. A missing extra gives id 0.
        if (MainApplication.getInstance().getUser().getHomeList() != null) {
            for (Home home : MainApplication.getInstance().getUser().getHomeList()) {
                if (home.getGateway() != null) {
                    if ( home.getGateway().getGateway_id() == gatewayId) {
                        gateway = home.getGateway();
                    }
                }
            }
        }

        tabLayout = findViewById(R.id.tlEnergy);
        viewPager = findViewById(R.id.vpEnergy);
        referenceText = findViewById(R.id.textView15);
        reportButton = findViewById(R.id.btEnergyReport);

        // The requested id is shown even when no gateway was found for it.
        referenceText.setText(getString(R.string.statistics_reference_only) + "[" + gatewayId + "]");

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new GasFragment());
        fragmentList.add(new ElectricityFragment());
        fragmentList.add(new DhwFragment());
        String[] titles = null;
        if (gateway != null && gateway.getBoilers() != null) {
            if (gateway.getBoilers().size() > 0) {
                Boiler boiler = gateway.getBoilers().get(0);
                // Heating gas is inserted at index 1 so the fragment order matches the four titles
                // below; the three other title branches are identical and match the list without
                // it, since tabs take their labels from these titles by position.
                if (boiler.getCum_gas_heating() > 0) {
                    fragmentList.add(1, new HeatingGasFragment());
                    titles = new String[]{
                            getString(R.string.statistics_gas),
                            getString(R.string.statistics_gas_heating),
                            getString(R.string.statistics_electricity),
                            getString(R.string.statistics_dhw)
                    };
                } else {
                    titles = new String[]{
                            getString(R.string.statistics_gas),
                            getString(R.string.statistics_electricity),
                            getString(R.string.statistics_dhw)
                    };
                }
            } else {
                titles = new String[]{
                        getString(R.string.statistics_gas),
                        getString(R.string.statistics_electricity),
                        getString(R.string.statistics_dhw)
                };
            }
        } else {
            titles = new String[]{
                    getString(R.string.statistics_gas),
                    getString(R.string.statistics_electricity),
                    getString(R.string.statistics_dhw)
            };
        }

        TitleFragmentPagerAdapter pagerAdapter = new TitleFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList, titles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setAllowScroll(true);
        tabLayout.setupWithViewPager(viewPager);

        reportButton.setOnClickListener(v -> {
            Intent i = new Intent();
            i.putExtra("month", month);
            i.putExtra("auth", auth);
            i.setClass(this, EnergyReportActivity.class);
            startActivity(i);
        });

        statisticsClient.getReportInfo(MainApplication.getInstance().getUser().getId(), gatewayId);
    }
}
