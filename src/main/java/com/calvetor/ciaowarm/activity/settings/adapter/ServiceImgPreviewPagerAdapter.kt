/*
 * Shows a service's pictures in a ViewPager, one page per entry in pics, loading each picture_url
 * with Glide. The inflated page is both added to the container and returned as its key, so
 * isViewFromObject and destroyItem work on that same view.
 */
package com.calvetor.ciaowarm.activity.settings.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.calvetor.ciaowarm.R
import com.calvetor.model.AgencyServiceInfo

class ServiceImgPreviewPagerAdapter(private val context: Context, private var pics: ArrayList<AgencyServiceInfo.Pic?>?) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return pics?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = View.inflate(context, R.layout.item_feedback_img_check, null)

        val imageView = view.findViewById<ImageView>(R.id.ivImg)
        pics?.let{
            Glide.with(context)
                .load(it[position]?.picture_url)
                .into(imageView)
        }

        container.addView(view)
        return view
    }
}
