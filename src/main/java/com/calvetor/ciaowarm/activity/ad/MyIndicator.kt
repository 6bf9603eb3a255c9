/*
 * Draws the banner's page indicator as white dots, with a stretched pill for the current page that
 * flows into the next page during a scroll. Sizes come from the base indicator's config: the dot
 * radius is half of normalWidth, and the pill adds four radii of extra length. onMeasure reserves
 * room for every dot, one pill's extra length and the gaps between dots. onDraw splits that extra
 * length between the current page and the one after it according to offset, so the width it draws
 * matches the measured width.
 */
package com.calvetor.ciaowarm.activity.ad

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet

import com.youth.banner.indicator.BaseIndicator

class MyIndicator : BaseIndicator {

    /**
     * 1.非选中样式宽高相等
     * 2.宽高比例
     */
    private val aspectRadio = 4

    /**
     * 1.选中和非选中圆的半径为indicatorRadius
     * 2.选中圆角矩形高为indicatorRadius*2,宽为indicatorRadius*aspectRadio
     */
    private var indicatorRadius = config.normalWidth / 2

    /**
     * Extra length of the pill beyond a plain dot; for example, normalWidth 10 gives radius 5
     * (integer division) and 20 here.
     */
    private var selectedIndicatorWidth = indicatorRadius * aspectRadio

    constructor(context: Context?) : super(context) {
        // Each constructor sets the paint to white after the base constructor runs.
        mPaint.color = Color.WHITE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mPaint.color = Color.WHITE
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        mPaint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var count = config.indicatorSize
        // With one page or none, nothing is drawn; this also keeps the two pill branches distinct,
        // since (p + 1) % count equals p only when count is 1.
        if (count <= 1) return
        var left = 0f
        for (i in 0 until count) {
            var selectedWidth = 0f
            when (i) {
                //当前选中
                config.currentPosition -> {
                    // With offset 0.25 and an extra length of 20, the current pill keeps 15 and
                    // the next one gets 5; the two always add up to 20.
                    selectedWidth = selectedIndicatorWidth * (1 - offset)
                    //绘制选中左半圆
                    canvas?.drawCircle(
                        left + indicatorRadius,
                        indicatorRadius.toFloat(),
                        indicatorRadius.toFloat(),
                        mPaint
                    )
                    //绘制圆角矩形中间
                    canvas?.drawRect(
                        left + indicatorRadius,
                        0f,
                        left + indicatorRadius + selectedWidth,
                        (indicatorRadius * 2).toFloat(),
                        mPaint
                    )
                    //绘制圆角矩形后端圆半圆
                    canvas?.drawCircle(
                        left + indicatorRadius + selectedWidth,
                        indicatorRadius.toFloat(),
                        indicatorRadius.toFloat(),
                        mPaint
                    )
                }
                //下一张
                (config.currentPosition + 1) % count -> {
                    // When the last page is current, the modulo makes page 0 the growing pill.
                    selectedWidth = selectedIndicatorWidth * offset
                    //绘制选中左半圆
                    canvas?.drawCircle(
                        left + indicatorRadius,
                        indicatorRadius.toFloat(),
                        indicatorRadius.toFloat(),
                        mPaint
                    )
                    //绘制圆角矩形中间
                    canvas?.drawRect(
                        left + indicatorRadius,
                        0f,
                        left + indicatorRadius + selectedWidth,
                        (indicatorRadius * 2).toFloat(),
                        mPaint
                    )
                    //绘制圆角矩形后端圆半圆
                    canvas?.drawCircle(
                        left + indicatorRadius + selectedWidth,
                        indicatorRadius.toFloat(),
                        indicatorRadius.toFloat(),
                        mPaint
                    )
                }
                //非选中
                else -> {
                    // A plain dot is one circle of the radius, centred vertically at y = radius
                    // inside a height of two radii.
                    canvas?.drawCircle(
                        left + indicatorRadius,
                        indicatorRadius.toFloat(),
                        indicatorRadius.toFloat(),
                        mPaint
                    )
                }
            }
            // Moves past this slot: the dot's diameter, any stretched length it got, and the
            // configured gap.
            left += 2 * indicatorRadius + selectedWidth + config.indicatorSpace
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var count = config.indicatorSize
        // With one page or none, the base measurement is kept.
        if (count <= 1) return
        // Example: radius 5, extra length 20, three pages and a gap of 6 give a width of 30 + 20 +
        // 12 = 62 and a height of 10.
        var indicatorWidth = indicatorRadius * 2 * count + selectedIndicatorWidth * 1
        indicatorWidth = indicatorWidth + config.indicatorSpace * (count - 1)
        setMeasuredDimension(indicatorWidth, indicatorRadius * 2)
    }
}
