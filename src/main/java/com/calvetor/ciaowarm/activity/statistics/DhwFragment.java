/*
 * Shows a bar chart and three figures (total, selected entry and change from the previous entry)
 * in m³ for the first boiler of the host activity's gateway. It works either per day of a chosen
 * month or per month of a chosen year. The mode switch and the picker popups update selectedYear,
 * selectedMonth and dailyMode, then ask StatisticsRequester for the periods needed and show the
 * loading dialog. The public showDailyChart and showMonthlyChart read the arrays stored on the
 * Boiler, redraw, and dismiss the dialog. Choosing a bar re-runs the stats for that index; only
 * the current and previous calendar years have draw paths.
 */
package com.calvetor.ciaowarm.activity.statistics;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.widget.EnergyChart;
import com.calvetor.ciaowarm.widget.TableChooser;
import com.calvetor.ciaowarm.widget.TableYearChooser;
import com.calvetor.ciaowarm.widget.TextSwitchView;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;

import java.math.BigDecimal;
import java.util.Calendar;

import presenter.StatisticsRequester;

import util.DateUtil;
import util.DensityUtil;
import utils.NumberFormatter;

public class DhwFragment extends Fragment {
    /**
     * Created only when the gateway has at least one boiler; every method that calls it first
     * checks that same condition, so it is set whenever it is used.
     */
    private StatisticsRequester dataLoader;
    private MainApplication app;
    /**
     * Taken from the host when it is an EnergyStatisticsActivity; with any other host it stays
     * null, and nothing is requested or shown.
     */
    private Gateway gateway;

    private View monthPickerView;
    private View yearPickerView;
    private TextSwitchView modeSwitchView;
    private TextView monthText;
    private TextView yearText;
    private EnergyChart energyChart;
    private TextView totalValue;
    private TextView totalLabel;
    private TextView currentValue;
    private TextView currentLabel;
    private TextView compareValue;
    private TextView compareLabel;
    private ImageView compareSign;

    private boolean dailyMode = true;//是否是天数据模式（true：天数据；false：月数据）
    private int selectedMonth;      //当前选中的月份下标（0～11）
    /**
     * Full calendar year. Only the current year and the one before it map to stored data; any
     * other year leaves the chart as it was.
     */
    private int selectedYear;

    private LoadingDialog loadingDialog;

    public void onPageShown() {

    }

