/*
 * Shows up to five feedback photo slots: one per image in the list, plus a trailing add slot while
 * the list holds fewer than five. Every position uses the same ImgHolder with a MyImgPreview.
 * Image slots show the bitmap and upload state, and the add slot is reset to empty. Taps on the
 * preview are reported to ImageListener by adapter position, so the listener's owner changes
 * images and calls notify methods.
 */
package com.calvetor.ciaowarm.activity.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.settings.FeedbackDetailActivity.SelectableImage
import com.calvetor.ciaowarm.widget.MyImgPreview

class FeedbackDetailImgAdapter(
    private val context: Context,
    val images: ArrayList<SelectableImage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var imageListener: ImageListener? = null
    /**
     * Worked counts: 2 images give 3 items (two images and one add slot), 4 give 5, and 5 or more
     * give 5 with no add slot, so images past index 4 are never bound.
     */
    override fun getItemCount(): Int {
        // max 5 image box
        return if (images.size > 4) 5 else (images.size + 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < this.images.size) {
            val cs: SelectableImage = this.images[position]
            val imgHolder = holder as ImgHolder
            // The selected flag of SelectableImage is what drives the uploading state of the
            // preview.
            imgHolder.preview?.setImg(cs.bitmap, false)
            imgHolder.preview?.setUploading(cs.selected)
        } else {
            // add button
            val imgHolder = holder as ImgHolder
            // Resetting matters because holders are recycled, and an image slot's content would
            // otherwise remain on the add slot.
            imgHolder.preview?.resetView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val feedbackView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_upload_img, null)
        // -2 is WRAP_CONTENT for both sides, set explicitly because inflating with a null root
        // leaves the view without layout params.
        feedbackView.layoutParams =
            FrameLayout.LayoutParams(-2, -2)
        return ImgHolder(feedbackView)
    }

    inner class ImgHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val preview: MyImgPreview? = itemView.findViewById(R.id.mip)

        init {
            preview?.setOnClickButtonListener(object : MyImgPreview.OnClickButtonListener {
                override fun onPhotoClick() {
                    imageListener?.onImageClicked(adapterPosition)
                }

                // A container tap is reported as a delete and a cancel tap as a retry. For the add
                // slot, the position passed equals images.size.
                override fun onContainerClick() {
                    imageListener?.onImageDeleted(adapterPosition)
                }

                override fun onCancelClick() {
                    imageListener?.onImageRetry(adapterPosition)
                }

            })
        }
    }

    interface ImageListener {
        fun onImageClicked(imgPosition: Int)
        fun onImageRetry(imgPosition: Int)
        fun onImageDeleted(imgPosition: Int)
    }
}
