/*
 * Shows one row per thermostat with its display name and mark icon. The row at selectedIndex is
 * drawn in blue with icon variant 2, and every other row in light grey with variant 1. Clicks
 * report the position that bind stored in the row's tag. setSelectedIndex only stores the index,
 * so the caller must notify the adapter for the highlight to move.
 */
package com.calvetor.ciaowarm.activity.schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.R
import com.calvetor.model.Thermostat

import y4.DisplayUtils

class RoomMarkAdapter : RecyclerView.Adapter<RoomMarkAdapter.RoomMarkViewHolder>() {
    private val thermostats: MutableList<Thermostat> = ArrayList()
    private var selectedIndex = 0
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class RoomMarkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup runs on first access and is then cached for the holder's lifetime.
         */
        val textView: TextView by lazy { itemView.findViewById(R.id.tvRoomMark) }
        val imageView: ImageView by lazy { itemView.findViewById(R.id.ivRoomMark) }

        fun bind(bean: Thermostat, position: Int, selectedIndex: Int) {
            itemView.tag = position
            // A sub_index of SUB_INDEX_SELF is passed as the flag to getRoomName.
            val mark = DisplayUtils.getThermostatName(bean.thermostat_id, bean.name, bean.sub_index == Thermostat.SUB_INDEX_SELF)
            textView.text = mark
            if (position == selectedIndex) {
                textView.setTextColor(itemView.resources.getColor(R.color.ciaowarm_blue))
                imageView.setImageResource(DisplayUtils.getMarkIcon(bean.mark, 2))
            } else {
                textView.setTextColor(itemView.resources.getColor(R.color.ciaowarm_grey_light))
                imageView.setImageResource(DisplayUtils.getMarkIcon(bean.mark, 1))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomMarkViewHolder {
        // Inflated without a parent, so the root's layout params are lost and are replaced by
        // full-width, wrap-content params.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_room_mark, null)
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        itemView.setOnClickListener { v: View ->
            if (listener != null) {
                listener!!.onItemClick(v.tag as Int)
            }
        }
        return RoomMarkViewHolder(itemView)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onBindViewHolder(holder: RoomMarkViewHolder, position: Int) {
        holder.bind(thermostats[position], position, selectedIndex)
    }

    override fun getItemCount(): Int {
        return thermostats.size
    }

    /**
     * Copies the given list instead of keeping the caller's instance, then redraws every row.
     */
    fun setData(data: List<Thermostat>) {
        thermostats.clear()
        thermostats.addAll(data)
        notifyDataSetChanged()
    }
}
