/*
 * Shows and edits the hot-water tank weekly schedule of the first boiler of one home's gateway, in
 * ten fixed rows plus a master switch. The gateway and boiler come from setHomeData, called by
 * newInstance or later, and refreshData clones the boiler's tank schedule into schData and redraws
 * the rows through refreshSchedule. Deleting a row, toggling a row and flipping the master switch
 * each change both the boiler's schedule and schData, redraw the page, raise allowWaitCount and
 * send the change through TankSchedulePresenter. onSuccess and onError close the loading dialog.
 * Boiler events from the "boilerData" bus are posted to the handler, and a refreshData call with
 * showToast false is skipped while allowWaitCount is above zero.
 */
package com.calvetor.ciaowarm.activity.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.ScheduleListView;
import com.calvetor.ciaowarm.widget.TankItem;
import com.calvetor.ciaowarm.widget.TextSwitchView;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Week_data;
import com.calvetor.model.Week_sch_data;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import q4.ResponseListener;

import v4.BoilerEvent;

import presenters.TankSchedulePresenter;

import util.DensityUtil;

/**
 * The overridden methods setProgress, getGateway, getType, onError and onSuccess serve the two
 * implemented interfaces.
 */
public class TankScheduleFragment extends Fragment implements ResponseListener, LoadingCallback {
    private ScheduleListView scheduleList;
    private View addButton;
    private TextSwitchView switchView;
    /**
     * Ten rows are built once in initTankItems, and row i shows schedule entry i, so the array
     * length caps how many entries are drawn.
     */
    private TankItem[] tankItems;
    private Gateway gateway;
    private Boiler boiler;
    /**
     * Position of this home in the user's home list, passed to the editor as "homeIndex".
     */
    private int homeIndex;
    private Handler handler;
    private TankSchedulePresenter presenter;
    private LoadingDialog loadingDialog;
    private TextView tipText;
    private TextView tipText2;
    private ImageView tipImage;
    /**
     * Taken from getValidSchCount of the last drawn schedule; onAddClick refuses a new entry once
     * this reaches 10.
     */
    private int validSchCount;
    /**
     * Working schedule cloned from the boiler in refreshData; the edit handlers change it and send
     * it to the presenter, so it stays null until refreshData has run with both gateway and boiler
     * set.
     */
    private Week_sch_data schData;
    /**
     * Number of local edits made within the last 5 seconds; while it is above zero,
     * refreshData(false) returns before redrawing, so a fresh edit is not drawn over.
     */
    private int allowWaitCount = 0;

    private void initTankItems(Context context){
        tankItems = new TankItem[10];
        ViewGroup.LayoutParams vGroup=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Each row is full width and 110 dp tall, with 5 dp above and below.
        vGroup.height= DensityUtil.dp2px(context,110);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(vGroup);
        int marginTop = DensityUtil.dp2px(context, 5);
        int marginBottom = DensityUtil.dp2px(context, 5);
        lp.setMargins(0,marginTop,0,marginBottom);
        for(int i=0;i<tankItems.length;i++){
            tankItems[i] = new TankItem(context);
            tankItems[i].setLayoutParams(vGroup);
            // The margin params copy vGroup's width and height and add the margins; these are the
            // params each row keeps.
            tankItems[i].setLayoutParams(lp);
        }
    }

    /**
     * boiler消息广播观察
     */
    private void onBoilerData(BoilerEvent event){
        // Only events whose device id equals the first boiler's id are handled, and the work is
        // posted to the handler created in onCreateView, so it runs after this call returns.
        int boilerId = event.getDeviceId();
        if(gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0){
            if(gateway.getBoilers().get(0).getBoiler_id() == boilerId){
                handler.post(new BoilerMessageTask(this, event));
            }
        }
    }

