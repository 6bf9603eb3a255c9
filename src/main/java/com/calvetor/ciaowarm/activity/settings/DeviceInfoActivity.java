/*
 * Shows one home's gateway settings (name, home area, home type, region and gateway id) and lets
 * the user change each of them. onCreate finds the Home in the user's cached home list by the
 * homeId extra, builds a HomeInfoPresenter2 on it, fills the rows through refreshHomeInfo and
 * binds the row clicks. Name and area are edited in other activities, whose results come back
 * through onActivityResult under request codes 0 and 1. Type and region are picked in bottom
 * popups that turn on a shade while they are open. Each new value is shown at once and sent to the
 * presenter, and every ...Error method passes its arguments straight to errorPost.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.cityPicker.RegionPicker;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Home;

import java.util.ArrayList;
import java.util.List;

import q4.RegionListView;

import presenters.HomeInfoPresenter2;

import y4.CountryCodeProvider;
import y4.PopupHelper;

public class DeviceInfoActivity extends MyAppCompatActivity implements RegionListView {

    private View nicknameLayout;
    private View homeAreaLayout;
    private View homeTypeLayout;
    private View locationLayout;
    /**
     * Red dot beside the region row. It is shown when the region list query returns at least one
     * region, and hidden when that list is empty or once a region is picked.
     */
    private View redPointView;
    private TextView deviceNameText;
    private TextView homeAreaText;
    private TextView homeTypeText;
    private TextView locationText;
    private TextView imeiText;

    private HomeInfoPresenter2 presenter;

    // 当前所选择的家
    private Home home;
    /**
     * Wheel position last confirmed in the home-type popup, which is sent as the home type.
     * Positions 0, 1 and 2 line up with the codes used by getHomeTypeName.
     */
    private int homeTypeId;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false,false,true,false,false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_home_info));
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

    /**
     * 设备名称保存成功
     */
    public void onNameSaved() {}

    public void onNameError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    /**
     * 地点保存成功
     */
    public void onLocationSaved() {}

    public void onLocationError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    /**
     * 发生错误
     * @param requestId
     * @param success
     */
    @Override
    public void onRequestError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    @Override
    public void onHomeChanged(int newHomeId) {
        // 更新
        refreshHomeInfo();
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_device_info;
    }

    /**
     * 保存设备名称或面积
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes match the launches: 0 comes from openDeviceNameEdit and 1 from
        // openHomeAreaEdit. Any result other than RESULT_OK changes nothing.
        switch (requestCode){
            case 0:
                if(resultCode == Activity.RESULT_OK){
                    // The new name is shown before the server answers. The update is keyed by the
                    // user id and this home's gateway id.
                    String name = intent.getStringExtra("name");
                    deviceNameText.setText(name);
                    presenter.updateDeviceName(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), name);
                }
                break;
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    String area = intent.getStringExtra("area");
                    homeAreaText.setText(area);
                    // The area extra must hold a whole number, because Integer.parseInt throws on
                    // any other text. For example, "85" is shown as 85 and sent as 85.
                    presenter.updateHomeArea(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), Integer.parseInt(area));
                }
                break;
        }
    }

    public void onHomeAreaSaved() { }

    public void onHomeAreaError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    /**
     * 保存区域类型成功的情况
     */
    public void onHomeTypeSaved() {}

    public void onHomeTypeError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without a homeId extra the lookup uses 0. If no cached home has that id, home stays null
        // and refreshHomeInfo leaves the rows unset.
        int homeId = intent.getIntExtra("homeId", 0);
        for (Home currentHome : mainApplication.getUser().getHomeList()) {
            if (currentHome.getId() == homeId) {
                this.home = currentHome;
                break;
            }
        }

        // 创建presenter
        presenter = new HomeInfoPresenter2(this, this.home);

        nicknameLayout = findViewById(R.id.clNickname);
        homeAreaLayout = findViewById(R.id.clHomeArea);
        homeTypeLayout = findViewById(R.id.clHomeType);
        locationLayout = findViewById(R.id.clLocation);
        deviceNameText = (TextView)findViewById(R.id.tvDeviceName);
        homeAreaText = (TextView)findViewById(R.id.tvHomeArea);
        homeTypeText = (TextView)findViewById(R.id.tvHomeType);
        locationText = (TextView)findViewById(R.id.tvLocation);
        redPointView = findViewById(R.id.vRedPoint);
        imeiText = (TextView)findViewById(R.id.tvGatewayId);

        // The views have to be found above before refreshHomeInfo writes into them.
        refreshHomeInfo();
        bindClickListeners();
    }

    private void showRegionPicker(){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.pop_city_list, null);
        final PopupWindow popupWindow = new PopupWindow(popUpView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take focus, so back can dismiss it, and the dismiss
        // listener below then clears the shade turned on next.
        popupWindow.setFocusable(true);
        PopupHelper.prepare(this);
        DeviceInfoActivity.this.setShade(true);
        RegionPicker regionPicker = popUpView.findViewById(R.id.regionPicker);

        // Preselects the home's current region in the picker.
        regionPicker.setCurrentRegion(home.getRegion_id());

        regionPicker.setOnRegionSelected((regionId, regionName) -> {
            onRegionSelected(popupWindow, regionId, regionName);
        });

        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // Slides in at the bottom of the window that holds the shade view.
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        // Every dismissal, whether from a selection or otherwise, runs onRegionPopupDismissed,
        // which turns the shade off again.
        popupWindow.setOnDismissListener(this::onRegionPopupDismissed);
    }

    private void showHomeTypePicker() {
        // 获取LayoutInflater
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.pop_house_type, null);

        final PopupWindow popupWindow = new PopupWindow(popUpView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        PopupHelper.prepare(DeviceInfoActivity.this);
        DeviceInfoActivity.this.setShade(true);
        // 房屋类型滚轮
        WheelPicker wheelPicker = popUpView.findViewById(R.id.wpHouseType);
        TextView textViewCancel = popUpView.findViewById(R.id.tvCancel);
        TextView textViewOK = popUpView.findViewById(R.id.tvOK);
        // 初始化选项列表
        List<String> data = getHomeTypeList();
        // getHomeTypeList returns null only when a string lookup throws. In that case the wheel is
        // hidden, and OK still sends the wheel position but leaves the label untouched.
        if (data != null) {
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(data);
            try {
                // Posting delays the preselection until the wheel has handled its new data. For
                // example, home type 2 then lands on the third entry.
                wheelPicker.post(() -> selectHomeTypeInPicker(wheelPicker));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            wheelPicker.setVisibility(View.INVISIBLE);
        }
        textViewCancel.setOnClickListener(v -> DeviceInfoActivity.this.dismissWindow(popupWindow, v));
        // OK commits the wheel position, while Cancel only dismisses. Both dismissals clear the
        // shade through the listener set below.
        textViewOK.setOnClickListener(v -> onHomeTypeConfirmed(wheelPicker, data, popupWindow, v));

        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(this::onHomeTypePopupDismissed);
    }

    private static void dismissWindow(PopupWindow window, View view) {
        window.dismiss();
    }

    /**
     * Maps home type codes 0, 1 and 2 to the apartment, house and office labels. Any other code
     * shows an empty string.
     */
    private String getHomeTypeName(int homeType) {
        switch (homeType) {
            case 0:
                return getResources().getString(R.string.settings_apartment);
            case 1:
                return getResources().getString(R.string.settings_house);
            case 2:
                return getResources().getString(R.string.settings_office);
        }
        return "";
    }


    /**
     * 刷新显示的家信息
     */
    private void refreshHomeInfo(){
        // Fills every row from the cached home, then asks the presenter for the region name and
        // the region list. Both requests are keyed by the user id, the country code and the home's
        // region id.
        if (home != null) {
            deviceNameText.setText(home.getGateway().getName());
            // The gateway id is shown with each digit 4 replaced by the letter A, so 1424 is
            // displayed as 1A2A.
            imeiText.setText((""+home.getGateway().getGateway_id()).replace("4", "A"));
            // Joining with an empty string turns the numeric area into text.
            homeAreaText.setText(""+home.getHome_area());
            homeTypeText.setText(getHomeTypeName(home.getHome_type()));

            presenter.queryRegionName(mainApplication.getUser().getId(), CountryCodeProvider.getCountryCode(), home.getRegion_id());
            presenter
                    .queryRegionList(mainApplication.getUser().getId(), CountryCodeProvider.getCountryCode(), home.getRegion_id());
        }
    }

    /**
     * The index order must match getHomeTypeName, because the chosen wheel position is sent as the
     * home type.
     */
    private List<String> getHomeTypeList() {
        try {
            List<String> homeTypeList = new ArrayList<>();
            homeTypeList.add(0, getResources().getString(R.string.settings_apartment));
            homeTypeList.add(1, getResources().getString(R.string.settings_house));
            homeTypeList.add(2, getResources().getString(R.string.settings_office));
            return homeTypeList;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 监听器绑定
     */
    private void bindClickListeners() {

        // 设备昵称
        nicknameLayout.setOnClickListener(this::openDeviceNameEdit);

        // 家庭面积
        homeAreaLayout.setOnClickListener(this::openHomeAreaEdit);
        // 家庭类型
        homeTypeLayout.setOnClickListener(this::onHomeTypeClick);

        // 所在地区
        locationLayout.setOnClickListener(this::onLocationClick);
    }

    private void openDeviceNameEdit(View v) {
        Intent intent = new Intent();
        intent.setClass(DeviceInfoActivity.this, DeviceNameEditActivity.class);
        intent.putExtra("name", this.home.getGateway().getName());
        startActivityForResult(intent, 0);
    }

    private void openHomeAreaEdit(View v) {
        Intent intent = new Intent();
        intent.setClass(DeviceInfoActivity.this, HomeAreaEditActivity.class);
        intent.putExtra("area", this.home.getHome_area());
        startActivityForResult(intent, 1);
    }

    private void onHomeTypeClick(View v) {
        showHomeTypePicker();
    }

    private void onLocationClick(View v){
        showRegionPicker();
    }

    /**
     * The label is updated and the popup closed before the request is sent. If any step throws,
     * the later steps, including hiding the red dot, are skipped.
     */
    private void onRegionSelected(PopupWindow popupWindow, String regionId, String regionName) {
        try {
            locationText.setText(regionName);
            popupWindow.dismiss();
            String countryCode = CountryCodeProvider.getCountryCode();
            presenter.updateRegion(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), regionId, countryCode);
            // 隐藏小红点
            redPointView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 点击空白区域消失事件
    private void onRegionPopupDismissed() {
        System.out.println("popWindow消失");
        DeviceInfoActivity.this.setShade(false);
    }

    private void selectHomeTypeInPicker(WheelPicker wheelPicker) {
        // The stored home type is used directly as the wheel index.
        wheelPicker.setSelectedItemPosition(home.getHome_type());
    }

    private void onHomeTypeConfirmed(WheelPicker wheelPicker, List<String> data, PopupWindow popupWindow, View v) {
        // Read again from the wheel, so the position sent is the one shown when OK was pressed.
        homeTypeId = wheelPicker.getCurrentItemPosition();
        if (data != null) {
            homeTypeText.setText(data.get(wheelPicker.getCurrentItemPosition()));
        }
        popupWindow.dismiss();

        int homeID = mainApplication.getUser().getId();

        // The first argument is the user id despite the local name. The new type goes out with the
        // home's gateway id.
        presenter.updateHomeType(homeID, home.getGateway().getGateway_id(), homeTypeId );
    }

    // 点击空白区域消失事件
    private void onHomeTypePopupDismissed() {
        System.out.println("popWindow消失");
        DeviceInfoActivity.this.setShade(false);

    }

    public void onRegionListError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    public void onRegionNameError(int requestId, boolean success) {
        errorPost(requestId, success);
    }

    public void onRegionNameLoaded(String districtName, List<Region> regionList) {
        // A null list leaves the location label as it is.
        if (regionList == null) {
            return;
        }
        // Every region whose id equals districtName sets the label, so among duplicates the last
        // match wins. No match leaves the label unchanged.
        for (Region region : regionList) {
            if (region.getId().equals(districtName)) {
                locationText.setText(region.getName());
            }
        }
    }

    public void onRegionListLoaded(String parentId, List<Region> regionList) {
        // The dot marks that the region list query returned at least one region, and it goes away
        // when the list is null or empty.
        if (regionList == null || regionList.size() == 0) {
            redPointView.setVisibility(View.GONE);
        } else {
            redPointView.setVisibility(View.VISIBLE);
        }
    }
}
