/*
 * Shows service pictures in a ViewPager, starting at a given index, with a 1-based "current/total"
 * counter in the toolbar title. onCreate parses the "img" intent extra from JSON into a list of
 * AgencyServiceInfo.Pic and passes it to ServiceImgPreviewPagerAdapter. onPageSelected then keeps
 * the counter in step with the visible page.
 */
package com.calvetor.ciaowarm.activity.settings

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.settings.adapter.ServiceImgPreviewPagerAdapter
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.model.AgencyServiceInfo

import json.GsonHolder

class ServiceImgPreviewActivity : MyAppCompatActivity() {
    private var viewPager: ViewPager? = null
    private var imageList: ArrayList<AgencyServiceInfo.Pic?>? = null
    private var startIndex: Int = 0

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        if (imageList != null)
            // The counter is written only when imageList is already set; otherwise onPageSelected
            // fills it in later. For startIndex 2 of five pictures the text is "3/5".
            myToolBar.setMiddleText("" + (startIndex + 1) + "/" + imageList!!.size)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {
            }

            override fun onRightClick() {
            }
        })
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback_img
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The TypeToken subclass keeps the generic list type at runtime, so Gson builds Pic
        // elements. A missing extra gives a null list.
        imageList = GsonHolder.gson().fromJson(intent.getStringExtra("img"), PicListTypeToken().type)
        startIndex = intent.getIntExtra("index", 0)
        viewPager = findViewById<ViewPager?>(R.id.vpImg)
        viewPager?.setAdapter(ServiceImgPreviewPagerAdapter(this, imageList))
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Reads the list through getImageList and skips the update while it is null.
            override fun onPageSelected(position: Int) {
                val list = getImageList()
                if (list != null) myToolBar.setMiddleText("" + (position + 1) + "/" + list.size)
            }
        })

        // Jumps without animation. Because this runs after the listener is added, a move to a
        // nonzero index reaches onPageSelected and updates the counter.
        viewPager?.setCurrentItem(startIndex, false)
    }

    fun getImageList(): ArrayList<AgencyServiceInfo.Pic?>? {
        return imageList
    }

    internal class PicListTypeToken : TypeToken<ArrayList<AgencyServiceInfo.Pic?>?>() {
    }
}
