/*
 * Shows five star images for a rate: stars whose position is below rate show the selected
 * drawable, and the rest show the default one. Only the two-argument constructor inflates the
 * layout and wires the stars, so an instance built with the one-argument constructor has no star
 * views and updating it does nothing. Tapping a star sets rate to that star's 1-based position and
 * reports it through the listener, but only when a listener is set.
 */
package com.calvetor.ciaowarm.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.calvetor.ciaowarm.R

import java.util.ArrayList

class StarRate : FrameLayout {

    constructor(context: Context) : super(context) {
    }

    /**
     * Filled in layout order from ivStar0 to ivStar4, so each list index equals the star's
     * position.
     */
    private var starViews: ArrayList<ImageView> = ArrayList()
    private var onStarClickListener: OnStarClickListener? = null

    fun setOnStarClickListener(listener: OnStarClickListener?) {
        onStarClickListener = listener
    }

    /**
     * Kept beside the property because the property's setter is renamed with JvmName; without
     * that, both would compile to setRate(int) and clash.
     */
    fun setRate(value: Int) {
        rate = value
    }
    private var contentView: View? = null
    /**
     * Setting it refreshes the images at once. Values are not clamped, so 0 or less selects no
     * star and 5 or more selects all of them.
     */
    public var rate: Int = 0
        @JvmName("assignRate") set(value) {
            field = value
            updateStars()
        }

    /**
     * Without a listener the tap changes nothing, and the same holds for the other four handlers.
     */
    private fun onFirstStarClick(view: View) {
        Log.d("TEST", onStarClickListener.toString())
        if (onStarClickListener != null) {
            rate = 1
            updateStars()
            onStarClickListener!!.onRateChanged(rate)
        }
    }

    private fun onSecondStarClick(view: View) {
        if (onStarClickListener != null) {
            rate = 2
            updateStars()
            onStarClickListener!!.onRateChanged(rate)
        }
    }

    /**
     * For example, a tap here with a listener set makes rate 3, turns stars 0 to 2 selected and 3
     * to 4 default, and passes 3 to the listener.
     */
    private fun onThirdStarClick(view: View) {
        if (onStarClickListener != null) {
            rate = 3
            updateStars()
            onStarClickListener!!.onRateChanged(rate)
        }
    }

    private fun onFourthStarClick(view: View) {
        if (onStarClickListener != null) {
            rate = 4
            updateStars()
            onStarClickListener!!.onRateChanged(rate)
        }
    }

    private fun onFifthStarClick(view: View) {
        if (onStarClickListener != null) {
            rate = 5
            updateStars()
            onStarClickListener!!.onRateChanged(rate)
        }
    }


    /**
     * Compares each index with rate; for example, rate 2 selects indices 0 and 1.
     */
    fun updateStars() {
        val size = starViews.size
        for (i in 0 until size) {
            if (i < rate) {
                starViews[i].setImageResource(R.drawable.icon_star_selected)
            } else {
                starViews[i].setImageResource(R.drawable.icon_star_default)
            }
        }

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // Inflated without a parent, then given MATCH_PARENT params and added, so that the
        // findViewById calls below find the stars among this view's children.
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_star_rate, null)
        val param = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        contentView?.setLayoutParams(param)
        this.addView(contentView)
        starViews.add(findViewById(R.id.ivStar0))
        starViews.add(findViewById(R.id.ivStar1))
        starViews.add(findViewById(R.id.ivStar2))
        starViews.add(findViewById(R.id.ivStar3))
        starViews.add(findViewById(R.id.ivStar4))
        starViews[0].setOnClickListener { onFirstStarClick(it) }
        starViews[1].setOnClickListener { onSecondStarClick(it) }
        starViews[2].setOnClickListener { onThirdStarClick(it) }
        starViews[3].setOnClickListener { onFourthStarClick(it) }
        starViews[4].setOnClickListener { onFifthStarClick(it) }

    }

    /**
     * Receives the new rate, from 1 to 5, after a star tap has applied it.
     */
    public interface OnStarClickListener {
        public fun onRateChanged(rate: Int)
    }
}
