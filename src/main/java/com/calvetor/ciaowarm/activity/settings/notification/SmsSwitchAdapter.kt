/*
 * Shows one row per gateway with a switch for user_sms_ctrl. Each toggle writes 1 or 0 into the
 * gateway object itself and passes that object to listener. The owner fills gateways, sets enabled
 * and then must notify, because enabled is read only during binding. When enabled is false,
 * binding locks each switch against touch and shows the grey overlay.
 */
package com.calvetor.ciaowarm.activity.settings.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvetor.api.entity.NotificationConfig
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.widget.SwitchView

class SmsSwitchAdapter : RecyclerView.Adapter<SmsSwitchAdapter.ViewHolder>() {

    var listener: ((NotificationConfig.GatewayInfo) -> Unit)? = null
    /**
     * Holds the same objects the owner adds, so toggles change those objects in place.
     */
    val gateways: MutableList<NotificationConfig.GatewayInfo> = ArrayList()
    var enabled = true

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gateway = gateways[position]
        holder.bind(gateway)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sms_switch, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = gateways.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val switchView = view.findViewById<SwitchView>(R.id.sv)
        private val nameText = view.findViewById<TextView>(R.id.tv)
        private val background = view.findViewById<View>(R.id.bg)

        fun bind(info: NotificationConfig.GatewayInfo) {
            // A null or empty gateway_name falls back to the id, so a gateway with no name and id
            // 42 shows 42.
            nameText.text = info.gateway_name?.takeIf { it.isNotEmpty() } ?: info.gateway_id.toString()
            switchView.setOpened(info.user_sms_ctrl == 1)
            switchView.setTouchable(enabled)
            // The listener is replaced on every bind, so a recycled row only updates the gateway
            // it currently shows.
            switchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                override fun onOpened(view: SwitchView) {
                    info.user_sms_ctrl = 1
                    listener?.invoke(info)
                }

                override fun onClosed(view: SwitchView) {
                    info.user_sms_ctrl = 0
                    listener?.invoke(info)
                }
            })
            // The overlay greys out the row while the master switch is off
            background.visibility = if (enabled) View.GONE else View.VISIBLE
        }
    }
}