    public void onPageHidden() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dhw_statistics, container, false);

        // Start on today's month and year. selectedMonth is 0-based, which is why every month
        // label is given selectedMonth + 1.
        selectedMonth = DateUtil.getCurrentMonth();
        selectedYear = DateUtil.getCurrentYear();
        app = MainApplication.getInstance();

        if (getActivity() instanceof EnergyStatisticsActivity) {
            gateway = ((EnergyStatisticsActivity) getActivity()).getGateway();
        }

        monthPickerView = view.findViewById(R.id.clOpenTable);
        yearPickerView = view.findViewById(R.id.clOpenYearTable);
        modeSwitchView = view.findViewById(R.id.textSwitchView);
        monthText = view.findViewById(R.id.tvMonth);
        yearText = view.findViewById(R.id.tvYear);
        energyChart = view.findViewById(R.id.ecDhw);

        //以下为数据区域
        totalValue = view.findViewById(R.id.tvTotalValue);
        totalLabel = view.findViewById(R.id.tvTotal);
        currentValue = view.findViewById(R.id.tvCurrentValue);
        currentLabel = view.findViewById(R.id.tvCurrent);
        compareValue = view.findViewById(R.id.tvCompareValue);
        compareLabel = view.findViewById(R.id.tvCompare);
        compareSign = view.findViewById(R.id.ivCompareSign);

        energyChart.setLabelColor(0xFF1DBCF9, 0xFF0AACFC);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.public_wait));
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setDimAmount(0);//设置透明度
        }
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            dataLoader = new StatisticsRequester(this, gateway.getBoilers().get(0));
        }

        // dailyMode starts true, so the first load fetches the current month, plus the month
        // before it, day by day.
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            if (dailyMode) {
                requestDailyData();
            } else {
                requestMonthlyData();
            }
        }

        if (isAdded()) {
            if (dailyMode) {
                monthPickerView.setVisibility(View.VISIBLE);
                modeSwitchView.setState(true);
            } else {
                monthPickerView.setVisibility(View.GONE);
                modeSwitchView.setState(false);
            }
            monthText.setText(DateUtil.getMonthText(selectedMonth + 1));
            yearText.setText(String.valueOf(selectedYear));
        }
        monthPickerView.setOnClickListener(this::onMonthPickerClick);
        yearPickerView.setOnClickListener(this::onYearPickerClick);

	// The chart reports the chosen bar index, and onDaySelected routes it to the daily or the
	// monthly stats.
	energyChart.setOnChosenIndexChangedListener(this::onDaySelected);
        modeSwitchView.setOnSwitchChangedListener(this::onModeChanged);

        return view;
    }

    private void onModeChanged(boolean isDaily) {
        // The month picker only applies to daily data, so it is hidden in monthly mode; each
        // switch triggers a fresh request for the new mode.
        if (isDaily) {//跳转到日视图
            monthPickerView.setVisibility(View.VISIBLE);
            dailyMode = true;
            requestDailyData();
        } else {//跳转到月视图
            monthPickerView.setVisibility(View.GONE);
            dailyMode = false;
            requestMonthlyData();
        }
    }

    //选中该天（xAxis的下标）
    private void onDaySelected(int index) {
        // In daily mode the index is a 0-based day within selectedMonth; in monthly mode it is a
        // 0-based month.
        if (dailyMode) {
            updateDailyStats(selectedMonth, index);
        } else {
            updateMonthlyStats(index);
        }
    }

    private void onMonthPickerClick(View view) {
        showMonthPicker();
    }

    private void onYearPickerClick(View v) {
        showYearPicker();
    }

    private void showMonthPicker() {
        //创建PopupWindow对象
        TableChooser monthChooser = (TableChooser) LayoutInflater.from(getActivity()).inflate(R.layout.pop_month_table, null, false);
        final PopupWindow popupWindow = new PopupWindow(monthChooser, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //要为popWindow设置一个背景才有效，设置为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置点击弹窗外隐藏自身
        popupWindow.setOutsideTouchable(true);
        //设置弹窗位置
        popupWindow.showAsDropDown(monthPickerView, 0, 0);

        // For the current year the chooser's valid range stops at the current month, so a future
        // month can't be picked; earlier years allow all of 0 to 11.
        if (selectedYear == DateUtil.getCurrentYear()) {
            monthChooser.setCurrentIndex(selectedMonth);
            monthChooser.setMaxValidIndex(DateUtil.getCurrentMonth());
        } else {
            monthChooser.setCurrentIndex(selectedMonth);
            monthChooser.setMaxValidIndex(11);
        }
        //当选中月份发生改变时进行的操作
        monthChooser.setOnCurrentItemChangedListener(month -> {
            this.onMonthSelected(popupWindow, month);
        });
    }

    private void onMonthSelected(PopupWindow popupWindow, int index) {
        // This listener is only reachable while the month picker is visible, which is daily mode,
        // so daily data is always requested here.
        selectedMonth = index;
        monthText.setText(DateUtil.getMonthText(index + 1));
        requestDailyData();
        popupWindow.dismiss();
    }

    private void showYearPicker() {
        //创建PopupWindow对象
        TableYearChooser yearChooser = (TableYearChooser) LayoutInflater.from(getActivity()).inflate(R.layout.pop_year_table, null, false);
        final PopupWindow popupWindow = new PopupWindow(yearChooser, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //要为popWindow设置一个背景才有效，设置为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置点击弹窗外隐藏自身
        popupWindow.setOutsideTouchable(true);
        //设置弹窗位置
        popupWindow.showAsDropDown(yearPickerView, -monthPickerView.getWidth() - DensityUtil.dp2px(MainApplication.getInstance(), 20.0F), 0);

        //设置默认选择项
        yearChooser.setCurrentIndex(selectedYear == DateUtil.getCurrentYear() ? 1 : 0);
        //当选中年份发生改变时进行的操作
        yearChooser.setOnYearChangedListener(year -> {
            this.onYearSelected(popupWindow, year);
        });
    }

    private void onYearSelected(PopupWindow popupWindow, int year) {
        yearText.setText(year + "");
        selectedYear = year;
        // Reset the month so the daily view never points past today: the current month for this
        // year, December (11) for a past year.
        if (selectedYear == DateUtil.getCurrentYear()) {
            selectedMonth = DateUtil.getCurrentMonth();
        } else {
            selectedMonth = 11;
        }
        monthText.setText(DateUtil.getMonthText(selectedMonth + 1));
        if (dailyMode) {
            requestDailyData();
        } else {
            // Monthly mode redraws without a new request, because requestMonthlyData already
            // fetched both years; showMonthlyChart picks the array by selectedYear.
            showMonthlyChart(selectedYear);
        }
        popupWindow.dismiss();
    }

    private void requestDailyData() {
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            // Besides the selected month, also request the month before it, because
            // updateDailyStats compares the first day with the last entry of the previous month.
            // For March (2) that is February (1) of the same year; for January of the current year
            // it is December (11) of the year before. January of an older year gets no extra
            // request and shows "--".
            if (selectedMonth != 0) {
                dataLoader.requestDailyDhw(app.getUser().getId(),
                        gateway.getGateway_id(),
                        gateway.getBoilers().get(0).getBoiler_id(),
                        selectedYear,
                        selectedMonth - 1
                );
            } else if (selectedYear == DateUtil.getCurrentYear()) {
                dataLoader.requestDailyDhw(app.getUser().getId(),
                        gateway.getGateway_id(),
                        gateway.getBoilers().get(0).getBoiler_id(),
                        selectedYear - 1,
                        11
                );
            }

            dataLoader.requestDailyDhw(app.getUser().getId(),
                    gateway.getGateway_id(),
                    gateway.getBoilers().get(0).getBoiler_id(),
                    selectedYear,
                    selectedMonth
            );
            // Shown after the requests are issued; showDailyChart dismisses it.
            loadingDialog.show();
        }
    }

    private void requestMonthlyData() {
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            // Both the current and the previous year are always fetched, whatever selectedYear is,
            // so a year switch in monthly mode and the January-to-December comparison need no
            // further request.
            dataLoader.requestMonthlyDhw(app.getUser().getId(),
                    gateway.getGateway_id(),
                    gateway.getBoilers().get(0).getBoiler_id(),
                    DateUtil.getCurrentYear());
            dataLoader.requestMonthlyDhw(app.getUser().getId(),
                    gateway.getGateway_id(),
                    gateway.getBoilers().get(0).getBoiler_id(),
                    DateUtil.getCurrentYear() - 1);
            loadingDialog.show();
        }
    }

    /**
     * 展示日视图下的柱状图
     */
    public void showDailyChart(int year, int month) {
        // Drawing happens only in daily mode and only for the selected month, so a call for the
        // neighbouring month fetched alongside it draws nothing.
        if (dailyMode) {
            if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                if (month == selectedMonth) {
                    Boiler boiler = gateway.getBoilers().get(0);

                    // Axis ticks sit at day 1, 10, 20 and the last day of the month.
                    int[] ticks = new int[4];
                    ticks[0] = 1;
                    ticks[1] = 10;
                    ticks[2] = 20;
                    Calendar currentDay = Calendar.getInstance();
                    // Day is set to 1 first so a current day such as the 31st can't roll the date
                    // into the following month once the month changes. getActualMaximum then gives
                    // the month's length, e.g. 30 for April or 29 for February of a leap year.
                    currentDay.set(Calendar.DAY_OF_MONTH, 1);
                    currentDay.set(Calendar.MONTH, month);
                    currentDay.set(Calendar.YEAR, year);
                    ticks[3] = currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);

                    // The year picks the current-year or the previous-year list of per-day arrays;
                    // the last entry is preselected on the chart and its stats are shown.
                    if (year == DateUtil.getCurrentYear()) {
                        if (boiler.getDhwCountCurrentYear() != null) {
                            energyChart.setData(ticks, boiler.getDhwCountCurrentYear().get(month), "m³", 0, boiler.getDhwCountCurrentYear().get(month).length - 1);
                            updateDailyStats(month, boiler.getDhwCountCurrentYear().get(month).length - 1);
                        }
                    } else if (year == DateUtil.getCurrentYear() - 1) {
                        if (boiler.getDhwCountLastYear() != null) {
                            energyChart.setData(ticks, boiler.getDhwCountLastYear().get(month), "m³", 0, boiler.getDhwCountLastYear().get(month).length - 1);
                            updateDailyStats(month, boiler.getDhwCountLastYear().get(month).length - 1);
                        }
                    }
                }
            }
        }
        // Dismissed on every call, even when nothing was drawn.
        loadingDialog.dismiss();
    }

    /**
     * 展示月视图下的柱状图
     */
    public void showMonthlyChart(int year) {
        if (!dailyMode) {
            if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                Boiler boiler = gateway.getBoilers().get(0);
                // Ticks mark months 1, 5, 8 and 12.
                int[] ticks = new int[4];
                ticks[0] = 1;
                ticks[1] = 5;
                ticks[2] = 8;
                ticks[3] = 12;

                // The array is chosen by the selectedYear field, not by the year argument. For the
                // current year the chart's chosen index is the current month, while the stats use
                // the array's last entry.
                if (selectedYear == DateUtil.getCurrentYear()) {
                    if (boiler.getDhwCountEveryMonth() != null) {
                        energyChart.setData(ticks, boiler.getDhwCountEveryMonth(), "m³", 1, DateUtil.getCurrentMonth());
                        updateMonthlyStats(boiler.getDhwCountEveryMonth().length - 1);
                    }
                } else if (selectedYear == DateUtil.getCurrentYear() - 1) {
                    if (boiler.getDhwCountEveryMonthLastYear() != null) {
                        energyChart.setData(ticks, boiler.getDhwCountEveryMonthLastYear(), "m³", 1, 11);
                        updateMonthlyStats(11);
                    }
                }
            }
        }
        loadingDialog.dismiss();
    }

    //更新月数据
    private void updateMonthlyStats(int day) {
        // The parameter is a 0-based month index. The total sums the whole year's array, and the
        // compare figure is this month minus the previous one.
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            currentLabel.setText(R.string.statistics_current_month_dhw);
            compareLabel.setText(R.string.statistics_compare_last_month_dhw);
            Boiler boiler = gateway.getBoilers().get(0);

            float[] data;
            if (selectedYear == DateUtil.getCurrentYear()) {
                data = boiler.getDhwCountEveryMonth();
            } else {
                data = boiler.getDhwCountEveryMonthLastYear();
            }

            float total = 0;
            if (data != null) {
                for (float valueFloat : data) {
                    total += valueFloat;
                }
            }
            totalValue.setText(formatValue(total));
            // When the array is missing or shorter than the index, the current and compare figures
            // keep their previous text.
            if (data != null && data.length > day) {
                currentValue.setText(formatValue(data[day]));
                if (day != 0) {
                    // Both floats go through their decimal text into BigDecimal, so the difference
                    // follows the shown figures: 1.2 and 1.1 give exactly 0.1 before conversion
                    // back to float.
                    BigDecimal t1 = new BigDecimal(data[day] + "");
                    BigDecimal t2 = new BigDecimal(data[day - 1] + "");
                    float valueFloat = t1.subtract(t2).floatValue();
                    String value = formatValue(valueFloat);
                    // A rise gets an explicit plus sign and the rise icon, a drop gets the
                    // decrease icon, and no change hides the icon while keeping its space.
                    if (valueFloat > 0) {// 增加
                        compareValue.setText("+" + value);
                        compareSign.setVisibility(View.VISIBLE);
                        compareSign.setImageResource(R.drawable.icon_rise);
                    } else if (valueFloat < 0) { // 减少
                        compareValue.setText(value + "");
                        compareSign.setVisibility(View.VISIBLE);
                        compareSign.setImageResource(R.drawable.icon_decrease);
                    } else {
                        compareValue.setText(value + "");
                        compareSign.setVisibility(View.INVISIBLE);
                    }
                } else {//当选择Jan月时进行的逻辑
                    // January of the previous year has no earlier month loaded, so its comparison
                    // is shown as "--".
                    if (selectedYear == DateUtil.getCurrentYear() - 1) {
                        compareValue.setText("--");
                        compareSign.setVisibility(View.INVISIBLE);
                    } else {
                        float[] dataLastYear = boiler.getDhwCountEveryMonthLastYear();
                        // January of the current year is compared with last year's December, but
                        // only when last year's array holds all 12 months.
                        if (dataLastYear != null && dataLastYear.length == 12) {
                            BigDecimal t1 = new BigDecimal(data[day] + "");
                            BigDecimal t2 = new BigDecimal(dataLastYear[Calendar.DECEMBER] + "");
                            float valueFloat = t1.subtract(t2).floatValue();
                            String value = formatValue(valueFloat);
                            if (valueFloat > 0) {// 增加
                                compareValue.setText("+" + value);
                                compareSign.setVisibility(View.VISIBLE);
                                compareSign.setImageResource(R.drawable.icon_rise);
                            } else if (valueFloat < 0) { // 减少
                                compareValue.setText(value + "");
                                compareSign.setVisibility(View.VISIBLE);
                                compareSign.setImageResource(R.drawable.icon_decrease);
                            } else {
                                compareValue.setText(value + "");
                                compareSign.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            compareValue.setText("--");
                            compareSign.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    //更新天数据
    private void updateDailyStats(int month, int day) {
        // month is 0-based, and day is a 0-based index into that month's array, so day 0 is the
        // 1st.
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            currentLabel.setText(R.string.statistics_current_day_dhw);
            compareLabel.setText(R.string.statistics_compare_last_day_dhw);
            Boiler boiler = gateway.getBoilers().get(0);

            float[] data;
            if (selectedYear == DateUtil.getCurrentYear()) {
                data = boiler.getDhwCountCurrentYear().get(month);
            } else {
                data = boiler.getDhwCountLastYear().get(month);
            }

            float total = 0;
            if (data != null) {
                for (float valueFloat : data) {
                    total += valueFloat;
                }
            }
            totalValue.setText(formatValue(total));
            if (data != null && data.length > day) {
                currentValue.setText(formatValue(data[day]));
                if (day != 0) {
                    BigDecimal t1 = new BigDecimal(data[day] + "");
                    BigDecimal t2 = new BigDecimal(data[day - 1] + "");
                    float valueFloat = t1.subtract(t2).floatValue();
                    String value = formatValue(valueFloat);
                    if (valueFloat > 0) {// 增加
                        compareValue.setText("+" + value);
                        compareSign.setVisibility(View.VISIBLE);
                        compareSign.setImageResource(R.drawable.icon_rise);
                    } else if (valueFloat < 0) { // 减少
                        compareValue.setText(value + "");
                        compareSign.setVisibility(View.VISIBLE);
                        compareSign.setImageResource(R.drawable.icon_decrease);
                    } else {
                        compareValue.setText(value + "");
                        compareSign.setVisibility(View.INVISIBLE);
                    }
                } else {//当选择第一天时的compare数据
                    // The first day of any month but January, and January of the current year, is
                    // compared with the last entry of the previous month's array.
                    if (month != 0 || selectedYear == DateUtil.getCurrentYear()) {//当month不是一月，或为今年的一月时
                        float diff;
                        float[] prevMonthCounts;
                        if (month == 0) {
                            prevMonthCounts = boiler.getDhwCountLastYear() != null ? boiler.getDhwCountLastYear().get(Calendar.DECEMBER) : null;
                        } else if (selectedYear == DateUtil.getCurrentYear()) {
                            prevMonthCounts = boiler.getDhwCountCurrentYear().get(month - 1);
                        } else {
                            prevMonthCounts = boiler.getDhwCountLastYear().get(month - 1);
                        }
                        // When the previous month's array is null or empty, diff falls back to the
                        // day's own value, a comparison against zero. A first day of 1.5 with a
                        // previous last entry of 2.0 gives -0.5; with no previous data it gives
                        // +1.5.
                        if (prevMonthCounts != null && prevMonthCounts.length > 0) {
                            BigDecimal selectedDay = new BigDecimal(data[day] + "");
                            BigDecimal prevDay = new BigDecimal(prevMonthCounts[prevMonthCounts.length - 1] + "");
                            diff = selectedDay.subtract(prevDay).floatValue();
                        } else {
                            diff = data[day];
                        }
                        String value = formatValue(diff);
                        if (diff > 0) {// 增加
                            compareValue.setText("+" + value);
                            compareSign.setVisibility(View.VISIBLE);
                            compareSign.setImageResource(R.drawable.icon_rise);
                        } else if (diff < 0) { // 减少
                            compareValue.setText(value + "");
                            compareSign.setVisibility(View.VISIBLE);
                            compareSign.setImageResource(R.drawable.icon_decrease);
                        } else {
                            compareValue.setText(value + "");
                            compareSign.setVisibility(View.INVISIBLE);
                        }
                    } else {//选取Jan 1st
                        compareValue.setText("--");
                        compareSign.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Index outside the array: show 0 and "--", while the total above still sums the
                // month. The sign icon is left as it was.
                currentValue.setText("0");
                compareValue.setText("--");
            }
        }
    }

    /**
     * Every figure passes through the shared formatter, so total, current and compare values use
     * one number format.
     */
    private String formatValue(float value) {
        return NumberFormatter.Companion.format(value);
    }
}
