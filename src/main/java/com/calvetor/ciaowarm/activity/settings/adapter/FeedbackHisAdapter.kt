/*
 * Lists past feedback submissions, each row showing the error-type name, a shortened description
 * and the submission date. The date format depends on the app_language string resource. Row taps
 * and long presses go to one ItemClickListener by adapter position. The list is a public var, and
 * a null list shows no rows.
 */
package com.calvetor.ciaowarm.activity.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.model.FeedbackHis

import listener.ItemClickListener

import util.DateUtil
import util.FeedbackTextFormatter

/**
 * After histories is replaced or changed, a notify call on the adapter is needed before the shown
 * rows follow it.
 */
class FeedbackHisAdapter(var histories: ArrayList<FeedbackHis>?) : RecyclerView.Adapter<FeedbackHisAdapter.FeedbackHisHolder>() {

    var onRecyclerViewListener: ItemClickListener? = null
    override fun onBindViewHolder(holder: FeedbackHisHolder, position: Int) {
        val history: FeedbackHis? = histories?.get(position)
        history?.let {
            holder.typeView?.setText(FeedbackTextFormatter.errorTypeName(it.error_type_id))
            // Descriptions longer than 20 characters show their first 15 plus "...". A
            // 25-character text shows 15 characters and the ellipsis, and an 18-character text is
            // shown whole.
            if (it.description.length > 20) {
                holder.abstractView?.text = history.description.substring(0, 15) + "..."
            } else {
                holder.abstractView?.text = it.description
            }
            // according to App language setting to show date
            if (MainApplication.getInstance().resources.getString(R.string.app_language).contains("zh")) {
                // add_time is divided by 1000 before it is passed to DateUtil.format.
                holder.dateView?.text = DateUtil.format(it.add_time / 1000, "yyyy-MM-dd")
            } else {
                holder.dateView?.text = DateUtil.format(it.add_time / 1000, "MMM d, yyyy")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackHisHolder {
        val historyView = LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_his, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row spans the list.
        historyView.layoutParams = FrameLayout.LayoutParams(-1, -2)
        return FeedbackHisHolder(historyView)
    }

    override fun getItemCount(): Int {
        return histories?.size ?: 0
    }

    inner class FeedbackHisHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        val typeView: TextView? = itemView.findViewById(R.id.tvFeedbackType)
        val abstractView: TextView? = itemView.findViewById(R.id.tvFeedbackAbstract)
        val dateView: TextView? = itemView.findViewById(R.id.tvDate)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(v: View) {
            onRecyclerViewListener?.onItemClick(adapterPosition)
        }

        override fun onLongClick(v: View?): Boolean {
            // Returns the listener's answer so it decides whether the long press is consumed;
            // without a listener, false lets the event pass on.
            return if (onRecyclerViewListener != null) {
                onRecyclerViewListener!!.onItemLongClick(adapterPosition)
            } else {
                false
            }
        }
    }
}
