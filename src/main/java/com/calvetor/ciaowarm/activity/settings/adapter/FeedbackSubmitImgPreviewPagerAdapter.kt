/*
 * Previews the images picked for a feedback submission in a ViewPager, loading each entry's bitmap
 * with Glide rather than a URL. Each page view is also its own key: instantiateItem adds it to the
 * container and returns it, isViewFromObject matches on it, and destroyItem removes it.
 */
package com.calvetor.ciaowarm.activity.settings.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.settings.FeedbackDetailActivity

class FeedbackSubmitImgPreviewPagerAdapter(private val context: Context, private var items: ArrayList<FeedbackDetailActivity.ImageEntry>?) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // A null item list gives zero pages, and instantiateItem then skips the image load.
        return items?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = View.inflate(context, R.layout.item_feedback_img_check, null)

        val imageView = view.findViewById<ImageView>(R.id.ivImg)
        items?.let{
            Glide.with(context)
                .load(it[position].bitmap)
                .into(imageView)
        }

        container.addView(view)
        return view
    }
}
