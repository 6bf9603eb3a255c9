/*
 * Shows id/name items in a RecyclerView and marks at most one selected row with a visible check
 * icon and blue-dark text, while every other row gets gray-black text and a hidden icon. The
 * setters for the list and the selected index do not refresh any views, so the owner must call the
 * notify methods itself. Row taps are passed as position plus item id to one optional listener.
 */
package com.calvetor.ciaowarm.widget.boilerModelPicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvetor.ciaowarm.R

class BoilerModelAdapter constructor(context: Context, list: List<BoilerItem>?) :
    RecyclerView.Adapter<BoilerModelAdapter.RegionViewHolder>() {

    private var context: Context? = null
    private var listItems: List<BoilerItem>? = null
    /**
     * Index of the highlighted row, or -1 for none. It is never range-checked, so an index past
     * the end of the list simply highlights nothing.
     */
    private var selectedPosition = -1

    init {
        listItems = list
        this.context = context
    }

    class RegionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameView: TextView = v.findViewById(R.id.tvName)
        val selectedIcon: ImageView = v.findViewById(R.id.ivSelected)
    }

    class BoilerItem {
        var id:Int = 0
        var name: String? = null
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        listItems?.let { listItem->
            holder.nameView.text = listItem[position].name
            // Both branches set the icon and the color, so a recycled holder never keeps the look
            // of the row it showed before.
            if (position == selectedPosition) {
                holder.selectedIcon.visibility = View.VISIBLE
                holder.nameView.setTextColor(ContextCompat.getColor(context!!, R.color.ciaowarm_blue_dark))
            } else {
                holder.selectedIcon.visibility = View.GONE
                holder.nameView.setTextColor(ContextCompat.getColor(context!!, R.color.ciaowarm_black_3))
            }
            // The position is captured when the row is bound, so the tap reports the index from
            // this holder's last bind.
            holder.itemView.setOnClickListener {
                listener?.onItemClick(position, listItem[position].id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_boiler, parent, false)
        return RegionViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows exist and onBindViewHolder never runs while the
        // list is null.
        return listItems?.size ?: 0
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun getSelectedPosition():Int {
        return selectedPosition
    }

    fun getItems(): List<BoilerItem>? {
        return listItems
    }
    /**
     * This only swaps the reference; callers follow it with notifyDataSetChanged.
     */
    fun setItems(items:List<BoilerItem>?) {
        listItems = items
    }
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int, id: Int)
    }

    fun setOnItemClickListener(listener: BoilerModelAdapter.OnItemClickListener?) {
        this.listener = listener
    }
}
