/*
 * Collects four pieces of basic information for one of the user's homes before the user goes on: a
 * device name, a house area, a house type and a region. The four boolean flags are set by text
 * watchers and by two bottom popup pickers, and the confirm button is enabled only while all four
 * are true. DeviceInfoPresenter loads the home's info when the screen is created. On confirm it
 * gets the user id, the gateway id, the trimmed name, the area as an int, the type index, the area
 * code and the country code. navigateToMainControl then opens the main control screen for this
 * home and closes this one.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.cityPicker.RegionPicker;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Home;

import java.util.ArrayList;
import java.util.List;

import q4.ActivityView;

import w4.DeviceInfoPresenter;

import y4.CountryCodeProvider;
import y4.PopupHelper;

/*
 * 注册完成之后的填写设备基础信息的界面
 * 必要参数 homeIndex（从上个页面传过来 用户中心内家列表中的家的下标）
 * */
public class EnterDeviceInfoActivity extends MyAppCompatActivity implements ActivityView {
    // presenter
    private DeviceInfoPresenter presenter;

    private EditText deviceNameInput, houseAreaInput;
    private TextView homeTypeText, locationText;
    private Button confirmButton;

    // 数据
    private Home home;   // 传过来的家
    private View locationRow, homeTypeRow;              //  位置 类型的整行view
    /**
     * Wheel position of the chosen type; by the order in buildHouseTypes, 0 is apartment, 1 is
     * house and 2 is office.
     */
    private int homeTypeIndex;   // 存储房屋类型
    /**
     * Holds the region picker's area code; the readable address goes only to locationText.
     */
    private String location;    // 地区编码