    private void onAddClick(View v){
        //最多添加10条日程
        if(validSchCount<10) {
            // schIndex is -1 here, while the list listener sends the row index of an existing
            // entry.
            if(getActivity()!=null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditTankScheduleActivity.class);
                intent.putExtra("homeIndex", homeIndex);
                intent.putExtra("schIndex", -1);
                startActivity(intent);
            }
        }else{
            Toast.makeText(getActivity(), R.string.sch_max_10, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取指定页面的Fragment
     * @param homeIndex 页面index
     */
    public static TankScheduleFragment newInstance(int homeIndex){
        // If the user, the home list or a home at homeIndex is missing, the fragment is returned
        // without setHomeData, so gateway and boiler stay null and homeIndex stays 0 until
        // setHomeData is called; with no view yet, setHomeData only stores fields here.
        TankScheduleFragment f = new TankScheduleFragment();
        if(MainApplication.getInstance().getUser() != null && MainApplication.getInstance().getUser().getHomeList() != null  && MainApplication.getInstance().getUser().getHomeList().size() > homeIndex){
            f.setHomeData(MainApplication.getInstance().getUser().getHomeList().get(homeIndex).getGateway(), homeIndex);
        }
        return f;
    }

    @Override
    public void setProgress(float value) {
        // scheduleList exists only after onCreateView, so earlier calls are dropped.
        if(scheduleList != null){
            scheduleList.setProgress(value);
        }
    }

    @Override
    public Gateway getGateway() {
        return gateway;
    }

    @Override
    public int getType() {
        // Returns the fixed value 2 for this tank page.
        return 2;
    }

    /**
     * 注册boiler消息广播观察者
     */
    private void observeBoilerData(){
        // Uses this fragment as the lifecycle owner, which ties event delivery to the fragment's
        // lifecycle.
        LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, event->{
            onBoilerData(event);
        });
    }

    /**
     * 刷新热水箱日程
     */
    private void refreshSchedule(Week_sch_data data){
        // A null schedule leaves the page unchanged, including validSchCount.
        if(data != null){
            //设置总开关的状态，跟页面数据相反
            boolean isDayEnable = data.isEnable();
            // The switch is drawn inverted: for example, data.isEnable() true sets the switch to
            // false, and the switch listener maps state true back to enable false.
            switchView.setState(!isDayEnable);
            //更新日程列表
            List<Week_data> listData = data.getData();
            //设置提示界面，如果日程列表为空
            if(listData != null && listData.size() > 0){
                //时间表不为空，隐藏提示
                tipText.setVisibility(View.GONE);
                tipImage.setVisibility(View.GONE);
                //检查所有时间表，如果没有一个开启状态的，提示文字下方
                boolean isScheduleOn = true;
                //仅在isDayEnable为true时检查
                if(isDayEnable) {
                    // With the master flag off, isScheduleOn stays true and the second tip stays
                    // hidden; with it on, the tip shows only when no entry is enabled, for example
                    // three entries that are all disabled.
                    isScheduleOn = false;
                    for (int i = 0; i < listData.size(); i++) {
                        Week_data weekData = listData.get(i);
                        if (weekData.isEnable()) {
                            isScheduleOn = true;
                        }
                    }
                }
                if(!isScheduleOn && listData.size() != 0){
                    tipText2.setVisibility(View.VISIBLE);
                }else{
                    tipText2.setVisibility(View.GONE);
                }
            }else{
                // For a null or empty list, the first tip text and image show, and the master flag
                // chooses which text and picture.
                tipText.setVisibility(View.VISIBLE);
                tipImage.setVisibility(View.VISIBLE);
                if(isDayEnable){
                    tipText.setText(R.string.operation_tips_tank_timing);
                    tipImage.setImageResource(R.drawable.tip_tank_gray);
                }else {
                    tipText.setText(R.string.operation_tips_tank);
                    tipImage.setImageResource(R.drawable.tip_tank_blue);
                }
            }
            // All ten rows are set on every refresh: entry i fills row i, while a row with no
            // entry, a null entry or a null list gets zero times and mode, the fixed day bit
            // pattern and enable false, so rows from a longer earlier list do not keep old values.
            // Entries past the tenth are not drawn.
            for(int i=0;i<tankItems.length;i++){
                if(listData!=null){
                    if(listData.size()>i){
                        Week_data weekData = listData.get(i);
                        if(weekData!=null){
                            tankItems[i].setData(weekData.getStart_time(),weekData.getEnd_time(),weekData.getMode(),weekData.getDay(),weekData.isEnable(),!isDayEnable);
                        }else {
                            tankItems[i].setData(0,0,0,0b10000000,false,!isDayEnable);
                        }
                    }else{
                        tankItems[i].setData(0,0,0,0b10000000,false,!isDayEnable);
                    }
                }else{
                    tankItems[i].setData(0,0,0,0b10000000,false,!isDayEnable);
                }
            }
            // The count comes from the data object itself, not from listData.size().
            validSchCount=data.getValidSchCount();
        }
    }

    /**
     * 允许累计点+1
     */
    private void incrementAllowWaitCount(){
        // Each call schedules its own decrement 5000 ms later, so the count falls one step per
        // edit; for example, edits at 0 s and 2 s give 2, then 1 at 5 s and 0 at 7 s.
        allowWaitCount++;
        Log.d("TankSchFragment", "refreshAllowWaitCount"+allowWaitCount);
        //5秒后允许累计点-1
        handler.postDelayed(() -> decrementAllowWaitCount(),5000);
    }

    private void decrementAllowWaitCount(){
        // The guard keeps the count from going below zero.
        if(allowWaitCount>0) {
            allowWaitCount--;
        }
        Log.d("TankSchFragment", "refreshAllowWaitCount"+allowWaitCount);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is made in onCreate, before any view exists, so the edit handlers and the
        // response callbacks can show or close it.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(getString(R.string.settings_service_loading));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_schedule_tank, container, false);
        // handler and presenter are made with the view; onBoilerData and incrementAllowWaitCount
        // use handler, so they rely on onCreateView having run.
        handler = new Handler();
        presenter = new TankSchedulePresenter(this);
        scheduleList = (ScheduleListView) view.findViewById(R.id.tankScheduleList);
        switchView = (TextSwitchView) view.findViewById(R.id.textSwitchView);
        tipText = (TextView) view.findViewById(R.id.tvTip);
        tipText2 = (TextView) view.findViewById(R.id.tvTip2);
        tipImage = (ImageView) view.findViewById(R.id.ivTip);
        addButton = view.findViewById(R.id.ivAdd);
        initTankItems(getContext());
        // Row order in scheduleList matches the tankItems indices, so the index the list reports
        // picks both the row and the schedule entry.
        for(int i=0;i<tankItems.length;i++){
            scheduleList.addView(tankItems[i]);
        }
        scheduleList.setOnItemClickListener(new ScheduleListView.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                //编辑日程内容
                if(getActivity()!=null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditTankScheduleActivity.class);
                    intent.putExtra("homeIndex", homeIndex);
                    intent.putExtra("schIndex", index);
                    startActivity(intent);
                }
                tankItems[index].closeMenu();
            }

            @Override
            public void onItemEdit(int index) {
                //编辑日程内容
                Log.d("TEST", "Edit"+index);
                if(getActivity()!=null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditTankScheduleActivity.class);
                    intent.putExtra("homeIndex", homeIndex);
                    intent.putExtra("schIndex", index);
                    startActivity(intent);
                }
                tankItems[index].closeMenu();
            }

