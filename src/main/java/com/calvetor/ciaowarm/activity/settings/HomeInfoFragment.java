/*
 * Shows the settings entries for one home and lets the user open each detail screen with the home
 * id. The user can also pick a hot-water preheat duration from a bottom popup wheel. The hosting
 * activity must pass the home through newInstance before the view is created, because onCreateView
 * reads it at once. onResume decides whether the boiler entry is shown, based on the gateway's
 * project id, system type and online state. preheatIndex links the wheel to the stored duration.
 * loadPreheatDuration turns seconds into a wheel position, and confirmPreheat turns the chosen
 * position back into seconds for the host activity.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Home;

import java.util.ArrayList;
import java.util.List;

import presenter.HomeFragmentPresenter;

import y4.CountryCodeProvider;
import y4.PopupHelper;

public class HomeInfoFragment extends Fragment  {
    private View attrItem, subUsersItem, boilerItem, thermostatItem, preheatItem, heatingItem, manifoldItem, redPoint;
    private Home home;
    private TextView preheatText;
    /**
     * Wheel position 0..7, where position = (hours - 0.5) * 2. For example, 0.5 h is position 0
     * and 4 h is position 7.
     */
    private int preheatIndex;
    private HomeFragmentPresenter infoPresenter;

    public static HomeInfoFragment newInstance(Home h) {

        HomeInfoFragment homeInfoFragment = new HomeInfoFragment();
        // The home is kept in a plain field, not in fragment arguments.
        homeInfoFragment.home = h;
        return homeInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_home_info, container, false);
        attrItem = view.findViewById(R.id.itemHomeAttr);
        subUsersItem = view.findViewById(R.id.itemSubUsers);
        boilerItem = view.findViewById(R.id.itemBoilerSettings);
        heatingItem = view.findViewById(R.id.itemHeatingSettings);
        preheatItem = view.findViewById(R.id.itemPreheatDuration);
        preheatText = view.findViewById(R.id.tvPreheatHous);

        manifoldItem = view.findViewById(R.id.itemManifoldSettings);
        thermostatItem = view.findViewById(R.id.itemThermostatSettings);
        redPoint = view.findViewById(R.id.vRedPoint);

        infoPresenter = new HomeFragmentPresenter(this);
        // Only a primary_user value of 0 shows the sub-user entry. Otherwise the entry keeps the
        // visibility set in the layout.
        if(home.getPrimary_user() == 0) {
            subUsersItem.setVisibility(View.VISIBLE);
        }
        loadPreheatDuration();

        bindClicks();

        // Gateways with project 42 or 53 hide both the manifold entry and the thermostat entry.
        if (home!=null&&home.getGateway()!=null&&(home.getGateway().getProject_id()==42
                ||home.getGateway().getProject_id()==53)){
            manifoldItem.setVisibility(View.GONE);
            thermostatItem.setVisibility(View.GONE);
        }

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (home!=null&&home.getGateway()!=null) {
            if (home.getGateway().getProject_id()!=42){
                // For projects other than 42, only sysType 0 with a boiler list can show the
                // entry, and only while the first boiler's receiver is online.
                if(home.getGateway().getSysType()==0&&home.getGateway().getBoilers()!=null){
                    if(home.getGateway().getBoilers().size()>0&&home.getGateway().getBoilers().get(0).getReceiver()!=null&&home.getGateway().getBoilers().get(0).getReceiver().isOnline()){
                        boilerItem.setVisibility(View.VISIBLE);
                    }else {
                        boilerItem.setVisibility(View.GONE);
                    }
                    // The region query runs only in this branch, whatever the receiver state. It
                    // is the only place this fragment asks about the region, and its result can
                    // drive updateRedPoint.
                    infoPresenter.queryRegion(MainApplication.getInstance().getUser().getId(), CountryCodeProvider.getCountryCode(), home.getRegion_id());
                }else {
                    boilerItem.setVisibility(View.GONE);
                }
            } else {
                // Project 42 needs the gateway online plus either an ext boiler or a non-empty
                // boiler list.
                if (home.getGateway().isOnline()) {
                    if (home.getGateway().getExt()!=null&&home.getGateway().getExt().getBoiler()!=null){
                        boilerItem.setVisibility(View.VISIBLE);
                    }else {
                        if (home.getGateway().getBoilers()!=null&&home.getGateway().getBoilers().size()>0){
                            boilerItem.setVisibility(View.VISIBLE);
                        }else {
                            boilerItem.setVisibility(View.GONE);
                        }
                    }
                } else {
                    boilerItem.setVisibility(View.GONE);
                }
            }
        } else {
            boilerItem.setVisibility(View.GONE);
        }
    }

    private void bindClicks(){
        attrItem.setOnClickListener(v -> openDeviceInfo(v));
        subUsersItem.setOnClickListener(v -> openSubUsers(v));
        boilerItem.setOnClickListener(v -> openBoilerSettings(v));
        manifoldItem.setOnClickListener(v -> openManifolds(v));
        thermostatItem.setOnClickListener(v -> openThermostats(v));
        heatingItem.setOnClickListener(v -> openAdvancedSettings(v));
        preheatItem.setOnClickListener(v -> onPreheatClick(v));
    }

    private void openDeviceInfo(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(), DeviceInfoActivity.class);
        intent.putExtra("homeId", home.getId());
        startActivity(intent);
    }

    private void openSubUsers(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(), MultiUserListActivity.class);
        intent.putExtra("homeId", home.getId());
        startActivity(intent);

    }

    private void openBoilerSettings(View view){
        // Screen choice: project 42 with boilers opens P53BoilerSettingsActivity, project 42
        // without boilers opens P42BoilerSettingsActivity, project 53 opens
        // P53BoilerSettingsActivity, and every other project opens BoilerSettingsActivity.
        if(home.getGateway() != null && home.getGateway().getProject_id() == 42) {
            if(home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), P53BoilerSettingsActivity.class);
                intent.putExtra("homeId", home.getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), P42BoilerSettingsActivity.class);
                intent.putExtra("homeId", home.getId());
                startActivity(intent);
            }
        } else if(home.getGateway() != null && home.getGateway().getProject_id() == 53){
            Intent intent = new Intent();
            intent.setClass(getActivity(), P53BoilerSettingsActivity.class);
            intent.putExtra("homeId", home.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BoilerSettingsActivity.class);
            intent.putExtra("homeId", home.getId());
            startActivity(intent);
        }
    }

    private void openManifolds(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ManifoldsActivity.class);
        intent.putExtra("homeId", home.getId());
        startActivity(intent);
    }

    private void openThermostats(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ThermostatsActivity.class);
        intent.putExtra("homeId", home.getId());
        startActivity(intent);
    }

    private void openAdvancedSettings(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(), AdvanceSettingsActivity.class);
        intent.putExtra("homeId", home.getId());
        startActivity(intent);
    }

    public void refreshPreheatDuration(){
        loadPreheatDuration();
    }

    private void onPreheatClick(View view) {
        showPreheatPicker();
    }

    private void onPopupDismissed(){
        System.out.println("popWindow消失");
        ((MyAppCompatActivity)getActivity()).setShade(false);
    }

    // 8 项，每半小时一档，0.5 小时至 4 小时
    private List<String> buildHourLabels() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // i = 0 gives 0.5 and i = 7 gives 4.0. The double is joined as text, so labels read
            // like "1.0" followed by the hour string.
            double hours = i / 2.0f + 0.5;
            data.add(hours + getString(R.string.public_hour));
        }
        return data;
    }

    private void selectCurrentHour(WheelPicker wheelPicker) {
        // Stored durations above 4 h wrap around. For example, 18000 s gives index 9, and 9 % 8
        // selects position 1.
        wheelPicker.setSelectedItemPosition(preheatIndex % 8);
    }

    private void confirmPreheat(WheelPicker wp, List<String> data, PopupWindow popWindow, View view) {
        // The wheel position is converted back to seconds. For example, position 3 gives (1.5 +
        // 0.5) * 3600 = 7200.
        preheatIndex = wp.getCurrentItemPosition();
        if (data != null) {
            preheatText.setText(data.get(wp.getCurrentItemPosition()));
        }
        // The new value is sent only when the host is UserCenterActivity (setBoilerMode) or
        // HomeInfoActivity (setPreheatDuration). Under any other host, only the label changes.
        if (getActivity() instanceof UserCenterActivity){
            ((UserCenterActivity) getActivity()).setBoilerMode((int) ((preheatIndex / 2.0f + 0.5) * 3600));
        }
        else if (getActivity() instanceof HomeInfoActivity){
            ((HomeInfoActivity) getActivity()).setPreheatDuration((int) ((preheatIndex / 2.0f + 0.5) * 3600));
        }
        popWindow.dismiss();
    }

    /**
     * The clicked view is not used; the method only closes the popup.
     */
    private static void dismissPopup(PopupWindow popWindow, View view) {
        popWindow.dismiss();
    }

    private void showPreheatPicker(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_preheat_hours, null);
        // The popup is full width with content height, and it is focusable so that it takes input
        // while open.
        PopupWindow popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(getActivity());
        ((MyAppCompatActivity)getActivity()).setShade(true);

        WheelPicker wpHours = (WheelPicker) contentView.findViewById(R.id.wpPreheatHours);
        TextView tvCancel = (TextView)contentView.findViewById(R.id.tvCancel);
        TextView tvOK = (TextView)contentView.findViewById(R.id.tvOK);

        List<String> data = buildHourLabels();
        if (data != null) {
            wpHours.setVisibility(View.VISIBLE);
            wpHours.setData(data);
        } else {
            wpHours.setVisibility(View.INVISIBLE);
        }
        // The selection is posted to the wheel's message queue, so it runs after the data set on
        // the line above has been handled.
        wpHours.post(() -> selectCurrentHour(wpHours));

        tvCancel.setOnClickListener((View view)-> dismissPopup(popWindow, view));

        tvOK.setOnClickListener((View view) -> confirmPreheat(wpHours, data, popWindow, view));
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // The popup is anchored through the activity's vShade view and sits at the bottom of the
        // screen.
        popWindow.showAtLocation((View) getActivity().findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(()->onPopupDismissed());
    }

    private void loadPreheatDuration(){
        try {
            if (home.getGateway().getBoilers()!=null&&home.getGateway().getBoilers().size()>0&&home.getGateway().getBoilers().get(0).getDhw_preheat()!=null){
                // The duration is in seconds and the result is truncated. For example, 5400 gives
                // (1.5 - 0.5) * 2 = 2, while 2700 gives 0.5, which becomes 0.
                preheatIndex  = (int)((((float)home.getGateway().getBoilers().get(0).getDhw_preheat().getDuration()/3600.0f)-0.5)*2);
                // The label shows the exact float hours, so 2700 reads as "0.75" even though the
                // wheel index is 0.
                preheatText.setText((float)home.getGateway().getBoilers().get(0).getDhw_preheat().getDuration()/3600.0f + getResources().getString(R.string.public_hour));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * regionId is not used. A non-empty result list shows the red dot, and a null or empty list
     * hides it.
     */
    public void updateRedPoint(String regionId, List<Region> result){
        if (result!=null&&result.size()!=0){
            redPoint.setVisibility(View.VISIBLE);
        }else {
            redPoint.setVisibility(View.GONE);
        }
    }

    public void onCodeResult(int errorCode, boolean isClient){
    }


}