    // 标志位
    private boolean locationSelected, homeTypeSelected, nameFilled, areaFilled;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_enter_device_info;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(false, false, false,
                true, false ,false
        );
        myToolBar.setMiddleText(getResources().getString(R.string.login_register_base_info));
    }

    /*
    * 注册或设置第一次进入
    * 必要参数：homeIndex
    * */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        * 初始化变量
        * */
        int homeIndex = getIntent().getIntExtra("homeIndex", 0);
        // A missing homeIndex extra falls back to 0, the first home in the user's list.
        home = mainApplication.getUser().getHomeList().get(homeIndex);
        deviceNameInput = findViewById(R.id.etDeviceName);
        houseAreaInput = findViewById(R.id.etHouseArea);
        homeTypeText = findViewById(R.id.tvHomeType);
        locationText = findViewById(R.id.tvLocation);
        confirmButton = findViewById(R.id.btnConfirm);
        locationRow = findViewById(R.id.clLocation);
        homeTypeRow = findViewById(R.id.clHomeType);

        // 初始化presenter
        presenter = new DeviceInfoPresenter(this, home);

        // 初始化标志位
        locationSelected = false; homeTypeSelected = false;
        areaFilled = false; nameFilled = false;
        // Starts disabled; only updateConfirmEnabled turns it on, once all four flags are true.
        confirmButton.setEnabled(false);

        bindListeners();
        presenter.loadHomeInfo(mainApplication.getUser().getId(), home);
    }

    /*
     * 绑定事件
     * */
    private void bindListeners() {
        // 点击地址
        locationRow.setOnClickListener(v -> {
            showCityPicker();
        });
        // 点击房屋类型
        homeTypeRow.setOnClickListener(v -> {
            showHouseTypePicker();
        });
        //  点击确认
        confirmButton.setOnClickListener(v -> {
            // 请求接口
            presenter.submitDeviceInfo(mainApplication.getUser().getId(),
                    home.getGateway().getGateway_id(),
                    deviceNameInput.getText().toString().trim(),
                    Integer.parseInt(houseAreaInput.getText().toString().trim()),
                    homeTypeIndex, location, CountryCodeProvider.getCountryCode());
        });
        //  设备名称输入框
        deviceNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a name made only of spaces count as empty; for example, "  "
                // becomes "" and nameFilled stays false.
                nameFilled = !deviceNameInput.getText().toString().trim().equals("");
                updateConfirmEnabled();
            }
        });
        // 房屋面积输入框
        houseAreaInput.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;//监听前的文本

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so that afterTextChanged can check its length.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is updated before the length check; the setText below runs this watcher
                // again, which sets the flag and the button once more for the shortened text.
                areaFilled = !houseAreaInput.getText().toString().trim().equals("");
                updateConfirmEnabled();

                // Allows at most three characters. For example, typing a fourth digit into "123"
                // gives "1234" with the cursor at 4. delete(3, 4) then removes just that digit and
                // the cursor goes back to 3. On the nested pass the text is three long, so nothing
                // more is deleted.
                int editSum = 3;// 限制最长三位数
                    int selectionStart = houseAreaInput.getSelectionStart();
                    int selectionEnd = houseAreaInput.getSelectionEnd();

                    if (temp.length() > editSum) {
                        String string = getString(R.string.settings_max_input_length, editSum);
                                Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
                        s.delete(selectionStart - 1, selectionEnd);
                        houseAreaInput.setText(s);
                        houseAreaInput.setSelection(Math.min(selectionStart - 1, houseAreaInput.length()));
                }


            }
        });
    }

    // 更新“确认”按钮的状态
    private void updateConfirmEnabled(){
        /*
         * 更新按钮状态
         * */
        if(locationSelected && homeTypeSelected && areaFilled && nameFilled){
            confirmButton.setEnabled(true);
        }else {
            confirmButton.setEnabled(false);
        }
    } ;

    /**
     * city picker
     * */
    @SuppressLint("SetTextI18n")
    private void showCityPicker(){
        /*
         * 城市选择器
         * */
        // 加载layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the popup window supplies the container.
        View global = inflater.inflate(R.layout.pop_city_list, null);

        // 新建一个PopupWindow, 使用外部 view
        PopupWindow window = new PopupWindow(global, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获得焦点
        window.setFocusable(true);

        // 显示蒙版
        PopupHelper.prepare(this);
        // The shade is cleared only by the dismiss listener below, so every way of closing the
        // popup removes it.
        setShade(true);

        // picker
        RegionPicker picker = global.findViewById(R.id.regionPicker);

        // The area code and the address are kept apart, and the window is closed only after the
        // flag and the button are updated. If a step throws, the trace is printed and the popup
        // stays open.
        picker.setOnRegionSelected((areaCode, address) -> {
            try
            {
                location = areaCode;        // 地址
                locationText.setText(address);        // 设置地址
                locationSelected = true;
                updateConfirmEnabled();
                window.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        });

        // popwindow animation
        window.setAnimationStyle(R.style.mPopWindowAnim);
        // The shade view serves as the anchor that gives the window its token; Gravity.BOTTOM with
        // zero offsets puts the popup at the bottom of the screen.
        window.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        // popwindow disappear listener
        window.setOnDismissListener(() -> {
            System.out.println("popWindow消失");
            setShade(false);
        });
    }

    /**
     * house type picker
     * */
    private void showHouseTypePicker(){
        /*
         * 房屋类型选择器
         * */
        // 加载layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View global = inflater.inflate(R.layout.pop_house_type, null);

        // 新建一个PopupWindow, 使用外部 view
        PopupWindow window = new PopupWindow(global, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获得焦点
        window.setFocusable(true);

        // 显示蒙版
        PopupHelper.prepare(this);

        setShade(true);

        // view
        WheelPicker equipmentTypeWheel = global.findViewById(R.id.wpHouseType);
        TextView cancelButton = global.findViewById(R.id.tvCancel);
        TextView OKButton = global.findViewById(R.id.tvOK);

        // The list is null only when buildHouseTypes fails; the wheel is then hidden, but OK still
        // records a selection.
        final List<String> tempList = buildHouseTypes();
        if(tempList != null){
            equipmentTypeWheel.setVisibility(View.VISIBLE);
            equipmentTypeWheel.setData(tempList);
        }else {
            equipmentTypeWheel.setVisibility(View.INVISIBLE);
        }

        // button behavior
        cancelButton.setOnClickListener(v -> {
            // Cancel leaves any earlier type choice and its flag as they were.
            window.dismiss();
        });

        OKButton.setOnClickListener(v -> {
                itemSelected(equipmentTypeWheel, tempList, window, v);
        });

        // popwindow animation
        window.setAnimationStyle(R.style.mPopWindowAnim);
        window.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        // popwindow disappear listener
        window.setOnDismissListener(() -> {
            System.out.println("popWindow消失");
            setShade(false);
        });
    }

    // buildHouseTypes 制作数组类型
    private List<String> buildHouseTypes(){
        // The insertion order sets what each homeTypeIndex value means, so the three strings must
        // stay in this order.
        try
        {
            String tempType;
            List<String> tempList = new ArrayList<>();
                tempType = getResources().getString(R.string.settings_apartment);
                tempList.add(0, tempType);
                tempType = getResources().getString(R.string.settings_house);
                tempList.add(1, tempType);
                tempType = getResources().getString(R.string.settings_office);
                tempList.add(2, tempType);
            return tempList;
        } catch (Exception e)
        {
            return null;
        }
    }

    // house type chosen
    private void itemSelected(WheelPicker wheelPicker, List list, PopupWindow window, View button){
        // The index is stored even when the list is null, and the label is then left unchanged.
        homeTypeIndex = wheelPicker.getCurrentItemPosition();

        if(list != null)
            homeTypeText.setText((CharSequence)list.get(wheelPicker.getCurrentItemPosition()));
        homeTypeSelected = true;
        updateConfirmEnabled();
        window.dismiss();
    }

    public void onErrorResult(int errorCode, boolean parseCode) {
        // Hands the code and the parse flag to the base activity's errorPost.
        errorPost(errorCode, parseCode);
    }

    @Override
    public void onRequestError(int requestCode, boolean needToast) {

    }

    @Override
    public void onRequestDone() {

    }

    public void navigateToMainControl() {
        Intent intent = new Intent();
        intent.setClass(EnterDeviceInfoActivity.this, MainControlActivity.class);
        // The receiving screen gets the home by its id under the "homeId" key rather than by list
        // index.
        intent.putExtra("homeId", home.getId());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from main control does
        // not return here.
        finish(); // 关闭本页面
    }
}
