/*
 * Previews the images of a feedback draft full screen in a ViewPager before the draft is
 * submitted. Unlike the history viewer, this screen takes the list from the static images field
 * rather than from the intent; only the starting page comes through the "index" extra. The toolbar
 * shows the 1-based position over the total, so starting index 0 with 3 images reads "1/3", and
 * the page listener rewrites the title on each swipe.
 */
package com.calvetor.ciaowarm.activity.settings

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.settings.adapter.FeedbackSubmitImgPreviewPagerAdapter
import com.calvetor.ciaowarm.widget.MyToolBar

import json.GsonHolder

class FeedbackSubmitImgPreviewActivity : MyAppCompatActivity() {

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        // The counter is set here only when imageList is non-null; onPageSelected keeps it current
        // while the user pages.
        imageList?.let { list ->
            myToolBar.setMiddleText("${currentIndex + 1}/${list.size}")
        }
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

    private var viewPager: ViewPager? = null
    /**
     * Refers to the same list object as the companion's images field; nothing is copied.
     */
    private var imageList: ArrayList<FeedbackDetailActivity.ImageEntry>? = null
    private var currentIndex = 0

    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback_img
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The draft's images come in-process (images below): their Bitmaps do not go through JSON.
        imageList = images
        currentIndex = intent.getIntExtra("index", 0)

        this.viewPager = findViewById(R.id.vpImg)
        this.viewPager?.adapter = FeedbackSubmitImgPreviewPagerAdapter(this, this.imageList)
        this.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                getImageList()?.let {
                    myToolBar.setMiddleText("${position + 1}/${it.size}")
                }
            }
        })
        // Jumps straight to the starting page without animating; ViewPager clamps an index outside
        // the pages to the nearest valid one.
        this.viewPager?.setCurrentItem(currentIndex, false)
    }

    fun getImageList(): ArrayList<FeedbackDetailActivity.ImageEntry>? {
        return imageList
    }

    class ImageListType : TypeToken<ArrayList<FeedbackDetailActivity.ImageEntry>>()

    companion object {
        /** The draft's images, set by FeedbackDetailActivity before it starts this screen. */
        @JvmStatic
        var images: ArrayList<FeedbackDetailActivity.ImageEntry>? = null
    }
}
