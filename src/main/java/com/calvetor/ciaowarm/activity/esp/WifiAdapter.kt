/*
 * Binds a list of Wi-Fi scan results to rows of item_esp_ble, showing each network's SSID and a
 * line with its frequency and signal level.
 */
package com.calvetor.ciaowarm.activity.esp

import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.R

import java.util.ArrayList

class WifiAdapter(var mWifiList: ArrayList<ScanResult>?) :
    RecyclerView.Adapter<WifiAdapter.WifiHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiHolder {
        // The inflated view has no parent, so full-width layout params are set by hand.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_esp_ble, null)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        return WifiHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return if (mWifiList != null) mWifiList!!.size else 0
    }

    override fun onBindViewHolder(holder: WifiHolder, position: Int) {
        mWifiList?.let {
            val result = it[position]
            holder.ssidText?.text = result.SSID
            // The frequency is shown under the label "type", e.g. "type:2412 RSSI:-55".
            val str = "type:" + result.frequency + " RSSI:" + result.level
            holder.signalText?.text = str
        }
    }

    /**
     * Reuses the title and ID views of the BLE row layout for the SSID and signal text.
     */
    inner class WifiHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        var ssidText: TextView? = null
        var signalText: TextView? = null

        init {
            ssidText = itemView.findViewById(R.id.tvTitle)
            signalText = itemView.findViewById(R.id.tvId)
        }

        override fun onClick(v: View) {

        }
    }
}
