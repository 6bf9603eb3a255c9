/*
 * Shows gas used for heating by the gateway's first boiler, either per day of a chosen month or
 * per month of a chosen year, as an EnergyChart plus a total, a current value and a change against
 * the previous period. onCreateView takes the gateway from the host activity, creates a
 * GasStatisticsRequester and starts the first request. The requester answers through
 * onDailyDataReady or onMonthlyDataReady, which read arrays stored on the Boiler to fill the chart
 * and the stats. The fields selectedMonth, currentYear and dailyMode hold the state that the
 * pickers, the mode switch and the callbacks all read and write; the callbacks chart only the
 * current year and the one before it.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.widget.EnergyChart;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.TableChooser;
import com.calvetor.ciaowarm.widget.TableYearChooser;
import com.calvetor.ciaowarm.widget.TextSwitchView;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;

import java.math.BigDecimal;
import java.util.Calendar;

import presenter.GasStatisticsRequester;

import util.DateUtil;
import util.DensityUtil;
import utils.NumberFormatter;

public class HeatingGasFragment extends Fragment {
    private View monthTableLayout;
    private View yearTableLayout;

    private TextSwitchView modeSwitch;
    private TextView monthText;
    private TextView yearText;
    private EnergyChart gasChart;
    private TextView totalValueText;
    private TextView totalText;
    private TextView currentValueText;
    private TextView currentText;
    private TextView compareValueText;
    private TextView compareText;
    private ImageView compareSignImage;

    private Gateway gateway;
    private MainApplication app;
    private LoadingDialog loadingDialog;
    /**
     * Zero-based month index as in Calendar (JANUARY is 0), so labels pass selectedMonth + 1 to
     * DateUtil.getMonthText.
     */
    private int selectedMonth;
    /**
     * Year being viewed, which may be the previous year rather than today's year.
     */
    private int currentYear;
    private GasStatisticsRequester requester;
    /**
     * True charts the days of selectedMonth; false charts the months of currentYear.
     */
    private boolean dailyMode = true;

    private void onMonthPicked(PopupWindow popupWindow, int month) {
        selectedMonth = month;
        monthText.setText(DateUtil.getMonthText(selectedMonth + 1));
        // This also requests the month before, so that day 0 can be compared with that month's
        // last day.
        requestDailyData();
        popupWindow.dismiss();
    }

    private void onYearPicked(PopupWindow popupWindow, int selectedYear) {
        yearText.setText(selectedYear+"");
        currentYear = selectedYear;

        // Resetting the month keeps it from pointing past today: the current month for this year,
        // or December for the previous year.
        if (selectedYear == DateUtil.getCurrentYear()) {
            selectedMonth = DateUtil.getCurrentMonth();
        } else {
            selectedMonth = Calendar.DECEMBER;
        }
        monthText.setText(DateUtil.getMonthText(selectedMonth + 1));

        if (dailyMode) {
            requestDailyData();
        } else {
            // No request is made in monthly mode, because requestYearData already asked for both
            // years when that mode was entered, so the stored arrays only need redrawing.
            onMonthlyDataReady(currentYear);
        }
        popupWindow.dismiss();
    }

    private String formatGas(float value) {
        return NumberFormatter.Companion.format(value);
    }

    private void showMonthTable() {
        TableChooser monthTableChooser = (TableChooser) LayoutInflater.from(getActivity()).inflate(R.layout.pop_month_table, null, false);
        PopupWindow popupWindow = new PopupWindow(monthTableChooser, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(monthTableLayout, 0, 0);

        // In the current year the chooser's last valid index is the current month, so future
        // months cannot be picked.
        if (currentYear == DateUtil.getCurrentYear()) {
            monthTableChooser.setCurrentIndex(selectedMonth);
            monthTableChooser.setMaxValidIndex(DateUtil.getCurrentMonth());
        } else {
            monthTableChooser.setCurrentIndex(selectedMonth);
            monthTableChooser.setMaxValidIndex(Calendar.DECEMBER);
        }
        // The listener captures this popup so that picking a month closes it.
        monthTableChooser.setOnCurrentItemChangedListener(t -> onMonthPicked(popupWindow, t));
    }

    /**
     * The day argument is a zero-based index into the month's array. The total sums the whole
     * array, the current value is values[day], and the change is taken against the day before; day
     * 0 is compared with the last entry of the previous month's array.
     */
    private void updateDailyStats(int month, int day) {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0) {
            return;
        }
        currentText.setText(R.string.statistics_current_day_gas_heating);
        compareText.setText(R.string.statistics_compare_last_day_gas);

        Boiler boiler = gateway.getBoilers().get(0);
        float[] values;
        // Any year other than the current one reads last year's arrays.
        if (currentYear == DateUtil.getCurrentYear()) {
            values = boiler.getGasHeatingCountCurrentYear().get(month);
        } else {
            values = boiler.getGasHeatingCountLastYear().get(month);
        }

        // Total gas
        float total = 0f;
        if (values != null) {
            for (float v : values) {
                total += v;
            }
        }
        totalValueText.setText(formatGas(total));

        // Current day gas, and compare with last day
        if (values == null || values.length <= day) {
            currentValueText.setText("0");
            compareValueText.setText("--");
            return;
        }
        currentValueText.setText(formatGas(values[day]));

        float compareValue;
        if (day != 0) {
            // Both floats go through their decimal strings, so the subtraction is done on the
            // printed forms; e.g. "0.3" minus "0.1" gives exactly 0.2 before it becomes a float.
            // With values {1.2, 3.5, 2.0} and day 2, the change is 2.0 - 3.5 = -1.5, which takes
            // the decrease icon.
            compareValue = new BigDecimal(values[day] + "").subtract(new BigDecimal(values[day - 1] + "")).floatValue();
            String compareStr = formatGas(compareValue);

            if (compareValue > 0) {
                compareValueText.setText("+" + compareStr);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_rise);
            } else if (compareValue < 0) {
                compareValueText.setText(compareStr);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_decrease);
            } else {
                compareValueText.setText(compareStr);
                compareSignImage.setVisibility(View.INVISIBLE);
            }
        } else if (month != 0 || currentYear == DateUtil.getCurrentYear()) {
            // For a later month this is month - 1 of the same year's data. January is reached here
            // only in the current year and uses December of last year, or null when last year was
            // never loaded.
            float[] lastMonthValues = month != 0
                    ? (currentYear == DateUtil.getCurrentYear() ? boiler.getGasHeatingCountCurrentYear() : boiler.getGasHeatingCountLastYear()).get(month - 1)
                    : (boiler.getGasHeatingCountLastYear() != null ? boiler.getGasHeatingCountLastYear().get(Calendar.DECEMBER) : null);
            // With no data for the previous month, the change equals today's value, as if the
            // previous day were zero.
            compareValue = values[day];

            if (lastMonthValues != null && lastMonthValues.length > 0) {
                compareValue = new BigDecimal(values[day] + "").subtract(
                        new BigDecimal(lastMonthValues[lastMonthValues.length - 1] + "")).floatValue();
            }
            String compareStr = formatGas(compareValue);

            if (compareValue > 0) {
                compareValueText.setText("+" + compareStr);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_rise);
            } else if (compareValue < 0) {
                compareValueText.setText(compareStr);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_decrease);
            } else {
                compareValueText.setText(compareStr);
                compareSignImage.setVisibility(View.INVISIBLE);
            }
        } else {
            // January of the previous year would need December of two years back, which is never
            // requested.
            compareValueText.setText("--");
            compareSignImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showYearTable() {
        TableYearChooser yearTableChooser = (TableYearChooser) LayoutInflater.from(getActivity()).inflate(R.layout.pop_year_table, null, false);
        PopupWindow popupWindow = new PopupWindow(yearTableChooser, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // The popup is shifted left by the month selector's width plus 20dp.
        popupWindow.showAsDropDown(yearTableLayout, -monthTableLayout.getWidth() - DensityUtil.dp2px(MainApplication.getInstance(), 20f), 0);
        // The chooser's index 1 stands for the current year and index 0 for the previous one.
        yearTableChooser.setCurrentIndex(currentYear == DateUtil.getCurrentYear() ? 1 : 0);
        yearTableChooser.setOnYearChangedListener(t -> onYearPicked(popupWindow, t));
    }

    /**
     * Same scheme as updateDailyStats with a zero-based month index. A month past the end of the
     * array returns after the total, leaving the current and change texts as they were.
     */
    private void updateMonthlyStats(int month) {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0) {
            return;
        }
        currentText.setText(R.string.statistics_current_month_gas_heating);
        compareText.setText(R.string.statistics_compare_last_month_gas);

        Boiler boiler = gateway.getBoilers().get(0);
        float[] values;
        if (currentYear == DateUtil.getCurrentYear()) {
            values = boiler.getGasHeatingCountEveryMonth();
        } else {
            values = boiler.getGasHeatingCountEveryMonthLastYear();
        }

        // Total gas
        float total = 0f;
        if (values != null) {
            for (float v : values) {
                total += v;
            }
        }
        totalValueText.setText(formatGas(total));

        // Current month gas, and compare with last month
        if (values == null || values.length <= month) {
            return;
        }
        currentValueText.setText(formatGas(values[month]));

        if (month != 0) {
            // E.g. values[4] = 12.5 and values[3] = 20 give -7.5 with the decrease icon.
            float compareValue = new BigDecimal(values[month] + "").subtract(new BigDecimal(values[month - 1] + "")).floatValue();
            String compareStr = formatGas(compareValue);

            if (compareValue > 0) {
                compareValueText.setText("+" + compareStr);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_rise);
            } else if (compareValue < 0) {
                compareValueText.setText(compareStr);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_decrease);
            } else {
                compareValueText.setText(compareStr);
                compareSignImage.setVisibility(View.INVISIBLE);
            }
        } else {
            // January of the previous year would need December of two years back, which is never
            // loaded. Otherwise, January is compared with December (index Calendar.DECEMBER) of
            // last year, but only when that array holds all 12 months.
            if (currentYear == DateUtil.getCurrentYear() - 1) {
                compareValueText.setText("--");
                compareSignImage.setVisibility(View.INVISIBLE);
            } else {
                float[] lastYearValues = boiler.getGasHeatingCountEveryMonthLastYear();
                if (lastYearValues != null && lastYearValues.length == 12) {
                    float compareValue = new BigDecimal(values[month] + "").subtract(new BigDecimal(lastYearValues[Calendar.DECEMBER] + "")).floatValue();
                    String compareStr = formatGas(compareValue);

                    if (compareValue > 0) {
                        compareValueText.setText("+" + compareStr);
                        compareSignImage.setVisibility(View.VISIBLE);
                        compareSignImage.setImageResource(R.drawable.icon_rise);
                    } else if (compareValue < 0) {
                        compareValueText.setText(compareStr);
                        compareSignImage.setVisibility(View.VISIBLE);
                        compareSignImage.setImageResource(R.drawable.icon_decrease);
                    } else {
                        compareValueText.setText(compareStr);
                        compareSignImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    compareValueText.setText("--");
                    compareSignImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The previous month is requested first so that day 0 has something to compare with. For
     * January this happens only in the current year, and then it asks for December of the year
     * before. Each response reaches onDailyDataReady, which redraws only for selectedMonth.
     */
    private void requestDailyData() {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0) {
            return;
        }

        if (selectedMonth != Calendar.JANUARY) {
            requester.requestDaily(app.getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), currentYear, selectedMonth - 1);
        } else if (currentYear == DateUtil.getCurrentYear()) {
            requester.requestDaily(app.getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), currentYear - 1, Calendar.DECEMBER);
        }

        // The same guard protects requester creation in onCreateView, so requester is set whenever
        // this line runs.
        requester.requestDaily(app.getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), currentYear, selectedMonth);
        loadingDialog.show();
    }

    private void requestYearData() {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0) {
            return;
        }
        // Both years are loaded because the year chooser offers both and January of the current
        // year is compared with last December.
        requester.requestYearly(app.getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), DateUtil.getCurrentYear());
        requester.requestYearly(app.getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), DateUtil.getCurrentYear() - 1);
        loadingDialog.show();
    }

    // ----- Section for UI logic -----

    private void onMonthTableClick(View view) {
        showMonthTable();
    }

    private void onYearTableClick(View view) {
        showYearTable();
    }

    /**
     * The chart's chosen index is a day index in daily mode and a month index in monthly mode.
     */
    private void onChosenIndexChanged(int chosenIndex) {
        if (dailyMode) {
            updateDailyStats(selectedMonth, chosenIndex);
        } else {
            updateMonthlyStats(chosenIndex);
        }
    }

    private void onSwitchChanged(boolean checked) {
        // Checked means daily mode: the month selector is shown and the day data is requested.
        if (checked) {
            monthTableLayout.setVisibility(View.VISIBLE);
            dailyMode = true;
            requestDailyData();
        } else {
            monthTableLayout.setVisibility(View.GONE);
            dailyMode = false;
            requestYearData();
        }
    }

    // ----- Section for Requester -----

    public void onLoadStart() { }

    /**
     * Responses for other months, such as the previous-month request, are not drawn, and nothing
     * is drawn in monthly mode, but the loading dialog is dismissed on every call.
     */
    public void onDailyDataReady(int curYear, int curMonth) {
        if (dailyMode && gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0 && curMonth == selectedMonth) {
            Boiler boiler = gateway.getBoilers().get(0);
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 before the month, so a day such as 31 cannot roll the date into
            // the next month when the month is changed; getActualMaximum then gives the month's
            // length, e.g. 29 for February 2024.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, curMonth);
            calendar.set(Calendar.YEAR, curYear);
            // Axis labels are day numbers 1, 10, 20 and the last day of the month.
            int[] xLabel = new int[] { 1, 10, 20, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) };

            if (curYear == DateUtil.getCurrentYear()) {
                if (boiler.getGasHeatingCountCurrentYear() != null) {
                    gasChart.setData(xLabel, boiler.getGasHeatingCountCurrentYear().get(curMonth), "m³", 0,
                            boiler.getGasHeatingCountCurrentYear().get(curMonth).length - 1);
                    // Stats open on the last day in the array, i.e. the latest day loaded.
                    updateDailyStats(curMonth, boiler.getGasHeatingCountCurrentYear().get(curMonth).length - 1);
                }
            } else if (curYear == DateUtil.getCurrentYear() - 1) {
                if (boiler.getGasHeatingCountLastYear() != null) {
                    gasChart.setData(xLabel, boiler.getGasHeatingCountLastYear().get(curMonth), "m³", 0,
                            boiler.getGasHeatingCountLastYear().get(curMonth).length - 1);
                    updateDailyStats(curMonth, boiler.getGasHeatingCountLastYear().get(curMonth).length - 1);
                }
            }
        }
        loadingDialog.dismiss();
    }

    /**
     * The curYear argument is not used; the selected year in currentYear decides which stored
     * array is drawn.
     */
    public void onMonthlyDataReady(int curYear) {
        if (!dailyMode && gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            Boiler boiler = gateway.getBoilers().get(0);
            // Axis labels are month numbers 1, 5, 8 and 12.
            int[] xLabel = new int[] { 1, 5, 8, 12 };

            // The chart always follows the selected year
            if (currentYear == DateUtil.getCurrentYear()) {
                if (boiler.getGasHeatingCountEveryMonth() != null) {
                    // The current year's chart runs up to DateUtil.getCurrentMonth(), and the
                    // stats open on the last loaded month.
                    gasChart.setData(xLabel, boiler.getGasHeatingCountEveryMonth(), "m³", 1, DateUtil.getCurrentMonth());
                    updateMonthlyStats(boiler.getGasHeatingCountEveryMonth().length - 1);
                }
            } else if (currentYear == DateUtil.getCurrentYear() - 1) {
                if (boiler.getGasHeatingCountEveryMonthLastYear() != null) {
                    // A past year is shown through December.
                    gasChart.setData(xLabel, boiler.getGasHeatingCountEveryMonthLastYear(), "m³", 1, Calendar.DECEMBER);
                    updateMonthlyStats(Calendar.DECEMBER);
                }
            }
        }
        loadingDialog.dismiss();
    }

    public void onLoadEnd() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view opens in daily mode on today's month and year.
        View view = inflater.inflate(R.layout.activity_gas_statistics, container, false);
        selectedMonth = DateUtil.getCurrentMonth();
        currentYear = DateUtil.getCurrentYear();
        app = MainApplication.getInstance();
        // The gateway comes only from EnergyStatisticsActivity; under any other host it stays null
        // and every request and stats method returns early.
        if (getActivity() instanceof EnergyStatisticsActivity) {
            gateway = ((EnergyStatisticsActivity) getActivity()).getGateway();
        }
        monthTableLayout = view.findViewById(R.id.clOpenTable);
        yearTableLayout = view.findViewById(R.id.clOpenYearTable);
        modeSwitch = view.findViewById(R.id.textSwitchView);
        monthText = view.findViewById(R.id.tvMonth);
        yearText = view.findViewById(R.id.tvYear);
        gasChart = view.findViewById(R.id.ecGas);
        totalValueText = view.findViewById(R.id.tvTotalValue);
        totalText = view.findViewById(R.id.tvTotal);
        currentValueText = view.findViewById(R.id.tvCurrentValue);
        currentText = view.findViewById(R.id.tvCurrent);
        compareValueText = view.findViewById(R.id.tvCompareValue);
        compareText = view.findViewById(R.id.tvCompare);
        compareSignImage = view.findViewById(R.id.ivCompareSign);

        totalText.setText(R.string.statistics_total_gas_heating);
        currentText.setText(R.string.statistics_current_day_gas_heating);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.public_wait));
        // A dim amount of 0 keeps the screen from darkening behind the loading dialog.
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setDimAmount(0);
        }

        // Request
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            // The requester is bound to the first boiler, the same one every method here reads.
            requester = new GasStatisticsRequester(this, gateway.getBoilers().get(0));
        }
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            if (dailyMode){
                requestDailyData();
            } else {
                requestYearData();
            }
        }

        if (isAdded()) {
            if (dailyMode) {
                monthTableLayout.setVisibility(View.VISIBLE);
                modeSwitch.setState(true);
            } else {
                monthTableLayout.setVisibility(View.GONE);
                modeSwitch.setState(false);
            }

            monthText.setText(DateUtil.getMonthText(selectedMonth + 1));
            yearText.setText(String.valueOf(currentYear));
        }

        // The listeners are attached after setState, so the initial setState cannot reach
        // onSwitchChanged and start a second request.
        monthTableLayout.setOnClickListener(this::onMonthTableClick);
        yearTableLayout.setOnClickListener(this::onYearTableClick);
        gasChart.setOnChosenIndexChangedListener(this::onChosenIndexChanged);
        modeSwitch.setOnSwitchChangedListener(this::onSwitchChanged);
        return view;
    }
}
