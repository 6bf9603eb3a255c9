/*
 * Renders a home's thermostats as RoomIcon rows. Each row's icon state (chosen, mark, work mode,
 * target temperature, online) and name colour come straight from its Thermostat. A row tap reaches
 * a ThermostatItemClickListener as the list position. The list and the listener are both set after
 * construction, and setThermostats only stores the reference, so callers redraw afterwards.
 */
package com.calvetor.ciaowarm.activity.heating.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.widget.RoomIcon
import com.calvetor.model.Thermostat

import listener.ThermostatItemClickListener

import y4.DisplayUtils

class ThermostatItemAdapter(private var thermostats: List<Thermostat>?): RecyclerView.Adapter<ThermostatItemAdapter.ThermostatHolder>() {

    /**
     * Optional; taps are ignored while it is null.
     */
    private var listener: ThermostatItemClickListener? = null

    class ThermostatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView  : TextView = itemView.findViewById(R.id.tvRoomName)
        val roomIcon  : RoomIcon = itemView.findViewById(R.id.roomIcon)
    }

    override fun getItemCount(): Int {
        return thermostats?.size ?: 0
    }

    override fun onBindViewHolder(holder: ThermostatHolder, position: Int) {
        thermostats?.let {
            // Positions past the end of the list bind nothing.
            if (it.size > position) {
                val thermostat = it[position]
                holder.roomIcon.chosen = thermostat.isChosen
                holder.roomIcon.roomMark = thermostat.mark
                holder.roomIcon.roomMode = thermostat.work_mode
                holder.roomIcon.trgTemp = thermostat.trg_temp
                holder.roomIcon.online = thermostat.isOnline
                // A chosen thermostat's name is blue; other names are pale grey.
                if (thermostat.isChosen) {
                    holder.nameView.setTextColor(0xFF1DABF5.toInt())
                } else {
                    holder.nameView.setTextColor(0xFFC8D3D7.toInt())
                }
                // The last argument is true only when sub_index equals Thermostat.SUB_INDEX_SELF.
                holder.nameView.text = DisplayUtils.getThermostatName(
                    thermostat.thermostat_id,
                    thermostat.name,
                    thermostat.sub_index == Thermostat.SUB_INDEX_SELF
                )
                // The handler captures the position this bind received and passes it to the
                // listener.
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThermostatHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_room_icon, parent, false)
        //itemview的宽度设置
        val mContext = MainApplication.getInstance()
        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Width comes from the default display, not from parent, and is truncated before doubling.
        // A 1080 px display gives (1080 / 9.0).toInt() = 120, times 2 = 240 px; a 1000 px display
        // gives 111 × 2 = 222 px.
        val width: Int = (wm.defaultDisplay.width / 9.0).toInt() * 2
        val layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = layoutParams
        return ThermostatHolder(itemView)
    }

    /**
     * Only stores the list; call notifyDataSetChanged afterwards to redraw.
     */
    fun setThermostats(thermostats: List<Thermostat>?) {
        this.thermostats = thermostats
    }

    fun setOnItemClickListener(listener: ThermostatItemClickListener?) {
        this.listener = listener
    }

}