            @Override
            public void onItemDelete(final int index) {
                Log.d("TEST", "Delete"+index);
                // Any delete prompt still open is closed before a new one replaces deleteDialog,
                // so refreshData can always reach the one on screen.
                if(deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
                deleteDialog = new AlertDialog.Builder(getActivity(),R.style.mAlertDialog)
                        .setMessage(getString(R.string.sch_delete))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(gateway != null && boiler != null) {
                                    Week_sch_data weekSchData = boiler.getTank_sch_data();
                                    // An index past the end of the boiler's list ends the action
                                    // with no change and no request.
                                    if(weekSchData.getData().size()<=index){
                                        return;
                                    }
                                    // The entry is removed from the boiler's schedule and from
                                    // schData at the same index, then schData is redrawn and sent
                                    // whole; unlike the toggle and switch, no loading dialog is
                                    // shown here.
                                    weekSchData.getData().remove(index);
                                    schData.getData().remove(index);
                                    refreshSchedule(schData);
                                    // Raised before the request, so refreshData(false) calls
                                    // within the next 5 s leave the redrawn list alone.
                                    incrementAllowWaitCount();
                                    presenter.setTankSchedule(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), schData);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tankItems[index].closeMenu();
                            }
                        })
                        .show();
            }

            @Override
            public void onItemToggled(int index, boolean value) {
                if(gateway != null && boiler != null) {
                    // The row index addresses both lists directly, and the full schedule is sent
                    // afterwards.
                    boiler.getTank_sch_data().getData().get(index).setEnable(value);
                    schData.getData().get(index).setEnable(value);
                    refreshSchedule(schData);
                    incrementAllowWaitCount();
                    loadingDialog.show();
                    presenter.setTankSchedule(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), schData);
                }
            }
        });
        switchView.setOnSwitchChangedListener(new TextSwitchView.OnSwitchChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                // State true turns the tank schedule off and false turns it on, the inverse of
                // refreshSchedule's mapping; only the flag is sent, not the entry list.
                if(state){
                    if(gateway != null && boiler != null) {
                        boiler.getTank_sch_data().setEnable(false);
                        schData.setEnable(false);
                        refreshSchedule(schData);
                        incrementAllowWaitCount();
                        loadingDialog.show();
                        presenter.setTankScheduleEnable(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), false);
                    }
                }else {
                    if(gateway != null && boiler != null) {
                        boiler.getTank_sch_data().setEnable(true);
                        schData.setEnable(true);
                        refreshSchedule(schData);
                        incrementAllowWaitCount();
                        loadingDialog.show();
                        presenter.setTankScheduleEnable(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), true);
                    }
                }
            }
        });
        addButton.setOnClickListener((v)->onAddClick(v));
        // Registered here, so bus events start arriving once the view and handler exist.
        observeBoilerData();
        return view;
    }

    /**
     * 设置页面内容，传入gateway和homeIndex
     *
     * @param gateway
     * @param homeIndex
     */
    public void setHomeData(Gateway gateway, int homeIndex) {
        // gateway is stored even when null; boiler changes only when the gateway has at least one
        // boiler, so a gateway without boilers keeps the earlier boiler.
        this.homeIndex = homeIndex;
        this.gateway = gateway;
        if(gateway!=null&&gateway.getBoilers() != null && gateway.getBoilers().size() > 0){
            boiler = gateway.getBoilers().get(0);
        }
        // Before the view exists, only the fields are set, and onResume draws the page later.
        if(getView() != null){
            refreshData(true);
        }
    }

    /**
     * The current delete prompt; each onItemDelete replaces it, and refreshData closes it.
     */
    AlertDialog deleteDialog = null;
    /**
     * 刷新页面数据
     */
    public void refreshData(boolean showToast){
        // schData is reloaded only when both gateway and boiler are set; otherwise it keeps its
        // old value, or null.
        if(gateway!=null&& boiler != null){
            // The gateway's current boiler, so a replaced boiler list is not cloned from the old one.
            if(gateway.getBoilers() != null && gateway.getBoilers().size() > 0){
                boiler = gateway.getBoilers().get(0);
            }
            // Edits made on schData go to the object that clone() returned, not through this cast.
            schData = (Week_sch_data) boiler.getTank_sch_data().clone();
        }
        // Open dialogs close before the wait check, so even a skipped refresh ends a pending
        // delete prompt or loading spinner.
        if(deleteDialog!=null&&deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Example: a toggle 2 s ago leaves allowWaitCount at 1, so refreshData(false) stops here
        // while refreshData(true) still draws.
        if(allowWaitCount != 0 && !showToast){
            return;
        }
        if(getView() != null && gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0){
            boiler = gateway.getBoilers().get(0);
            // The page draws the boiler's own tank schedule here, not schData, which only the edit
            // handlers redraw.
            if(boiler != null) refreshSchedule(boiler.getTank_sch_data());
        }else{
            // A gateway with an empty boiler list also reaches this branch but logs nothing.
            if(getView()==null){
                Log.d("TankSchFragment", "不满足更新条件：view为空");
            }else if (gateway == null){
                Log.d("TankSchFragment", "不满足更新条件：gateway为空");
            }else if (gateway.getBoilers()==null){
                Log.d("TankSchFragment", "不满足更新条件：boilers为空");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showToast true lets the redraw go ahead whatever the wait count is.
        if(gateway != null){
            refreshData(true);
        }
    }

    public void showError(int status, final boolean fromServer) {
        // The host must be a MyAppCompatActivity, or the cast throws ClassCastException; the same
        // applies in onError.
        if(getActivity() != null){
            ((MyAppCompatActivity)getActivity()).errorPost(status, fromServer);
        }
        if(loadingDialog != null&& loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        if(loadingDialog != null&& loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onError(int status, boolean fromServer) {
        // The status and fromServer values are passed unchanged to the activity's errorPost.
        if(getActivity() != null){
            ((MyAppCompatActivity)getActivity()).errorPost(status, fromServer);
        }
        if(loadingDialog != null&& loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess() {
        // A successful request only closes the loading dialog; the schedule is not reloaded here.
        if(loadingDialog != null&& loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
