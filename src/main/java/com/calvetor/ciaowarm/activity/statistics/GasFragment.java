/*
 * Charts the gas use of the host gateway's first boiler, either per day for a chosen month (daily
 * mode) or per month for a year (monthly mode), and only for the current year and the one before.
 * The chooser popups and the mode switch update year, monthIndex and dailyMode, then ask
 * BoilerDataLoader for data and show a loading dialog. The public setDailyChartData and
 * setMonthlyChartData draw the chart from the arrays stored on the Boiler and dismiss the dialog.
 * Picking a point on the chart calls onDayChanged, which fills the total, current and compare
 * texts from the same arrays. Every loading path first checks that a gateway with at least one
 * boiler exists, the same condition under which dataLoader is created.
 */
package com.calvetor.ciaowarm.activity.statistics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import w4.BoilerDataLoader;

import util.DateUtil;
import util.DensityUtil;
import utils.NumberFormatter;

public class GasFragment extends Fragment {

    private TextSwitchView switchView;
    private ImageView compareSignView;

    private TextView monthText;
    private TextView yearText;
    private TextView totalValueText;
    private TextView totalText;
    private TextView currentValueText;
    private TextView currentText;
    private TextView compareValueText;
    private TextView compareText;
    private EnergyChart chart;

    private View openYearTableView;

    /**
     * Opens the month chooser and is hidden in monthly mode, which is why a month choice always
     * reloads daily data.
     */
    private View openMonthTableView;
    private BoilerDataLoader dataLoader;

    /**
     * true for daily mode,
     * false for monthly mode
     */
    private boolean dailyMode = true;

    /**
     * Zero-based month (0 = January); the month labels add one. Starts at the current month.
     */
    private int monthIndex;
    /**
     * The selected year; the data branches handle only the current year and the one before it.
     */
    private int year;
    private Gateway gateway;
    private MainApplication app;

    private LoadingDialog loadingDialog;

    /**
     * index comes from the month chooser and is zero-based like monthIndex. Daily data is
     * requested without checking the mode because the month chooser can only be opened in daily
     * mode.
     */
    private void onMonthChosen(PopupWindow popupWindow, int index) {
        monthIndex = index;
        monthText.setText(DateUtil.getMonthText(monthIndex + 1));
        requestCurrentData();
        popupWindow.dismiss();
    }

    /**
     * Resets the month so it never lies in the future: the current month for the current year,
     * otherwise December (11). Monthly mode only redraws, because requestLastYearData already
     * loaded the monthly counts of both years.
     */
    private void onYearChosen(PopupWindow popupWindow, int year) {
        yearText.setText(year + "");
        this.year = year;
        if (year == DateUtil.getCurrentYear()) {
            monthIndex = DateUtil.getCurrentMonth();
        } else {
            monthIndex = 11;
        }
        monthText.setText(DateUtil.getMonthText(monthIndex + 1));
        if (dailyMode) {
            requestCurrentData();
        } else {
            setMonthlyChartData(this.year);
        }
        popupWindow.dismiss();
    }

    private String formatValue(float value) {
        return NumberFormatter.Companion.format(value);
    }

    private void showMonthChooser() {
        TableChooser tableChooser = (TableChooser) LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_month_table, null, false);
        PopupWindow popupWindow = new PopupWindow(tableChooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(openMonthTableView, 0, 0);
        // For the current year, months after the current one are disabled; for the previous year,
        // all twelve can be chosen.
        if (year == DateUtil.getCurrentYear()) {
            tableChooser.setCurrentIndex(monthIndex);
            tableChooser.setMaxValidIndex(DateUtil.getCurrentMonth());
        } else {
            tableChooser.setCurrentIndex(monthIndex);
            tableChooser.setMaxValidIndex(11);
        }

        tableChooser.setOnCurrentItemChangedListener(index ->
                onMonthChosen(popupWindow, index));
    }

