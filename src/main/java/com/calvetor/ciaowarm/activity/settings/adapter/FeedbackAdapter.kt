/*
 * Binds a list of feedback categories into item_feedback rows, each showing an icon and a name.
 * Row taps and long presses are forwarded by adapter position to one ItemClickListener set from
 * outside. A null list produces no rows.
 */
package com.calvetor.ciaowarm.activity.settings.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.R
import com.calvetor.model.FeedbackMark

import listener.ItemClickListener

class FeedbackAdapter(private val marks: ArrayList<FeedbackMark>?) : RecyclerView.Adapter<FeedbackAdapter.FeedbackHolder>() {

    /**
     * Assigned by the host after construction. While it is null, taps do nothing and long presses
     * return false, so the event is not consumed.
     */
    var onRecyclerViewListener: ItemClickListener? = null

    override fun onBindViewHolder(holder: FeedbackHolder, position: Int) {
        val mark: FeedbackMark? = marks?.get(position)
        Log.d("FeedbackAdapter", "null")
        // Rows whose list entry is null keep whatever a recycled holder last showed.
        mark?.let {
            Log.d("FeedbackAdapter", "image:" + it.iconResource + ";name:" + it.name)
            holder.iconView?.setImageResource(it.iconResource)
            holder.nameView?.text = it.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackHolder {
        // With a null parent, layout_ attributes from the row's root element are not applied.
        val feedbackView = LayoutInflater.from(parent.context).inflate(R.layout.item_feedback, null)
        return FeedbackHolder(feedbackView)
    }

    override fun getItemCount(): Int {
        return marks?.size ?: 0
    }

    inner class FeedbackHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        val nameView: TextView? = itemView.findViewById(R.id.tvFeedbackMark)
        val iconView: ImageView? = itemView.findViewById(R.id.ivFeedbackMark)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(v: View) {
            onRecyclerViewListener?.onItemClick(adapterPosition)
        }

        override fun onLongClick(v: View?): Boolean {
            // The listener's return value decides whether the long press is consumed.
            return if (onRecyclerViewListener != null) {
                onRecyclerViewListener!!.onItemLongClick(adapterPosition)
            } else {
                false
            }
        }
    }
}
