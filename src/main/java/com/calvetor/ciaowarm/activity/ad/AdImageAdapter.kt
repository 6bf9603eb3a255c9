/*
 * Feeds a list of AdImage items to the banner as full-size, center-cropped image pages.
 * onCreateHolder builds a bare ImageView that fills its parent and wraps it in BannerViewHolder.
 * onBindView then has Glide load the item's poster URL into that view, and it binds nothing when
 * either the holder or the data is null. The adapter uses no AdImage field other than poster.
 */
package com.calvetor.ciaowarm.activity.ad

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class AdImageAdapter(
    adList: List<AdImage>
) :
    BannerAdapter<AdImage, AdImageAdapter.BannerViewHolder>(adList) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // 在这里创建ViewHolder并返回
        //这里应该是图片类型，自定义图片类型根据业务需求
        val imageView = ImageView(parent?.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        //设置图片拉伸模式
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder?, data: AdImage?, position: Int, size: Int) {
        // 在这里绑定数据到ViewHolder的View上
        //图片加载自己实现
        holder?.let {
            data?.let {
                Glide.with(holder!!.imageView)
                    .load(data.poster)
                    .into(holder!!.imageView)
            }
        }
    }

    class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)

}
