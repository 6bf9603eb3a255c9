/*
 * Lists the SSIDs of BluFi Wi-Fi scan results in a RecyclerView and reports which row was tapped.
 * Each holder registers itself as its row's click listener, and a tap passes the holder's adapter
 * position to onRecyclerViewListener, so the caller maps that index back into mWifiList.
 */
package com.calvetor.ciaowarm.activity.esp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import blufi.espressif.response.BlufiScanResult

import com.calvetor.ciaowarm.R

import listener.ItemClickListener

class WifiFormDeviceAdapter(var mWifiList : ArrayList<BlufiScanResult>?) : RecyclerView.Adapter<WifiFormDeviceAdapter.WifiHolder>() {
    var onRecyclerViewListener: ItemClickListener? = null
    override fun getItemCount(): Int {
        // A null list shows as an empty list instead of failing.
        return mWifiList?.size ?: 0
    }

    override fun onBindViewHolder(holder: WifiHolder, i: Int) {
        mWifiList?.let {
            val scanResult = it[i]
            if (holder.ssidText != null) {
                holder.ssidText!!.text = scanResult.ssid

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiHolder {
        // The row is inflated without a parent, so its width is set here: full parent width, with
        // the height fitted to the content.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_esp_blufi, null)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        itemView.layoutParams = layoutParams
        return WifiHolder(itemView)
    }

    inner class WifiHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var ssidText : TextView? = null
        init {
            ssidText = itemView.findViewById(R.id.tvName)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // No callback is made while onRecyclerViewListener is unset.
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener!!.onItemClick(adapterPosition)
            }
        }
    }
}
