/*
 * Shows and edits the hot-water schedule of the first boiler in a home's gateway as a fixed list
 * of ten row views. Boiler broadcasts arrive on the "boilerData" bus, are filtered by boiler ID
 * and posted to the handler as a BoilerMessageTask, which calls refreshData. User edits change
 * both the boiler's schedule and the local working copy schData, redraw at once, show the loading
 * dialog and upload through SchedulePresenter3. The ScheduleCallback methods onSaveSuccess and
 * onSaveFailed close the dialog again. The waitCount holds off unforced redraws for five seconds
 * per upload so pushed data does not overwrite an edit in progress.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.DHWItem;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.ScheduleListView;
import com.calvetor.ciaowarm.widget.TextSwitchView;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Week_data;
import com.calvetor.model.Week_sch_data;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import q4.ScheduleCallback;

import v4.BoilerEvent;

import w4.SchedulePresenter3;

import util.DensityUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DHWScheduleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DHWScheduleFragment extends Fragment implements ScheduleCallback, LoadingCallback {


    private TextSwitchView switchView;
    private ScheduleListView scheduleList;
    /**
     * Ten preallocated rows, one per possible schedule entry; row i shows timetable entry i, and
     * the same index is the position passed to the click callbacks.
     */
    private DHWItem[] dhwItems;
    private TextView tipText;
    private View tipIcon;
    private View addButton;  //新增按钮
    private Gateway gateway;
    private Boiler boiler;
    private int homeIndex;
    private SchedulePresenter3 presenter;
    private LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * Set on each draw from the schedule object; onAddClick refuses to open the editor once it
     * reaches 10.
     */
    private int validSchCount; //有效时间表个数
    /**
     * Each upload adds one and a delayed task removes it five seconds later, so refreshData(false)
     * only redraws after every pending window has passed; two toggles 2 s apart keep it above zero
     * until 7 s after the first.
     */
    private int waitCount = 0; //设置上传，等待刷新的次数
    /**
     * Working copy that edits are applied to and uploaded; refreshData replaces it with a clone of
     * the boiler's schedule, so each edit handler changes both the boiler object and this copy in
     * step.
     */
    private Week_sch_data schData=new Week_sch_data();


    /**
     * Kept so a new delete prompt or an incoming refresh can dismiss the one already open, whose
     * position may no longer match the list.
     */
    AlertDialog deleteDialog = null;

    /**
     * Forwards the error to the hosting activity, which must be a MyAppCompatActivity for the cast
     * to succeed, and closes the loading dialog if it is showing.
     */
    public void showError(int errorCode, boolean needExit) {
        //错误
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(errorCode, needExit);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public DHWScheduleFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the ten rows at 110 dp tall with 5 dp top and bottom margins. The second
     * setLayoutParams replaces the first with margin params copied from defaultLayout, so the 110
     * dp height survives in the params actually used.
     */
    private void initItems(Context context) {
        dhwItems = new DHWItem[10];
        ViewGroup.LayoutParams defaultLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        defaultLayout.height = DensityUtil.dp2px(context, 110.0F);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(defaultLayout);
        params.setMargins(0, DensityUtil.dp2px(context, 5.0F), 0, DensityUtil.dp2px(context, 5.0F));
        for (int i = 0; i < dhwItems.length; i++) {
            dhwItems[i] = new DHWItem(context);
            dhwItems[i].setLayoutParams(defaultLayout);
            dhwItems[i].setLayoutParams(params);
        }
    }

    /*
     * 广播事件处理
     * */
    private void onBoilerEvent(BoilerEvent event) {
        // Only events for the first boiler of the current gateway are acted on; the work is posted
        // to handler so the refresh runs on the handler's thread rather than inside the bus
        // callback.
        int boilerId = event.getDeviceId();
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            if (gateway.getBoilers().get(0).getBoiler_id() == boilerId) {
                handler.post(new BoilerMessageTask(this, event));
            }
        }
    }


    @Override
    public int getType() {
        return 1;
    }


    @Override
    public Gateway getGateway() {
        return gateway;
    }


    private void onAddClick(View v) {
        // Adding is blocked at ten valid schedules, matching the ten rows; schIndex -1 marks the
        // add path, while the edit paths pass a row position.
        if (validSchCount < 10) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditDHWScheduleActivity.class);
                intent.putExtra("homeIndex", homeIndex);
                intent.putExtra("schIndex", -1);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), R.string.sch_max_10, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setProgress(float progress) {
        if (scheduleList != null) {
            scheduleList.setProgress(progress);
        }
    }

    /**
     * The counter never drops below zero, even if more decrements run than increments.
     */
    private void decrementWaitCount() {
        if (waitCount > 0) {
            waitCount--;
        }
        Log.d("DHWScheduleFragment","refreshAllowWaitCount"+waitCount);
    }
    private void incrementWaitCount() {
        waitCount++;
        Log.d("DHWScheduleFragment","refreshAllowWaitCount"+waitCount);
        // Each increment schedules its own matching decrement five seconds later on the same
        // handler.
        handler.postDelayed(()->decrementWaitCount(), 5000);
    }

    /**
     * Looks up the gateway of the home at homeIndex from the logged-in user. With no user, no home
     * list or an index past the end, the fragment comes back without a gateway and shows nothing
     * until setGateway is called.
     */
    public static DHWScheduleFragment newInstance(int homeIndex) {
        DHWScheduleFragment fragment = new DHWScheduleFragment();
        Gateway gateway = null;
        if (MainApplication.getInstance().getUser() != null && MainApplication.getInstance().getUser().getHomeList() != null) {
            if (MainApplication.getInstance().getUser().getHomeList().size() > homeIndex) {
                gateway = MainApplication.getInstance().getUser().getHomeList().get(homeIndex).getGateway();
                fragment.setGateway(gateway, homeIndex);
            }
        }
        return fragment;
    }

    private void observeBoilerData() {
        DHWScheduleFragment fragment = this;
        // The fragment itself is the lifecycle owner of this subscription.
        LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, event -> {
            fragment.onBoilerEvent(event);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment and shown by every upload path before the presenter call.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(getString(R.string.settings_service_loading));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_schedule_dhw, container, false);
        Log.d("DHWScheduleFragment","onCreateView---------------------------");

        // Created on the thread running onCreateView, the main thread, so tasks posted from bus
        // events and the wait-count timers run there.
        handler = new Handler();
        presenter = new SchedulePresenter3(this);
        scheduleList = view.findViewById(R.id.dhwScheduleList);
        switchView = view.findViewById(R.id.textSwitchView);
        tipText = view.findViewById(R.id.tvTip);
        tipIcon = view.findViewById(R.id.ivTip);
        addButton = view.findViewById(R.id.ivAdd);

        // All ten rows are attached up front; refreshSchedule later fills each one with an entry
        // or with placeholder data.
        initItems(getContext());
        for (int i = 0; i < dhwItems.length; i++) {
            scheduleList.addView(dhwItems[i]);
        }

        scheduleList.setOnItemClickListener(new ScheduleListView.ItemClickListener() {
            @Override
            public void onItemEdit(int position) {
                Log.d("TEST", "Edit" + position);
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditDHWScheduleActivity.class);
                    intent.putExtra("homeIndex", homeIndex);
                    intent.putExtra("schIndex", position);
                    startActivity(intent);
                }
                // The swiped menu on the row is closed even when no activity is attached.
                dhwItems[position].smoothCloseMenu();
            }

            @Override
            public void onItemDelete(int position) {
                Log.d("TEST", "Delete" + position);

                // Only one delete prompt is kept open at a time.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }

                deleteDialog = new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                        .setMessage(getString(R.string.sch_delete))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (gateway != null && boiler != null) {
                                    // Removes the row from both the boiler's schedule and the
                                    // working copy; it bails out if the boiler's list has shrunk
                                    // to position or fewer entries since the prompt opened.
                                    Week_sch_data schData = boiler.getDhw_sch_data();    //获取时间表数据
                                    if (schData.getData().size() <= position) {
                                        return;
                                    }
                                    schData.getData().remove(position);
                                    DHWScheduleFragment.this.schData.getData().remove(position);
                                    refreshSchedule(DHWScheduleFragment.this.schData);
                                    // Blocks pushed refreshes for 5 seconds so the optimistic
                                    // removal stays on screen while the upload runs; the loading
                                    // dialog is closed by onSaveSuccess or onSaveFailed.
                                    incrementWaitCount();
                                    loadingDialog.show();
                                    // The boiler ID comes from gateway.getBoilers() here; it is
                                    // the same first boiler that the boiler field is set from.
                                    presenter.setDhwSchedule(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), DHWScheduleFragment.this.schData);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only slides the row's menu closed; no data changes.
                                dhwItems[position].smoothCloseMenu();
                            }
                        })
                        .show();

            }

            @Override
            public void onItemToggled(int position, boolean checked) {

                if (gateway != null && boiler != null) {
                    // Writes the new enable state into both the boiler's entry and the working
                    // copy at the same position, then redraws and uploads the whole working
                    // schedule.
                    boiler.getDhw_sch_data().getData().get(position).setEnable(checked);
                    schData.getData().get(position).setEnable(checked);
                    refreshSchedule(schData);
                    incrementWaitCount();
                    loadingDialog.show();
                    presenter.setDhwSchedule(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), schData);
                }
            }

            @Override
            public void onItemClick(int position) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditDHWScheduleActivity.class);
                    intent.putExtra("homeIndex", homeIndex);
                    intent.putExtra("schIndex", position);
                    startActivity(intent);
                }
                dhwItems[position].smoothCloseMenu();
            }


        });

        switchView.setOnSwitchChangedListener(new TextSwitchView.OnSwitchChangedListener() {
            @Override
            public void onStateChanged(boolean newState) {
                // The switch is the inverse of the schedule's enable flag, since refreshSchedule
                // sets it to !isEnable, so turning it on disables the schedule. Only the flag is
                // uploaded on this path, not the entries.
                if (newState) {
                    if (gateway != null && boiler != null) {
                        boiler.getDhw_sch_data().setEnable(false);
                        schData.setEnable(false);
                        refreshSchedule(schData);
                        incrementWaitCount();
                        loadingDialog.show();
                        presenter.setDhwScheduleEnable(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), false);
                    }

                } else {
                    if (gateway != null && boiler != null) {
                        boiler.getDhw_sch_data().setEnable(true);
                        schData.setEnable(true);
                        refreshSchedule(schData);
                        incrementWaitCount();
                        loadingDialog.show();
                        presenter.setDhwScheduleEnable(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), true);
                    }

                }
            }
        });

        DHWScheduleFragment fragment = this;
        addButton.setOnClickListener(v -> fragment.onAddClick(v));

        observeBoilerData();

        return view;
    }


    /**
     * Only closes the dialog; the list stays as drawn from the working copy until the next allowed
     * refresh.
     */
    @Override
    public void onSaveSuccess() {
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        }

    }

    /**
     * Reports through the activity; the local edit stays on screen and in the boiler object until
     * the next refresh replaces it.
     */
    @Override
    public void onSaveFailed(int code, boolean loginProblem) {
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(code, loginProblem);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Closes the loading dialog without reporting anything.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Draws a schedule into the ten rows. A disabled schedule puts a cover on every row. Rows
     * without an entry (null list, index past the end, or null element) get zeros, day 128 and
     * disabled; with three entries, rows 0–2 are filled and rows 3–9 get the placeholder. A null
     * schedule leaves the views and validSchCount unchanged.
     */
    private void refreshSchedule(Week_sch_data schData) {
        if (schData != null) {
            boolean isEnable = schData.isEnable();
            boolean showCover = !isEnable;
            switchView.setState(!isEnable);

            List<Week_data> timeTable = schData.getData();
            // The empty-schedule hint appears for a null or empty list.
            if (timeTable != null && timeTable.size() > 0) {
                tipText.setVisibility(View.GONE);
                tipIcon.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
                tipIcon.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < dhwItems.length; i++) {
                if (timeTable == null) {

                    dhwItems[i].setData(0, 0, 0, 128, false, showCover);

                } else {
                    if (timeTable.size() > i) {
                        Week_data currItem = timeTable.get(i);
                        if (currItem != null) {
                            dhwItems[i].setData(currItem.getStart_time(), currItem.getEnd_time(), currItem.getMode(),
                                    currItem.getDay(), currItem.isEnable(), showCover);

                        } else {
                            dhwItems[i].setData(0, 0, 0, 128, false, showCover);
                        }

                    } else {
                        dhwItems[i].setData(0, 0, 0, 128, false, showCover);

                    }
                }
                // Passes boiler.supportNewFun() to each row's setDHWPreheatWaterTrgTempSupport;
                // this is skipped while boiler is null.
                if(boiler!=null) {
                    dhwItems[i].setDHWPreheatWaterTrgTempSupport(boiler.supportNewFun());
                }
            }

            // Updated on every draw so onAddClick sees the count just displayed.
            validSchCount = schData.getValidSchCount();
        }
    }

    /*
     *
     * 无等待中的设置请求或强制刷新时，刷新时间表控件
     * */
    public void refreshData(boolean refreshAll) {

        // While a gateway and boiler are known, the working copy is re-cloned from the boiler's
        // schedule even when uploads are pending, so the next edit starts from the latest pushed
        // data; only the redraw below is gated.
        if (this.gateway != null && this.boiler != null) {
            if (gateway.getBoilers() != null && gateway.getBoilers().size() > 0 && gateway.getBoilers().get(0) != null) {
                // Picks up the gateway's current first boiler before cloning, in case the list now
                // holds a different object.
                this.boiler = gateway.getBoilers().get(0);
            }
            schData = (Week_sch_data) boiler.getDhw_sch_data().clone();
        }


        // Any open delete prompt is dismissed because its position refers to the list about to be
        // redrawn.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        // setGateway and onResume pass true and always redraw; pushed events pass false and are
        // drawn only when no upload window is open. A push 3 s after a toggle is not drawn, while
        // one at 6 s is.
        if (waitCount == 0 || refreshAll) {
            if (getView() != null && gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                this.boiler = gateway.getBoilers().get(0);
                Week_sch_data schData = null;
                if (boiler != null) {
                    schData = boiler.getDhw_sch_data();
                }
                refreshSchedule(schData);
            } else {
                // Logs only the first failing condition; an empty boiler list logs nothing.
                if (getView() == null) {
                    Log.d("DHWScheduleFragment", "不满足更新条件：view为空");
                } else if (gateway == null) {
                    Log.d("DHWScheduleFragment", "不满足更新条件：gateway为空");
                } else if (gateway.getBoilers() == null) {
                    Log.d("DHWScheduleFragment", "不满足更新条件：boilers为空");
                }
            }
        }
    }

    /**
     * Stores the home and takes its gateway's first boiler. With a view already present it redraws
     * at once; otherwise the data appears on onResume's forced refresh.
     */
    public void setGateway(Gateway gateway, int homeIndex) {
        this.homeIndex = homeIndex;
        this.gateway = gateway;
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            this.boiler = gateway.getBoilers().get(0);
        }
        if (getView() != null) {
            refreshData(true);
        }
    }

    @Override
    public void onResume() {
        // Forces a redraw on every resume, such as returning from the editor, ignoring any pending
        // wait count.
        super.onResume();
        if (gateway != null) {
            refreshData(true);
        }
    }
}
