/*
 * Binds energy statistics records to list rows, showing gas, heating gas, electricity and
 * hot-water figures for each record. Callers replace the data with setStatistics or
 * updateStatistics, and updateStatistics also sets whether rows are months of a year or days of a
 * month. Both mode flags are read inside onBindViewHolder, and every setter rebinds the whole
 * list.
 */
package com.calvetor.ciaowarm.activity.statistics

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.calvetor.api.entity.EnergyStatistics
import com.calvetor.ciaowarm.R
import util.DateUtil
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * 能源报表
 */
class DetailEnergyStatisticsAdapter : RecyclerView.Adapter<DetailEnergyStatisticsAdapter.DetailViewHolder>() {

    private val statistics = ArrayList<EnergyStatistics>()

    private var showHeatingGas = false
    /**
     * YEAR rows show a month name and hide both temperature columns; MONTH rows show a day number
     * and the temperatures.
     */
    private var statisticsType = Type.MONTH

    class DetailViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val dateView: TextView = root.findViewById(R.id.tv1)
        val gasView: TextView = root.findViewById(R.id.tv2)
        val heatingGasView: TextView = root.findViewById(R.id.tv3)
        val electricView: TextView = root.findViewById(R.id.tv4)
        val dhwWaterView: TextView = root.findViewById(R.id.tv5) // 热水量 dhwWater
        val roomTempView: TextView = root.findViewById(R.id.tv6)
        val tempRangeView: TextView = root.findViewById(R.id.tv7)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {

        // Shows up to two decimals, truncated instead of rounded, always with a dot separator
        // whatever the locale: 3.149 shows as 3.14, and 2.0 shows as 2.
        val df = DecimalFormat("0.##")
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = '.'
        df.decimalFormatSymbols = symbols
        df.roundingMode = RoundingMode.DOWN

        // A missing value shows as a dash.
        holder.gasView.text =
            if (statistics[position].gas != null) df.format(statistics[position].gas!!.toDouble()) else "-"
        holder.heatingGasView.text =
            if (statistics[position].heating_gas != null) df.format(statistics[position].heating_gas!!.toDouble()) else "-"
        holder.electricView.text =
            if (statistics[position].electric != null) df.format(statistics[position].electric!!.toDouble()) else "-"
        holder.dhwWaterView.text =
            if (statistics[position].dhw_water != null) df.format(statistics[position].dhw_water!!.toDouble()) else "-"

        if (statisticsType == Type.YEAR) {
            holder.roomTempView.visibility = View.GONE
            holder.tempRangeView.visibility = View.GONE
            // The second dash-separated part of add_time is taken as the month, and a part such as
            // "05" becomes 5 before lookup.
            val s = statistics[position].add_time?.split("-")?.get(1)
            val number =
                s?.let { if (s.startsWith("0")) s.replace("0", "") else s }?.toIntOrNull()
            // If add_time is null or its month part is not a number, the row position plus one is
            // used, so row 0 maps to month 1.
            holder.dateView.text = number?.let { DateUtil.getMonthText(it) } ?: DateUtil.getMonthText(position + 1)
        } else {
            holder.roomTempView.visibility = View.VISIBLE
            holder.tempRangeView.visibility = View.VISIBLE
            val date = statistics[position].add_time
            val split = date?.split("-")
            // The third dash-separated part of add_time is the day, so "07" gives 7; without
            // add_time the day is the position plus one.
            val day = if (date == null || split == null) "${position + 1}" else {
                val s = split[2]
                if (s.startsWith("0")) s.replace("0", "") else s
            }
            holder.dateView.text = "${day}${Utils.getApp().getString(R.string.public_day)}"
            // Min and max are joined with a tilde and a missing side is left empty, so min 18
            // alone gives "18~"; only when both are missing does the cell show a single dash.
            holder.tempRangeView.text =
                "${if (statistics[position].min_temp != null) df.format(statistics[position].min_temp!!.toDouble()) else ""}" +
                        "${if (statistics[position].min_temp == null && statistics[position].max_temp == null) "-" else "~"}" +
                        "${if (statistics[position].max_temp != null) df.format(statistics[position].max_temp!!.toDouble()) else ""}"
            holder.roomTempView.text =
                if (statistics[position].correct_room_temp != null) df.format(statistics[position].correct_room_temp!!.toDouble()) else "-"
        }

        // Visibility is set on both branches because holders are reused, so a column hidden
        // earlier must be shown again.
        if (showHeatingGas) {
            holder.heatingGasView.visibility = View.VISIBLE
        } else {
            holder.heatingGasView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_detail_energy_statistics, parent, false)
        return DetailViewHolder(view)
    }

    /**
     * 刷新列表
     */
    fun setStatistics(list: List<EnergyStatistics>) {
        // Copies the items into the adapter's own list, so later changes to the caller's list are
        // not seen until this is called again.
        this.statistics.clear()
        this.statistics.addAll(list)
        notifyDataSetChanged()
    }

    fun updateStatistics(list: List<EnergyStatistics>, type: Type) {
        // The type is set before setStatistics so that the rebind it triggers already uses the new
        // mode.
        this.statisticsType = type
        setStatistics(list)
    }

    fun setShowHeatingGas(show: Boolean) {
        showHeatingGas = show
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return statistics.size
    }

    enum class Type {
        MONTH,
        YEAR
    }
}