    /**
     * month is zero-based, and index is the position in that month's per-day array, so day
     * index+1. The total sums the whole array, while the current and compare texts refer to the
     * chosen day. Arrays come from the current-year list when year is the current year, otherwise
     * from the last-year list.
     */
    private void updateDailyValues(int month, int index) {
        if (gateway == null) {
            return;
        }
        if (gateway.getBoilers() != null) {
            if (gateway.getBoilers().size() > 0) {
                currentText.setText(R.string.statistics_current_day_gas);
                compareText.setText(R.string.statistics_compare_last_day_gas);

                Boiler boiler = gateway.getBoilers().get(0);

                float[] values = null;

                if (year == DateUtil.getCurrentYear()) {
                    values = boiler.getGasCountCurrentYear().get(month);
                } else {
                    values = boiler.getGasCountLastYear().get(month);
                }

                float total = 0;
                if (values != null) {
                    for (float f : values) {
                        total += f;
                    }
                }

                totalValueText.setText(formatValue(total));

                // A day past the end of the loaded array shows 0 with no comparison and leaves the
                // sign icon as it was.
                if (values != null && values.length > index) {
                    currentValueText.setText(formatValue(values[index]));
                } else {
                    currentValueText.setText("0");
                    compareValueText.setText("--");
                    return;
                }

                // The first day compares with the last stored value of the month before, for
                // January of the current year December of the year before. January of an earlier
                // year shows "--". If that month has no values, the difference equals the day's
                // own value.
                if (index == 0) {
                    if (month == 0 && year != DateUtil.getCurrentYear()) {
                        compareValueText.setText("--");
                        compareSignView.setVisibility(View.INVISIBLE);
                    } else {
                        float[] lastValues = month == 0
                                ? (boiler.getGasCountLastYear() != null ? boiler.getGasCountLastYear().get(Calendar.DECEMBER) : null)
                                : (year == DateUtil.getCurrentYear() ? boiler.getGasCountCurrentYear() : boiler.getGasCountLastYear()).get(month - 1);
                        float dif = values[index];
                        if (lastValues != null && lastValues.length > 0) {
                            // The difference is computed with BigDecimal built from the floats'
                            // decimal strings: plain float subtraction of 1.3f and 1.1f gives
                            // about 0.19999993, while "1.3" minus "1.1" gives exactly 0.2.
                            BigDecimal bigDecimal = new BigDecimal("" + values[index]);
                            bigDecimal = bigDecimal.subtract(new BigDecimal("" + lastValues[lastValues.length - 1]));
                            dif = bigDecimal.floatValue();
                        }
                        String value = formatValue(dif);
                        // A rise gets a leading plus and the rise icon, a fall gets the decrease
                        // icon, and no change hides the icon; the same pattern repeats in every
                        // comparison below.
                        if (dif > 0) {
                            compareValueText.setText("+" + value);
                            compareSignView.setVisibility(View.VISIBLE);
                            compareSignView.setImageResource(R.drawable.icon_rise);
                        } else if (dif < 0) {
                            compareValueText.setText("" + value);
                            compareSignView.setVisibility(View.VISIBLE);
                            compareSignView.setImageResource(R.drawable.icon_decrease);
                        } else {
                            compareValueText.setText("" + value);
                            compareSignView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Later days compare with the day before in the same array: values {2.5, 3.0}
                    // at index 1 give +0.5 with the rise icon.
                    BigDecimal bd = new BigDecimal("" + values[index]);
                    bd = bd.subtract(new BigDecimal("" + values[index - 1]));
                    float dif = bd.floatValue();
                    String value = formatValue(dif);
                    if (dif > 0) {
                        compareValueText.setText("+" + value);
                        compareSignView.setVisibility(View.VISIBLE);
                        compareSignView.setImageResource(R.drawable.icon_rise);
                    } else if (dif < 0) {
                        compareValueText.setText("" + value);
                        compareSignView.setVisibility(View.VISIBLE);
                        compareSignView.setImageResource(R.drawable.icon_decrease);
                    } else {
                        compareValueText.setText("" + value);
                        compareSignView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void showYearChooser() {
        TableYearChooser yearChooser = (TableYearChooser) LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_year_table, null, false);
        PopupWindow popupWindow = new PopupWindow(yearChooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The negative x offset moves the popup left of the year selector by the month selector's
        // width plus 20 dp converted to pixels. The chooser's index 1 stands for the current year
        // and 0 for the year before.
        int dis = -openMonthTableView.getWidth()
                - DensityUtil.dp2px(MainApplication.getInstance(), 20f);
        popupWindow.showAsDropDown(openYearTableView, dis, 0);
        if (year == DateUtil.getCurrentYear()) {
            yearChooser.setCurrentIndex(1);
        } else {
            yearChooser.setCurrentIndex(0);
        }
        yearChooser.setOnYearChangedListener(year -> onYearChosen(popupWindow, year));
    }

    /**
     * month indexes the per-month array of the selected year, with 0 = January. If that array is
     * null or too short, the total is still written but the current and compare texts keep their
     * old values.
     */
    private void updateMonthlyValues(int month) {
        if (gateway == null) {
            return;
        }
        if (gateway.getBoilers() != null) {
            if (gateway.getBoilers().size() > 0) {
                currentText.setText(R.string.statistics_current_month_gas);
                compareText.setText(R.string.statistics_compare_last_month_gas);

                Boiler boiler = gateway.getBoilers().get(0);

                float[] values = null;
                if (year == DateUtil.getCurrentYear()) {
                    values = boiler.getGasCountEveryMonth();
                } else {
                    values = boiler.getGasCountEveryMonthLastYear();
                }

                float total = 0;
                if (values != null) {
                    for (float f : values) {
                        total += f;
                    }
                }
                totalValueText.setText(formatValue(total));

                if (values != null && values.length > month) {
                    currentValueText.setText(formatValue(values[month]));
                } else {
                    return;
                }

                // January compares with the previous year's December. January of the previous year
                // has no loaded year before it and shows "--", and January of the current year
                // needs a complete 12-value previous-year array. Example: January 40 and December
                // 55 give -15 with the decrease icon.
                if (month == 0) {
                    if (year == DateUtil.getCurrentYear() - 1) {
                        compareValueText.setText("--");
                        compareSignView.setVisibility(View.INVISIBLE);
                    } else {
                        float[] lastValues = boiler.getGasCountEveryMonthLastYear();
                        if (lastValues == null || lastValues.length != 12) {
                            compareValueText.setText("--");
                            compareSignView.setVisibility(View.INVISIBLE);
                        } else {
                            BigDecimal bigDecimal = new BigDecimal("" + values[month]);
                            bigDecimal = bigDecimal.subtract(new BigDecimal("" + lastValues[Calendar.DECEMBER]));
                            float dif = bigDecimal.floatValue();
                            String value = formatValue(dif);
                            if (dif > 0) {
                                compareValueText.setText("+" + value);
                                compareSignView.setVisibility(View.VISIBLE);
                                compareSignView.setImageResource(R.drawable.icon_rise);
                            } else if (dif < 0) {
                                compareValueText.setText("" + value);
                                compareSignView.setVisibility(View.VISIBLE);
                                compareSignView.setImageResource(R.drawable.icon_decrease);
                            } else {
                                compareValueText.setText("" + value);
                                compareSignView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    // Other months compare with the month before in the same year; for example,
                    // March 30 after February 25 gives +5.
                    BigDecimal bigDecimal = new BigDecimal("" + values[month]);
                    bigDecimal = bigDecimal.subtract(new BigDecimal("" + values[month - 1]));
                    float dif = bigDecimal.floatValue();
                    String value = formatValue(dif);
                    if (dif > 0) {
                        compareValueText.setText("+" + value);
                        compareSignView.setVisibility(View.VISIBLE);
                        compareSignView.setImageResource(R.drawable.icon_rise);
                    } else if (dif < 0) {
                        compareValueText.setText("" + value);
                        compareSignView.setVisibility(View.VISIBLE);
                        compareSignView.setImageResource(R.drawable.icon_decrease);
                    } else {
                        compareValueText.setText("" + value);
                        compareSignView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void requestCurrentData() {
        if (gateway == null) {
            return;
        }
        if (gateway.getBoilers() != null) {
            if (gateway.getBoilers().size() > 0) {
                // The previous month is loaded too, for comparing the first day of the month
                if (monthIndex != 0) {
                    dataLoader.getDailyGasCount(app.getUser().getId(), gateway.getGateway_id(),
                            gateway.getBoilers().get(0).getBoiler_id(), year,
                            monthIndex - 1);
                } else {
                    // January of the previous year loads no extra month, matching the "--" that
                    // updateDailyValues shows for that day.
                    if (year == DateUtil.getCurrentYear()) {
                        dataLoader.getDailyGasCount(app.getUser().getId(), gateway.getGateway_id(),
                                gateway.getBoilers().get(0).getBoiler_id(), year - 1,
                                11);
                    }
                }
                dataLoader.getDailyGasCount(app.getUser().getId(), gateway.getGateway_id(),
                        gateway.getBoilers().get(0).getBoiler_id(), year,
                        monthIndex);
                // One dialog covers both requests; setDailyChartData dismisses it on each reply.
                loadingDialog.show();
            }
        }
    }

    /**
     * Loads the monthly counts of both years whatever year is selected, so a later year change in
     * monthly mode can redraw without a new request.
     */
    private void requestLastYearData() {
        if (gateway == null) {
            return;
        }
        if (gateway.getBoilers() != null) {
            if (gateway.getBoilers().size() > 0) {
                dataLoader.getMonthlyGasCount(app.getUser().getId(), gateway.getGateway_id(),
                        gateway.getBoilers().get(0).getBoiler_id(), DateUtil.getCurrentYear());

                dataLoader.getMonthlyGasCount(app.getUser().getId(), gateway.getGateway_id(),
                        gateway.getBoilers().get(0).getBoiler_id(), DateUtil.getCurrentYear() - 1);
                loadingDialog.show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gas_statistics, container, false);
        // The month and year fields must be set before the requests below, which read them.
        monthIndex = DateUtil.getCurrentMonth();
        year = DateUtil.getCurrentYear();
        app = MainApplication.getInstance();
        // The gateway comes from the host only when the host is an EnergyStatisticsActivity;
        // otherwise it stays null and nothing is loaded.
        if (getActivity() instanceof EnergyStatisticsActivity) {
            gateway = ((EnergyStatisticsActivity) getActivity()).getGateway();
        }
        openMonthTableView = view.findViewById(R.id.clOpenTable);
        openYearTableView = view.findViewById(R.id.clOpenYearTable);
        switchView = view.findViewById(R.id.textSwitchView);
        monthText = view.findViewById(R.id.tvMonth);
        yearText = view.findViewById(R.id.tvYear);
        chart = view.findViewById(R.id.ecGas);
        totalValueText = view.findViewById(R.id.tvTotalValue);
        totalText = view.findViewById(R.id.tvTotal);
        currentValueText = view.findViewById(R.id.tvCurrentValue);
        currentText = view.findViewById(R.id.tvCurrent);
        compareValueText = view.findViewById(R.id.tvCompareValue);
        compareText = view.findViewById(R.id.tvCompare);
        compareSignView = view.findViewById(R.id.ivCompareSign);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.public_wait));
        // getWindow may return null; a dim amount of zero leaves the screen behind the dialog
        // undimmed.
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setDimAmount(0.0f);
        }

        // dataLoader exists only when there is a first boiler; every request method checks the
        // same condition before using it.
        if (gateway != null) {
            if (gateway.getBoilers() != null) {
                if (gateway.getBoilers().size() > 0) {
                    dataLoader = new BoilerDataLoader(this, gateway.getBoilers().get(0));
                }
            }
        }

        if (gateway != null) {
            if (gateway.getBoilers() != null) {
                if (gateway.getBoilers().size() > 0) {
                    if (dailyMode) {
                        requestCurrentData();
                    } else {
                        requestLastYearData();
                    }
                }
            }
        }

        // Sets the switch and the month selector from dailyMode, which, unlike year and
        // monthIndex, is not reset above.
        if (isAdded()) {
            if (dailyMode) {
                openMonthTableView.setVisibility(View.VISIBLE);
                switchView.setState(true);
            } else {
                openMonthTableView.setVisibility(View.GONE);
                switchView.setState(false);
            }
            monthText.setText(DateUtil.getMonthText(monthIndex + 1));
            yearText.setText(String.valueOf(year));
        }

        openMonthTableView.setOnClickListener(this::onOpenMonthTableClick);
        openYearTableView.setOnClickListener(this::onOpenYearTableClick);
        chart.setOnChosenIndexChangedListener(index ->
                onDayChanged(index));
        switchView.setOnSwitchChangedListener(state ->
                onDailySwitchChanged(state));
        return view;
    }

    private void onOpenMonthTableClick(View view) {
        showMonthChooser();
    }

    private void onOpenYearTableClick(View view) {
        showYearChooser();
    }

    /**
     * The chart index is a day index in daily mode and a month index in monthly mode.
     */
    private void onDayChanged(int i) {
        if (dailyMode) {
            updateDailyValues(monthIndex, i);
        } else {
            updateMonthlyValues(i);
        }
    }

    /**
     * state true means daily mode; each switch reloads the data for the new mode.
     */
    private void onDailySwitchChanged(boolean state) {
        if (state) {
            openMonthTableView.setVisibility(View.VISIBLE);
            dailyMode = true;
            requestCurrentData();
        } else {
            openMonthTableView.setVisibility(View.GONE);
            dailyMode = false;
            requestLastYearData();
        }
    }

    public void onDataFailed() {

    }

    public void onDataLoaded() {

    }

    /**
     * Only a reply for the selected month redraws, so the previous-month data loaded for
     * comparison is stored but not drawn. The chart gets 0 and the last loaded day index, and that
     * last day is also chosen for the summary texts. The dialog is dismissed on every call,
     * whether anything was drawn or not.
     */
    public void setDailyChartData(int year, int month) {
        if (dailyMode) {
            if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0
                    && month == monthIndex) {
                Boiler boiler = gateway.getBoilers().get(0);
                // Day 1 is set before the month so today's day number cannot roll the date into
                // the next month (31 in February would), which keeps getActualMaximum on the
                // intended month. The axis labels are days 1, 10, 20 and the month's last day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);

                int[] days = new int[]{
                        1, 10, 20, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                };
                if (year == DateUtil.getCurrentYear()) {
                    if (boiler.getGasCountCurrentYear() != null) {
                        chart.setData(days, boiler.getGasCountCurrentYear().get(month), "m³",
                                0, boiler.getGasCountCurrentYear().get(month).length - 1);
                        updateDailyValues(month, boiler.getGasCountCurrentYear().get(month).length - 1);
                    }
                } else if (year == DateUtil.getCurrentYear() - 1) {
                    if (boiler.getGasCountLastYear() != null) {
                        chart.setData(days, boiler.getGasCountLastYear().get(month), "m³",
                                0, boiler.getGasCountLastYear().get(month).length - 1);
                        updateDailyValues(month, boiler.getGasCountLastYear().get(month).length - 1);
                    }
                }
            }
        }
        loadingDialog.dismiss();
    }

    /**
     * Picks the array by the fragment's year field. For the current year it passes 1 and the
     * current month index to the chart and selects the array's last element for the summary. For
     * the previous year it passes 1 and 11 and selects December. The axis labels are months 1, 5,
     * 8 and 12.
     */
    public void setMonthlyChartData(int year) {
        if (!dailyMode) {
            if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                Boiler boiler = gateway.getBoilers().get(0);
                int[] months = new int[]{
                        1, 5, 8, 12
                };
                if (this.year == DateUtil.getCurrentYear()) {
                    if (boiler.getGasCountEveryMonth() != null) {
                        chart.setData(months, boiler.getGasCountEveryMonth(), "m³",
                                1, DateUtil.getCurrentMonth());
                        updateMonthlyValues(boiler.getGasCountEveryMonth().length - 1);
                    }
                } else if (this.year == DateUtil.getCurrentYear() - 1) {
                    if (boiler.getGasCountEveryMonthLastYear() != null) {
                        chart.setData(months, boiler.getGasCountEveryMonthLastYear(), "m³",
                                1, 11);
                        updateMonthlyValues(11);
                    }
                }
            }
        }
        loadingDialog.dismiss();
    }
}
