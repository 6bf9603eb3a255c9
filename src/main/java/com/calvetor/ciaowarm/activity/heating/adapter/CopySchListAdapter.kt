/*
 * Shows candidate thermostats as checkable rows for copying a schedule. Each ThermostatCheckItem
 * carries its own chosen flag, and taps flip that flag on the shared item object, so the list
 * passed to setThermostatItems ends up holding the user's selection.
 */
package com.calvetor.ciaowarm.activity.heating.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.R

import y4.DisplayUtils

class CopySchListAdapter(private var thermostatItems: List<ThermostatCheckItem>?)
    : RecyclerView.Adapter<CopySchListAdapter.ThermostatHolder>() {

    /**
     * Row data for one thermostat. chosen is the only mutable field, and the list's owner reads it
     * back once the user is done.
     */
    class ThermostatCheckItem(
        val mark: Int,
        var chosen: Boolean,
        val thermostatId: Int,
        val subIndex: Int,
        val projectId: Int,
        val name: String
    )

    class ThermostatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val markView: ImageView = itemView.findViewById(R.id.ivMark)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val checkBox: CheckBox = itemView.findViewById(R.id.cbCopy)
    }

    override fun getItemCount(): Int {
        return thermostatItems?.size ?: 0
    }

    override fun onBindViewHolder(holder: ThermostatHolder, position: Int) {
        thermostatItems?.let {
            // Positions past the end of the list bind nothing and leave the holder as it was.
            if (it.size > position) {
                val item = it[position]
                // The last argument is true only when subIndex is 99.
                holder.nameView.text = DisplayUtils.getThermostatName(
                    item.thermostatId,
                    item.name,
                    item.subIndex == 99
                )
                // Icon variant: 2 for a chosen row, 1 otherwise.
                val preMark = if (item.chosen) 2 else 1
                holder.markView.setImageResource(DisplayUtils.getMarkIcon(item.mark, preMark))
                holder.checkBox.isChecked = item.chosen
                // A chosen row gets a faint tinted background and darker name text; other rows get
                // the other background and a lighter name colour.
                if (item.chosen) {
                    holder.itemView.setBackgroundColor(0x0D1DABF5)
                    holder.nameView.setTextColor(0xFF293033.toInt())
                } else {
                    holder.itemView.setBackgroundColor(0xffffff)
                    holder.nameView.setTextColor(0xFF6B7484.toInt())
                }
                // A checkbox tap or a row tap below flips the flag and rebinds every row to
                // update the colours and the box.
                // Listeners are set on each bind so they act on the current item.
                holder.checkBox.setOnClickListener { v ->
                    item.chosen = !item.chosen
                    notifyDataSetChanged()
                }
                holder.itemView.setOnClickListener { v ->
                    item.chosen = !item.chosen
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThermostatHolder {
        // The row is inflated against parent without attaching, so the layout's own size
        // attributes are kept.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_thermostat_choose,
            parent, false)
        return ThermostatHolder(itemView)
    }

    /**
     * Only swaps the reference; the caller must notify the adapter to redraw.
     */
    fun setThermostatItems(thermostatItems: List<ThermostatCheckItem>?) {
        this.thermostatItems = thermostatItems
    }
}
