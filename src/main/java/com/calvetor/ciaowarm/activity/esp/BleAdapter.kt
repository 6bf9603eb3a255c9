/*
 * Shows BLE scan results as tappable gateway rows. Each row's device name is split on the letters
 * P and G. A name with exactly three parts gives a project number in the middle, which picks the
 * title, and a gateway id at the end. That id is stored on the row holder and passed, with the row
 * position, to the registered OnBleClickListener when the row is clicked. The holder also listens
 * for touches to switch between a pressed blue style and the normal grey style.
 */
package com.calvetor.ciaowarm.activity.esp

import android.Manifest
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import java.util.LinkedList

/**
 * The list is a public var. Whoever changes or replaces it must notify the adapter before the rows
 * change on screen.
 */
class BleAdapter(var mBleList: LinkedList<ScanResult>?) :
    RecyclerView.Adapter<BleAdapter.BleHolder>() {
    private var onBleClickListener: OnBleClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BleHolder {
        // Inflating with a null parent drops the root layout params from the XML, so full-width,
        // wrap-height params are set here instead.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_esp_ble, null)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.setLayoutParams(layoutParams)
        return BleHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return if (mBleList != null) mBleList!!.size else 0
    }

    override fun onBindViewHolder(holder: BleHolder, position: Int) {
        if (mBleList != null) {
            // On Android 12 and above, reading device names needs BLUETOOTH_SCAN. Without it the
            // method returns before resetting the holder, so a recycled row keeps whatever it
            // showed before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                    MainApplication.getInstance(),
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            val result = mBleList!![position]
            val name = result.device.name
            // Holders are recycled, so the id and both texts are cleared before this row fills
            // them again.
            holder.gatewayId = null
            holder.tvTitle?.text = ""
            holder.tvId?.text = ""
            if (name != null) {
                // A name like "P42G12345" splits into "", "42" and "12345": project 42, gateway id
                // 12345. An extra P or G in the name gives more than three parts, and the row
                // stays blank.
                val strToken = name.split("P", "G")
                if (strToken != null && strToken.size > 0 && strToken.size == 3) {
                    holder.gatewayId = strToken[2]
                    // A middle part that is not an integer sets no title. Only 42
                    // and 53 set a title; other projects leave the title empty.
                    when (strToken[1].toIntOrNull()) {
                        42 -> holder.tvTitle?.text =
                            MainApplication.getInstance().getString(R.string.public_project_name_starlink)
                        53 -> holder.tvTitle?.text =
                            MainApplication.getInstance().getString(R.string.public_project_name_xiaorong)
                    }
                    // The id is stored on the holder so a click can report it. A row whose name
                    // does not parse shows no id and reports null.
                    holder.tvId?.text = "ID:" + holder.gatewayId
                }
            }
        }
    }

    fun getOnBleClickListener(): OnBleClickListener? {
        return onBleClickListener
    }

    fun setOnBleClickListener(onBleClickListener: OnBleClickListener?) {
        this.onBleClickListener = onBleClickListener
    }

    /**
     * gatewayId is null for rows whose name did not parse.
     */
    interface OnBleClickListener {
        fun onBleClick(position: Int, gatewayId: String?)
    }

    inner class BleHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnTouchListener {
        var tvTitle: TextView?
        var tvId: TextView?
        var ivGateway: ImageView?
        var ivEnter: ImageView?
        var clBg: View?
        var gatewayId: String? = null
        /**
         * adapterPosition is RecyclerView.NO_POSITION (-1) if the row was removed before the click
         * was handled.
         */
        override fun onClick(v: View) {
            onBleClickListener?.onBleClick(adapterPosition, gatewayId)
        }

        /**
         * Returning false lets the event go on to onClick. ACTION_UP and ACTION_CANCEL both
         * restore the grey style so the row does not stay highlighted.
         */
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    clBg?.background = ContextCompat.getDrawable(
                        MainApplication.getInstance(),
                        R.drawable.rounded_corner_item_blue
                    )
                    tvTitle?.setTextColor(
                        ContextCompat.getColor(MainApplication.getInstance(), R.color.ciaowarm_p42_text_white)
                    )
                    tvId?.setTextColor(
                        ContextCompat.getColor(
                            MainApplication.getInstance(),
                            R.color.ciaowarm_p42_text_grey_2
                        )
                    )
                    ivGateway?.setImageResource(R.drawable.gateway_p42_white)
                    ivEnter?.setImageResource(R.drawable.enter_blue)
                }
                MotionEvent.ACTION_UP->{
                    clBg?.background = ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.rounded_corner_item_grey)
                    tvTitle?.setTextColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.ciaowarm_p42_text_dark))
                    tvId?.setTextColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.ciaowarm_p42_text_grey))
                    ivGateway?.setImageResource(R.drawable.gateway_p42_black)
                    ivEnter?.setImageResource(R.drawable.enter_grey)
                }

                MotionEvent.ACTION_CANCEL->{
                    clBg?.background = ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.rounded_corner_item_grey)
                    tvTitle?.setTextColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.ciaowarm_p42_text_dark))
                    tvId?.setTextColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.ciaowarm_p42_text_grey))
                    ivGateway?.setImageResource(R.drawable.gateway_p42_black)
                    ivEnter?.setImageResource(R.drawable.enter_grey)
                }
            }
            return false
        }

        /**
         * Views are looked up once per holder. The holder itself serves as both the click listener
         * and the touch listener for the whole row.
         */
        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvId = itemView.findViewById(R.id.tvId)
            ivGateway = itemView.findViewById(R.id.ivGateway)
            ivEnter = itemView.findViewById(R.id.ivEnter)
            clBg = itemView.findViewById(R.id.clBg)
            itemView.setOnClickListener(this)
            itemView.setOnTouchListener(this)
        }
    }
}
