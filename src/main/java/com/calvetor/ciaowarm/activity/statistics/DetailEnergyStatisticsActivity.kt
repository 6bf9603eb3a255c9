/*
 * Shows one gateway's energy statistics either for a month or for a whole year, and sums four
 * measures into summary fields. onCreate reads the gateway id, binds the views and loads the
 * current month. The switch and both pickers reload data through setYear or setMonth, which ask
 * StatisticsPresenter for the data. The presenter answers through the StatisticsView callbacks
 * showStatistics and showLoading. year, month and currentType are shared state: the label methods
 * set currentType before reloading, and showStatistics hands the adapter whichever type is set
 * when the answer arrives.
 */
package com.calvetor.ciaowarm.activity.statistics

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.calvetor.api.entity.EnergyStatistics
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.TableChooser
import com.calvetor.ciaowarm.widget.TableYearChooser
import com.calvetor.ciaowarm.widget.TextSwitchView
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.properties.Delegates
import presenter.StatisticsPresenter
import util.DateUtil
import util.DensityUtil

class DetailEnergyStatisticsActivity : MyAppCompatActivity(), StatisticsPresenter.StatisticsView {

    /**
     * Set once in onCreate from the presenter. When false, the heating-gas total and its column
     * are hidden, and the flag is also passed to the adapter.
     */
    private var hasGasHeating = false
    private lateinit var tvLeftTop: TextView
    private lateinit var tvLeftBottom: TextView
    private lateinit var tvRightTop: TextView
    private lateinit var tvRightBottom: TextView

    private lateinit var tvLeftTopValue: TextView
    private lateinit var tvLeftBottomValue: TextView
    private lateinit var tvRightTopValue: TextView
    private lateinit var tvRightBottomValue: TextView

    private lateinit var tvMonthTab: TextView
    private lateinit var tvDateTab: TextView
    private lateinit var tvRoomTempTab: TextView
    private lateinit var tvOutdoorTempTab: TextView
    private lateinit var tvRoomTempTabUnit: TextView
    private lateinit var tvOutdoorTempTabUnit: TextView
    private lateinit var tvGasHeatingUnit: TextView
    private lateinit var tvGasHeating: TextView

    private lateinit var tvTip: TextView


    private lateinit var tvMonth: TextView

    private lateinit var tvYear: TextView

    private lateinit var ivYear: ImageView

    private lateinit var ivMonth: ImageView

    private lateinit var textSwitchView: TextSwitchView

    private var year = DateUtil.getCurrentYear()
    /**
     * month runs from 1 to 12. The code treats getCurrentMonth() as zero-based, which is why it
     * adds 1 here and in setYear.
     */
    private var month = DateUtil.getCurrentMonth() + 1

    private val adapter = DetailEnergyStatisticsAdapter()

    /**
     * Built with the activity object, before onCreate runs. Every call to it in this class comes
     * after gateway_id has been assigned.
     */
    private val presenter = StatisticsPresenter(this)

    /**
     * Starts as MONTH to match the first load in onCreate. Only showMonthLabels and showYearLabels
     * change it.
     */
    private var currentType = DetailEnergyStatisticsAdapter.Type.MONTH

    override fun mainLayoutId(): Int {
        return R.layout.activity_detail_energy_statistics
    }

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(getString(R.string.statistics_title))
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {

            }

