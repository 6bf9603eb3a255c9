/*
 * Shows a boiler's electricity use, either per day within one month or per month within a year,
 * with the period total, the selected value and its change from the period before. The presenter
 * is built with this fragment and the first boiler. The public callbacks onDailyDataReceived and
 * onYearlyDataReceived read the counts held on that boiler, feed the chart and fill the text
 * fields. Picking a chart bar, a year, a month or a mode changes selectedYear, selectedMonth or
 * dailyMode, then either requests data again or redraws. Only two data sets are read: the current
 * year's and the previous year's, which is used for any other selected year.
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

import presenter.ElectricityStatisticsPresenter;

import util.DateUtil;
import util.DensityUtil;
import utils.NumberFormatter;

public class ElectricityFragment extends Fragment {
    private View monthTableView;
    private View yearTableView;
    private TextSwitchView switchView;
    private TextView monthText;
    private TextView yearText;
    private EnergyChart chart;
    private TextView totalValueText;
    private TextView totalText;
    private TextView currentValueText;
    private TextView currentText;
    private TextView compareValueText;
    private TextView compareText;
    private ImageView compareSignImage;
    /**
     * True opens the per-day view. onSwitchChanged flips it, and each data callback checks it, so
     * a reply that arrives for the other mode draws nothing.
     */
    private boolean dailyMode = true;
    /**
     * selectedMonth is a zero-based month index, as Calendar uses it (11 is December), and the
     * month label shows it plus one. selectedYear starts at the current year.
     */
    private int selectedYear;
    private int selectedMonth;

    private Gateway gateway;
    private ElectricityStatisticsPresenter dataLoader;
    private MainApplication app;
    private LoadingDialog loadingDialog;

    /**
     * Every number shown in this fragment goes through this formatter, including the signed change
     * values.
     */
    private String format(float value) {
        return NumberFormatter.Companion.format(value);
    }

    /**
     * Fills the total, current-day and change fields for day index day of month index month. The
     * total sums every day of that month, and the change is measured against the day before; for
     * day 0 that is the last entry of the previous month's array.
     */
    private void updateDailyStats(int month, int day) {
        // The same first-boiler guard appears in every method that reads gateway, so all of them
        // return quietly when the host gave no gateway or no boiler.
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0)
            return;
        currentText.setText(R.string.statistics_current_day_ele);
        compareText.setText(R.string.statistics_compare_last_day_ele);

        Boiler boiler = gateway.getBoilers().get(0);
        float[] monthCount = null;

        // Any selected year other than the current one reads the last-year data.
        if (selectedYear == DateUtil.getCurrentYear()) {
            monthCount = boiler.getElectricCountCurrentYear().get(month);
        } else {
            monthCount = boiler.getElectricCountLastYear().get(month);
        }

        float totalCount = 0;

        // A missing month array leaves the total at 0.
        if (monthCount != null) {
            int len$ = monthCount.length;
            for (int i$ = 0; i$ < len$; i$++) {
                float everyCount = monthCount[i$];
                totalCount += everyCount;
            }
        }

        totalValueText.setText(format(totalCount));

        // With no entry for the day, 0 and -- are shown, and the sign icon keeps whatever state it
        // had.
        if (monthCount == null || monthCount.length <= day) {
            currentValueText.setText("0");
            compareValueText.setText("--");
            return;
        }
        currentValueText.setText(format(monthCount[day]));
        if (day == 0) {
            // January 1st of the previous year has no earlier month loaded, so no comparison or
            // sign icon is shown.
            if (month == 0 && selectedYear != DateUtil.getCurrentYear()) {
                compareValueText.setText("--");
                compareSignImage.setVisibility(View.INVISIBLE);
                return;
            }
            // the first day is compared with the last day of the previous month
            float[] prevMonthCount = null;
            if (month == 0) {
                // January 1st of the current year is compared with December of the year before
                prevMonthCount = boiler.getElectricCountLastYear() != null ? boiler.getElectricCountLastYear().get(Calendar.DECEMBER) : null;
            } else {
                // Earlier months come from the same year's data as the selected month.
                prevMonthCount = (selectedYear == DateUtil.getCurrentYear() ? boiler.getElectricCountCurrentYear() : boiler.getElectricCountLastYear()).get(month - 1);
            }
            // If the previous month has no entries, the change equals the day's own value, so a
            // first day of 4.5 shows a change of +4.5.
            float compare = monthCount[day];
            if (prevMonthCount != null && prevMonthCount.length > 0) {
                // Subtracting the decimal strings of the two floats avoids binary rounding
                // residue: "3.1" minus "2.5" is exactly 0.6 before floatValue().
                compare = new BigDecimal(monthCount[day] + "")
                        .subtract(new BigDecimal(prevMonthCount[prevMonthCount.length - 1] + "")).floatValue();
            }

            String formatCompare = format(compare);
            // Positive changes get a '+' prefix and the rise icon, negative ones the decrease
            // icon, and zero hides the icon.
            if (compare > 0) {
                compareValueText.setText("+" + formatCompare);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_rise);
            } else if (compare < 0) {
                compareValueText.setText(formatCompare + "");
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_decrease);
            } else {
                compareValueText.setText(formatCompare + "");
                compareSignImage.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Later days are compared with the previous day of the same month, so day values 2.5 then
        // 3.1 give +0.6.
        float compareLast = new BigDecimal(monthCount[day] + "")
                .subtract(new BigDecimal(monthCount[day - 1] + "")).floatValue();
        String formatCompareLast = format(compareLast);
        if (compareLast > 0) {
            compareValueText.setText("+" + formatCompareLast);
            compareSignImage.setVisibility(View.VISIBLE);
            compareSignImage.setImageResource(R.drawable.icon_rise);
        } else if (compareLast < 0) {
            compareValueText.setText(formatCompareLast);
            compareSignImage.setVisibility(View.VISIBLE);
            compareSignImage.setImageResource(R.drawable.icon_decrease);
        } else {
            compareValueText.setText(formatCompareLast + "");
            compareSignImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like updateDailyStats but on the year's per-month array. The total sums all months of
     * the selected year, and the change compares month index month with the month before it.
     */
    private void updateMonthlyStats(int month) {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0)
            return;
        currentText.setText(R.string.statistics_current_month_ele);
        compareText.setText(R.string.statistics_compare_last_month_ele);
        Boiler boiler = gateway.getBoilers().get(0);
        float monthCount[] = null;
        if (selectedYear == DateUtil.getCurrentYear()) {
            monthCount = boiler.getElectricCountEveryMonth();
        } else {
            monthCount = boiler.getElectricCountEveryMonthLastYear();
        }
        float totalCount = 0;
        if (monthCount != null) {
            int len$ = monthCount.length;
            for (int i$ = 0; i$ < len$; i$++) {
                float everyCount = monthCount[i$];
                totalCount += everyCount;
            }
        }
        totalValueText.setText(format(totalCount));
        // If the array does not reach month, only the total and the two captions are updated; the
        // value and change fields keep their previous text.
        if (monthCount == null || monthCount.length <= month)
            return;
        currentValueText.setText(format(monthCount[month]));
        if (month == 0) {
            // January of the previous year has no earlier December, because only the current and
            // previous years are requested.
            if (selectedYear == (DateUtil.getCurrentYear() - 1)) {
                compareValueText.setText("--");
                compareSignImage.setVisibility(View.INVISIBLE);
                return;
            }
            // January is compared with December of the previous year
            float lastYearCount[] = boiler.getElectricCountEveryMonthLastYear();
            // A full 12-month array is required so that index Calendar.DECEMBER is present.
            if (lastYearCount == null || lastYearCount.length != 12) {
                compareValueText.setText("--");
                compareSignImage.setVisibility(View.INVISIBLE);
                return;
            }
            // Both sides are rounded to three decimals before subtracting: 12.3456 becomes
            // round(12345.6) = 12346, then 12346 / 1000f, about 12.346.
            float compare = Math.round(monthCount[month] * 1000) / 1000f
                    - Math.round(lastYearCount[Calendar.DECEMBER] * 1000) / 1000f;
            String formatCompare = format(compare);
            if (compare > 0) {
                compareValueText.setText("+" + formatCompare);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_rise);
            } else if (compare < 0) {
                compareValueText.setText(formatCompare);
                compareSignImage.setVisibility(View.VISIBLE);
                compareSignImage.setImageResource(R.drawable.icon_decrease);
            } else {
                compareValueText.setText(formatCompare + "");
                compareSignImage.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Other months are compared with the month before in the same array.
        float compare = Math.round(monthCount[month] * 1000) / 1000f
                - Math.round(monthCount[month - 1] * 1000) / 1000f;
        String formatCompare = format(compare);
        if (compare > 0) {
            compareValueText.setText("+" + formatCompare);
            compareSignImage.setVisibility(View.VISIBLE);
            compareSignImage.setImageResource(R.drawable.icon_rise);
        } else if (compare < 0) {
            compareValueText.setText(formatCompare);
            compareSignImage.setVisibility(View.VISIBLE);
            compareSignImage.setImageResource(R.drawable.icon_decrease);
        } else {
            compareValueText.setText(formatCompare + "");
            compareSignImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the selected month, plus the month before it when that month belongs to a year that
     * is read, then shows the loading dialog. The guard matches the one that creates dataLoader in
     * onCreateView, so dataLoader is non-null past it. January of the previous year gets no extra
     * request.
     */
    private void requestDailyData() {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0)
            return;
        // the previous month is loaded too, for comparing the first day
        if (selectedMonth != 0) {
            this.dataLoader.getDailyElectricCount(app.getUser().getId(), this.gateway.getGateway_id(),
                    gateway.getBoilers().get(0).getBoiler_id(), selectedYear, this.selectedMonth - 1);
        } else if (selectedYear == DateUtil.getCurrentYear()) {
            // January of the current year needs December (index 11) of the year before.
            this.dataLoader.getDailyElectricCount(app.getUser().getId(), this.gateway.getGateway_id(),
                    gateway.getBoilers().get(0).getBoiler_id(), selectedYear - 1, 11);
        }
        // The selected month is requested last. onDailyDataReceived draws only when the reported
        // month equals selectedMonth, so a reply for the neighbouring month draws nothing there.
        this.dataLoader.getDailyElectricCount(app.getUser().getId(), this.gateway.getGateway_id(),
                gateway.getBoilers().get(0).getBoiler_id(), selectedYear, this.selectedMonth);
        loadingDialog.show();
    }

    /**
     * Both the current and the previous year are requested whatever selectedYear is. In yearly
     * mode this lets onYearSelected redraw from the boiler's stored counts without a new request.
     */
    private void requestYearlyData() {
        if (gateway == null || gateway.getBoilers() == null || gateway.getBoilers().size() <= 0)
            return;
        this.dataLoader.getMonthlyElectricCount(app.getUser().getId(), this.gateway.getGateway_id(),
                gateway.getBoilers().get(0).getBoiler_id(), DateUtil.getCurrentYear());
        this.dataLoader.getMonthlyElectricCount(app.getUser().getId(), this.gateway.getGateway_id(),
                gateway.getBoilers().get(0).getBoiler_id(), DateUtil.getCurrentYear() - 1);
        loadingDialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_electricity_statistics, container, false);
        this.selectedMonth = DateUtil.getCurrentMonth();
        this.selectedYear = DateUtil.getCurrentYear();
        app = MainApplication.getInstance();
        // The gateway comes only from an EnergyStatisticsActivity host. Under any other host it
        // stays null, and every request and update method returns early.
        if (getActivity() instanceof EnergyStatisticsActivity) {
            this.gateway = ((EnergyStatisticsActivity) getActivity()).getGateway();
        }
        this.monthTableView = view.findViewById(R.id.clOpenTable);
        this.yearTableView = view.findViewById(R.id.clOpenYearTable);
        this.switchView = (TextSwitchView) view.findViewById(R.id.textSwitchView);
        this.monthText = (TextView) view.findViewById(R.id.tvMonth);
        this.yearText = (TextView) view.findViewById(R.id.tvYear);
        this.chart = (EnergyChart) view.findViewById(R.id.ecEle);
        this.totalValueText = (TextView) view.findViewById(R.id.tvTotalValue);
        this.totalText = (TextView) view.findViewById(R.id.tvTotal);
        this.currentValueText = (TextView) view.findViewById(R.id.tvCurrentValue);
        this.currentText = (TextView) view.findViewById(R.id.tvCurrent);
        this.compareValueText = (TextView) view.findViewById(R.id.tvCompareValue);
        this.compareText = (TextView) view.findViewById(R.id.tvCompare);
        this.compareSignImage = (ImageView) view.findViewById(R.id.ivCompareSign);
        // Two ARGB colours for the chart labels.
        chart.setLabelColor(0xFFFF966C, 0xFFFF6464);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.public_wait));
        if (loadingDialog.getWindow() != null) {
            // A dim amount of 0 keeps the screen behind the loading dialog from darkening.
            loadingDialog.getWindow().setDimAmount(0f);
        }
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            // dataLoader is created only when a first boiler exists, which is the same condition
            // each request method checks before using it.
            this.dataLoader = new ElectricityStatisticsPresenter(this, gateway.getBoilers().get(0));
        }
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            if (dailyMode) {
                requestDailyData();
            } else {
                requestYearlyData();
            }
        }
        if (isAdded()) {
            if (this.dailyMode) {
                this.monthTableView.setVisibility(View.VISIBLE);
                this.switchView.setState(true);
            } else {
                this.monthTableView.setVisibility(View.GONE);
                this.switchView.setState(false);
            }
            // The month label is one-based, hence selectedMonth + 1.
            this.monthText.setText(DateUtil.getMonthText(this.selectedMonth + 1));
            this.yearText.setText(String.valueOf(this.selectedYear));
        }
        // Listeners are attached only after the switch state is set above. That setState call
        // therefore cannot reach onSwitchChanged and start a second request.
        monthTableView.setOnClickListener(this::onMonthTableClick);
        this.yearTableView.setOnClickListener(this::onYearTableClick);
        this.chart.setOnChosenIndexChangedListener(this::onChartIndexChosen);
        switchView.setOnSwitchChangedListener(this::onSwitchChanged);
        return view;
    }

    /**
     * Daily mode shows the month picker and requests daily data. Yearly mode hides the picker,
     * which is the only way to open showMonthChooser, and requests both years.
     */
    private void onSwitchChanged(boolean isChecked) {
        if (isChecked) {
            monthTableView.setVisibility(View.VISIBLE);
            dailyMode = true;
            requestDailyData();
        } else {
            monthTableView.setVisibility(View.GONE);
            dailyMode = false;
            requestYearlyData();
        }
    }

    /**
     * The chart index is a day index in daily mode and a month index in yearly mode. Each choice
     * refreshes only the text fields, not the chart data.
     */
    private void onChartIndexChosen(int index) {
        if (dailyMode) {
            updateDailyStats(selectedMonth, index);
        } else {
            updateMonthlyStats(index);
        }
    }

    private void onYearTableClick(View view) {
        showYearChooser();
    }

    private void onMonthTableClick(View view) {
        showMonthChooser();
    }

    private void showYearChooser() {
        TableYearChooser yearChooser = (TableYearChooser) LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_year_table, null, false);
        // The fourth argument makes the popup focusable, and together with the transparent
        // background and outside touch it can be closed by tapping elsewhere.
        PopupWindow popupWindow = new PopupWindow(yearChooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The popup is anchored to the year picker and shifted left by the month picker's width
        // plus 20 dp.
        popupWindow.showAsDropDown(yearTableView, -monthTableView.getWidth() - DensityUtil.dp2px(MainApplication.getInstance(), 20), 0);
        // Index 1 stands for the current year and index 0 for any other year.
        yearChooser.setCurrentIndex(selectedYear == DateUtil.getCurrentYear() ? 1 : 0);
        yearChooser.setOnYearChangedListener(year -> {
            onYearSelected(popupWindow, year);
        });
    }

    /**
     * A past year resets the month to December (11), and the current year resets it to the current
     * month, so the month never points past the current month.
     */
    private void onYearSelected(PopupWindow popupWindow, int year) {
        yearText.setText(year + "");
        this.selectedYear = year;
        if (year == DateUtil.getCurrentYear()) {
            selectedMonth = DateUtil.getCurrentMonth();
        } else {
            selectedMonth = 11;
        }
        monthText.setText(DateUtil.getMonthText(selectedMonth + 1));
        // Daily mode fetches again. Yearly mode redraws at once, because requestYearlyData already
        // fetched both years.
        if (dailyMode) {
            requestDailyData();
        } else {
            onYearlyDataReceived(selectedYear);
        }
        popupWindow.dismiss();
    }

    private void showMonthChooser() {
        TableChooser yearChooser = (TableChooser) LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_month_table, null, false);
        PopupWindow popupWindow = new PopupWindow(yearChooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this.monthTableView, 0, 0);
        // The highest valid index is the current month in the current year and 11 in any other
        // year.
        if (selectedYear == DateUtil.getCurrentYear()) {
            yearChooser.setCurrentIndex(selectedMonth);
            yearChooser.setMaxValidIndex(DateUtil.getCurrentMonth());
        } else {
            yearChooser.setCurrentIndex(selectedMonth);
            yearChooser.setMaxValidIndex(11);
        }
        yearChooser.setOnCurrentItemChangedListener(month -> {
            onMonthSelected(popupWindow, month);
        });
    }

    /**
     * Only reachable in daily mode, since the month picker is hidden otherwise, so it always
     * requests daily data.
     */
    private void onMonthSelected(PopupWindow popupWindow, int month) {
        this.selectedMonth = month;
        this.monthText.setText(DateUtil.getMonthText(selectedMonth + 1));
        requestDailyData();
        popupWindow.dismiss();
    }

    /**
     * Called with the year and month of a finished daily request. It draws only while in daily
     * mode and only when month equals selectedMonth. Every call dismisses the loading dialog,
     * including calls that draw nothing.
     */
    public void onDailyDataReceived(int year, int month) {
        if (dailyMode) {
            if (gateway != null && gateway.getBoilers() != null &&
                    gateway.getBoilers().size() > 0 && month == selectedMonth) {
                Boiler boiler = gateway.getBoilers().get(0);
                // Axis labels sit at days 1, 10 and 20 and at the month's last day.
                int labelPos[] = new int[4];
                labelPos[0] = 1;
                labelPos[1] = 10;
                labelPos[2] = 20;
                Calendar calendar = Calendar.getInstance();
                // Day 1 is set before the month so that a current date such as the 31st cannot
                // roll a shorter month forward. Without it, February would turn into March and
                // report 31 days.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                labelPos[3] = calendar.getActualMaximum(Calendar.DATE);
                if (year == DateUtil.getCurrentYear()) {
                    if (boiler.getElectricCountCurrentYear() != null) {
                        chart.setData(labelPos, boiler.getElectricCountCurrentYear().get(month),
                                getString(R.string.statistics_elec_unit), 0,
                                boiler.getElectricCountCurrentYear().get(month).length - 1);
                        // The last day index in the data is selected first, so the newest day's
                        // figures are shown.
                        updateDailyStats(month, boiler.getElectricCountCurrentYear().get(month).length - 1);
                    }
                } else if (year == DateUtil.getCurrentYear() - 1 && boiler.getElectricCountLastYear() != null) {
                    chart.setData(labelPos, boiler.getElectricCountLastYear().get(month),
                            getString(R.string.statistics_elec_unit), 0,
                            boiler.getElectricCountLastYear().get(month).length - 1);
                    updateDailyStats(month, boiler.getElectricCountLastYear().get(month).length - 1);
                }
            }
        }
        loadingDialog.dismiss();
    }

    public void onDataFailed() {

    }

    /**
     * The chart follows selectedYear, so onYearSelected can call this directly to switch years
     * without new data. The dialog is dismissed on every call.
     */
    public void onYearlyDataReceived(int year) {
        if (!dailyMode) {
            if (gateway != null && gateway.getBoilers() != null &&
                    gateway.getBoilers().size() > 0) {
                Boiler boiler = gateway.getBoilers().get(0);
                // Axis labels sit at months 1, 5, 8 and 12.
                int labelPos[] = new int[4];
                labelPos[0] = 1;
                labelPos[1] = 5;
                labelPos[2] = 8;
                labelPos[3] = 12;
                if (selectedYear == DateUtil.getCurrentYear() && boiler.getElectricCountEveryMonth() != null) {
                    chart.setData(labelPos, boiler.getElectricCountEveryMonth(),
                            getString(R.string.statistics_elec_unit), 1,
                            DateUtil.getCurrentMonth());
                    // The last month in the current-year array is selected first; a past year
                    // opens on December.
                    updateMonthlyStats(boiler.getElectricCountEveryMonth().length - 1);
                } else if (selectedYear == DateUtil.getCurrentYear() - 1
                        && boiler.getElectricCountEveryMonthLastYear() != null) {
                    chart.setData(labelPos, boiler.getElectricCountEveryMonthLastYear(),
                            getString(R.string.statistics_elec_unit), 1, 11);
                    updateMonthlyStats(11);
                }
            }
        }
        loadingDialog.dismiss();
    }

    public void onMonthlyDataFailed() {

    }
}
