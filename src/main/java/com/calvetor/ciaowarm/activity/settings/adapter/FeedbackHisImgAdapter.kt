/*
 * Shows a feedback entry's images as a list of thumbnails in a RecyclerView. onCreateViewHolder
 * inflates one item layout per row, and onBindViewHolder loads that row's image URL with Glide,
 * center-cropped and with rounded corners using MyImgPreview.roundRadius. Each holder passes taps
 * to onRecyclerViewListener along with its adapter position. A null image list counts as empty, so
 * getItemCount returns 0 and no rows are bound.
 */
package com.calvetor.ciaowarm.activity.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.widget.MyImgPreview
import com.calvetor.model.FeedbackHis
import listener.ItemClickListener

class FeedbackHisImgAdapter(private val context: Context, private var images: ArrayList<FeedbackHis.FeedbackImg>?) :
    RecyclerView.Adapter<FeedbackHisImgAdapter.FeedbackHisImgHolder>() {

    /**
     * The caller sets this to receive row taps; while it is null, taps are ignored.
     */
    var onRecyclerViewListener: ItemClickListener?= null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FeedbackHisImgAdapter.FeedbackHisImgHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_img, null)
        return FeedbackHisImgHolder(view)
    }

    override fun onBindViewHolder(holder: FeedbackHisImgAdapter.FeedbackHisImgHolder, position: Int) {
        val image = images?.get(position)
        val imgView : ImageView? = holder.imageView

        // No load happens when the row has no image or the layout has no ivImg, so the view keeps
        // whatever it showed before.
        if (image != null && imgView != null){
            Glide.with(context)
                .load(image.image_url)
                .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(MyImgPreview.roundRadius)))
                .into(imgView)
        }

    }

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    inner class FeedbackHisImgHolder(itemView: View) : RecyclerView.ViewHolder(itemView) ,View.OnClickListener{

        val imageView: ImageView? = itemView.findViewById(R.id.ivImg)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            onRecyclerViewListener?.onItemClick(adapterPosition)
        }
    }
}