            override fun onRightClick() {

            }

        })
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before anything reads gateway_id. The field is a notNull delegate, so
        // reading it earlier throws IllegalStateException. A missing extra gives 0.
        gateway_id = intent.getIntExtra("gateway_id", 0)

        hasGasHeating = presenter.hasGasHeating(gateway_id)

        textSwitchView = findViewById(R.id.textSwitchView)
        tvLeftTop = findViewById(R.id.tvLeftTop)
        tvLeftBottom = findViewById(R.id.tvLeftBottom)
        tvRightTop = findViewById(R.id.tvRightTop)
        tvRightBottom = findViewById(R.id.tvRightBottom)

        tvLeftTopValue = findViewById(R.id.tvLeftTopValue)
        tvLeftBottomValue = findViewById(R.id.tvLeftBottomValue)
        tvRightTopValue = findViewById(R.id.tvRightTopValue)
        tvRightBottomValue = findViewById(R.id.tvRightBottomValue)

        tvMonthTab = findViewById(R.id.tvMonthTab)
        tvDateTab = findViewById(R.id.tvDateTab)
        tvRoomTempTab = findViewById(R.id.tvRoomTempTab)
        tvOutdoorTempTab = findViewById(R.id.tvOutdoorTempTab)
        tvRoomTempTabUnit = findViewById(R.id.tvRoomTempTabUnit)
        tvOutdoorTempTabUnit = findViewById(R.id.tvOutdoorTempTabUnit)

        tvGasHeatingUnit = findViewById(R.id.tvGasHeatingUnit)
        tvGasHeating = findViewById(R.id.tvGasHeating)

        tvMonth = findViewById(R.id.tvMonth)
        tvYear = findViewById(R.id.tvYear)

        
        ivYear = findViewById(R.id.ivOpenYearTable)
        ivMonth = findViewById(R.id.ivOpenMonthTable)

        tvTip = findViewById(R.id.tvTip)
        // Appends the gateway id in brackets. This string concatenation is why SetTextI18n is
        // suppressed.
        tvTip.text = getString(R.string.statistics_reference_only) + "[${gateway_id}]"

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        // true selects the month view and false the year view. Each branch relabels the screen and
        // then reloads data for the new mode.
        textSwitchView.setOnSwitchChangedListener { isSelected ->
            if (isSelected) {
                showMonthLabels()
            } else {
                showYearLabels()
            }
        }

        ivYear.setOnClickListener {
            showYearPicker()
        }

        tvYear.setOnClickListener {
            showYearPicker()
        }

        ivMonth.setOnClickListener {
            showMonthPicker()
        }

        tvMonth.setOnClickListener {
            showMonthPicker()
        }

        // Without gas heating, both the summary cell and the table header for heating gas are
        // removed from the layout.
        if (hasGasHeating) {
            tvRightTop.visibility = View.VISIBLE
            tvRightTopValue.visibility = View.VISIBLE
            tvGasHeatingUnit.visibility = View.VISIBLE
            tvGasHeating.visibility = View.VISIBLE
        } else {
            tvRightTop.visibility = View.GONE
            tvRightTopValue.visibility = View.GONE
            tvGasHeatingUnit.visibility = View.GONE
            tvGasHeating.visibility = View.GONE
        }
        adapter.setShowHeatingGas(hasGasHeating)

        tvYear.text = year.toString()
        tvMonth.text = DateUtil.getMonthText(month)

        // The first load goes straight to month data because currentType starts as MONTH. The
        // labels are not set here, so the layout's own texts stay until the switch is used.
        setMonth(month)
    }

    /**
     * Sets currentType to YEAR before calling setYear, because setYear branches on it. Hides the
     * per-day columns and the month selector, then loads the whole year.
     */
    private fun showYearLabels() {
        currentType = DetailEnergyStatisticsAdapter.Type.YEAR
        tvLeftTop.setText(R.string.statistics_year_gas)
        tvLeftBottom.setText(R.string.statistics_year_ele)
        tvRightTop.setText(R.string.statistics_year_gas_heating)
        tvRightBottom.setText(R.string.statistics_year_dhw)

        tvMonthTab.visibility = View.VISIBLE
        tvDateTab.visibility = View.GONE
        tvRoomTempTab.visibility = View.GONE
        tvOutdoorTempTab.visibility = View.GONE
        tvRoomTempTabUnit.visibility = View.GONE
        tvOutdoorTempTabUnit.visibility = View.GONE

        ivMonth.visibility = View.GONE

        tvMonth.visibility = View.GONE

        setYear(year)
    }

    /**
     * Reading this before onCreate assigns it throws IllegalStateException instead of returning a
     * default.
     */
    private var gateway_id: Int by Delegates.notNull()

    /**
     * In MONTH mode, picking a year also resets the month: to the current month if the year is the
     * current one, otherwise to 12. For example, picking last year loads its December. In YEAR
     * mode it requests the year's data instead.
     */
    private fun setYear(year: Int) {
        this.year = year
        tvYear.text = year.toString()
        if (currentType == DetailEnergyStatisticsAdapter.Type.MONTH) {
            if (DateUtil.getCurrentYear() == year) {
                setMonth(DateUtil.getCurrentMonth() + 1)
            } else {
                setMonth(12)
            }
        } else {
            presenter.getYearStatistics(gateway_id, year)
        }
    }

    /**
     * Every month reload goes through here and uses the stored year, so setYear must assign year
     * before calling this.
     */
    private fun setMonth(month: Int) {
        this.month = month
        tvMonth.text = DateUtil.getMonthText(month)
        presenter.getMonthStatistics(gateway_id, year, month)
    }

    private fun showYearPicker() {
        val popupView = LayoutInflater.from(this).inflate(R.layout.pop_year_table, null, false)
        // The root of pop_year_table must be a TableYearChooser, otherwise this cast throws
        // ClassCastException.
        val chooser = popupView as TableYearChooser
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        // The x offset moves the popup left by tvYear's own width plus 20dp from the view's left
        // edge. The value is converted to pixels for the screen density.
        popupWindow.showAsDropDown(
            tvYear,
            -tvYear.width - DensityUtil.dp2px(MainApplication.getAppContext(), 20f),
            0
        )

        // The chooser index is 1 when the shown year is the current one, and 0 otherwise.
        chooser.setCurrentIndex(if (year == DateUtil.getCurrentYear()) 1 else 0)
        // Dismisses the popup after setYear, so the reload starts even if the dismiss has no
        // effect.
        chooser.setOnYearChangedListener { newYear ->
            setYear(newYear)
            popupWindow.dismiss()
        }
    }

    private fun showMonthPicker() {
        val popupView = LayoutInflater.from(this).inflate(R.layout.pop_month_table, null, false)
        val chooser = popupView as TableChooser
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(tvMonth, 0, 0)

        // In the current year only months up to the present one can be chosen
        if (year == DateUtil.getCurrentYear()) {
            // The index is zero-based, so month 3 is index 2. The maximum index is the raw
            // zero-based current month, so months after it can't be chosen.
            chooser.setCurrentIndex(month - 1)
            chooser.setMaxValidIndex(DateUtil.getCurrentMonth())
        } else {
            chooser.setCurrentIndex(month - 1)
            // 11 is December's index, so every month can be chosen in any other year.
            chooser.setMaxValidIndex(11)
        }
        chooser.setOnCurrentItemChangedListener { index ->
            setMonth(index + 1)
            popupWindow.dismiss()
        }
    }

    private fun showMonthLabels() {
        currentType = DetailEnergyStatisticsAdapter.Type.MONTH
        tvLeftTop.setText(R.string.statistics_month_gas)
        tvLeftBottom.setText(R.string.statistics_month_ele)
        tvRightTop.setText(R.string.statistics_month_gas_heating)
        tvRightBottom.setText(R.string.statistics_month_dhw)

        tvMonthTab.visibility = View.GONE
        tvDateTab.visibility = View.VISIBLE
        tvRoomTempTab.visibility = View.VISIBLE
        tvOutdoorTempTab.visibility = View.VISIBLE
        tvRoomTempTabUnit.visibility = View.VISIBLE
        tvOutdoorTempTabUnit.visibility = View.VISIBLE

        ivMonth.visibility = View.VISIBLE

        tvMonth.visibility = View.VISIBLE

        // Switching back reloads the last chosen month, capped at the present month in the current year.
        setMonth(if (year == DateUtil.getCurrentYear()) minOf(month, DateUtil.getCurrentMonth() + 1) else month)
    }

    /**
     * Passes the rows to the adapter, then fills the four summary fields. Each total sums one
     * field over all rows, counting a null value or one that fails to parse as 0.
     */
    override fun showStatistics(data: List<EnergyStatistics>) {
        adapter.updateStatistics(data, currentType)

        // "0.##" rounds each value to at most two decimals and has no grouping separator. For
        // example, 1234.567 becomes "1234.57", which BigDecimal can parse.
        val fm = DecimalFormat("0.##")
        val symbol = DecimalFormatSymbols()
        // Forces '.' as the decimal separator so that BigDecimal can parse the formatted text in
        // locales that use a comma.
        symbol.decimalSeparator = '.'
        fm.decimalFormatSymbols = symbol

        var sum = BigDecimal(0)
        for (d in data) {
            var v = BigDecimal(0)
            if (d.gas == null) {
                v = BigDecimal(0)
            } else {
                try {
                    // Formatting and then parsing rounds each row to two decimals before it is
                    // added to the sum. Only this loop logs parse failures; the other three fall
                    // back to 0 silently.
                    v = BigDecimal(fm.format(d.gas))
                } catch (e: Throwable) {
                    LogUtils.e(e, "setNewData")
                    v = BigDecimal(0)
                }
            }
            sum = sum.add(v)
        }
        // Fewer decimals are shown as the total grows, always truncated with RoundingMode.DOWN.
        // For example, 123.45 shows "123", 45.678 shows "45.6" and 9.999 shows "9.99". Exactly 100
        // takes the one-decimal branch and shows "100" because "0.##" drops trailing zeros.
        tvLeftTopValue.text = when {
            sum > BigDecimal(100) -> fm.format(sum.setScale(0, RoundingMode.DOWN))
            sum > BigDecimal(10) -> fm.format(sum.setScale(1, RoundingMode.DOWN))
            else -> fm.format(sum.setScale(2, RoundingMode.DOWN))
        }


        // sum is reused, so it must be reset before each measure is totalled.
        sum = BigDecimal(0)
        for (d in data) {
            val v = if (d.heating_gas == null) {
                BigDecimal(0)
            } else {
                try {
                    BigDecimal(fm.format(d.heating_gas))
                } catch (e: Throwable) {
                    BigDecimal(0)
                }

            }
            sum = sum.add(v)
        }

        // Fills tvRightTopValue even when that view is hidden because there is no gas heating.
        tvRightTopValue.text = when {
            sum > BigDecimal(100) -> fm.format(sum.setScale(0, RoundingMode.DOWN))
            sum > BigDecimal(10) -> fm.format(sum.setScale(1, RoundingMode.DOWN))
            else -> fm.format(sum.setScale(2, RoundingMode.DOWN))
        }


        sum = BigDecimal(0)
        for (d in data) {
            val v = if (d.electric == null) {
                BigDecimal(0)
            } else {
                try {
                    BigDecimal(fm.format(d.electric))
                } catch (e: Throwable) {
                    BigDecimal(0)
                }
            }
            sum = sum.add(v)
        }

        tvLeftBottomValue.text = when {
            sum > BigDecimal(100) -> fm.format(sum.setScale(0, RoundingMode.DOWN))
            sum > BigDecimal(10) -> fm.format(sum.setScale(1, RoundingMode.DOWN))
            else -> fm.format(sum.setScale(2, RoundingMode.DOWN))
        }


        sum = BigDecimal(0)
        for (d in data) {
            val v = if (d.dhw_water == null) {
                BigDecimal(0)
            } else {
                try {
                    BigDecimal(fm.format(d.dhw_water))
                } catch (e: Throwable) {
                    BigDecimal(0)
                }
            }
            sum = sum.add(v)
        }

        tvRightBottomValue.text = when {
            sum > BigDecimal(100) -> fm.format(sum.setScale(0, RoundingMode.DOWN))
            sum > BigDecimal(10) -> fm.format(sum.setScale(1, RoundingMode.DOWN))
            else -> fm.format(sum.setScale(2, RoundingMode.DOWN))
        }
    }

    /**
     * Called by the presenter around each request. The dialog is created on the first call.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            progressDialog.show()
        } else {
            progressDialog.dismiss()
        }
    }

    /**
     * Created lazily with a string resource, so it is built only after the activity has been
     * created.
     */
    private val progressDialog: LoadingDialog by lazy {
        val dialog = LoadingDialog(this)
        dialog.setMessage(getString(R.string.public_wait))
        dialog
    }

}
