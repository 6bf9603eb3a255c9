/*
 * Draws a pill-shaped two-state indicator: a heating icon on the left, a hot-water icon on the
 * right, and two colour fills that cross-fade as progress moves from 0 to 1. Setting progress
 * triggers a redraw, and onDraw blends both fill colours from that one value. onSizeChanged
 * derives every rectangle and the right-hand fill path from the view height, and onMeasure gives a
 * 15 dp high, 33:15 wide default for wrap_content. Both icon bitmaps are decoded once in the
 * companion object and shared by all instances.
 */
package com.calvetor.ciaowarm.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import util.DensityUtil
import kotlin.math.sqrt

class PagePoint2 : View {
    constructor(context: Context?) : super(context) {
        // Every constructor repeats this setup; the source rectangle is taken from the heating
        // bitmap and onDraw uses it for both icons.
        rectBmp.set(0, 0, heatingBitmap.width, heatingBitmap.height)
        bgPaint.isAntiAlias = true
        iconPain.apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        rectBmp.set(0, 0, heatingBitmap.width, heatingBitmap.height)
        bgPaint.isAntiAlias = true
        iconPain.apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        rectBmp.set(0, 0, heatingBitmap.width, heatingBitmap.height)
        bgPaint.isAntiAlias = true
        iconPain.apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }
    var leftX = 0F//左侧圆心X
    var rightX = 0F//右侧圆心X
    var centerY = 0F//圆心Y
    var iconMargin = 0F//图标margin
    /**
     * Meant to be between 0 and 1: at 0 the pill is the heating colour and the right fill the
     * neutral colour, at 1 the pill is neutral and the right fill the hot-water colour.
     */
    var progress: Float = 0F//颜色渐变进度
        public set(value) {
            field = value
            postInvalidate()
        }


    val COLOR_BG: Int = ContextCompat.getColor(context, R.color.ciaowarm_page_point_bg)
    val COLOR_HEATING: Int = ContextCompat.getColor(context, R.color.ciaowarm_blue)
    val COLOR_DHW: Int = ContextCompat.getColor(context, R.color.ciaowarm_orange)

    var initHeight: Int = DensityUtil.dp2px(context, 15F)

    var bgPaint: Paint = Paint()
    var iconPain: Paint = Paint()


    var rectBmp = Rect()
    // 左侧目标矩阵
    var destHeating = RectF()
    // 右侧目标矩阵
    var destDHW = RectF()
    // bg 背景框
    var bgRect = RectF()
    // dhwPath
    var dhwPath = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bgPaint.style = Paint.Style.FILL

        //绘制背景
        bgPaint.color = interpolateColor(COLOR_HEATING, COLOR_BG)
        // The corner radius equals half the height, so both ends of the pill are full semicircles.
        canvas.drawRoundRect(bgRect, centerY, centerY, bgPaint)

        //绘制右侧图标旁边的背景
        bgPaint.color = interpolateColor(COLOR_BG, COLOR_DHW)
        // Painted after the pill so it covers the pill's right-hand part.
        canvas.drawPath(dhwPath, bgPaint)

        canvas.drawBitmap(heatingBitmap, rectBmp, destHeating, iconPain)
        canvas.drawBitmap(dhwBitmap, rectBmp, destDHW, iconPain)
    }

    /**
     * Blends each ARGB channel by progress; for example red 32 to 160 at progress 0.3 gives 32 +
     * 38 (38.4 truncated) = 70, and the channels are shifted back and OR-ed together.
     */
    private fun interpolateColor(startColor: Int, endColor: Int): Int {
        val startAlpha = (startColor shr 24) and 0xFF
        val startRed = (startColor shr 16) and 0xFF
        val startGreen = (startColor shr 8) and 0xFF
        val startBlue = startColor and 0xFF
        // 每个通道按进度取起止之间的值，小数部分截断后再加到起始值上
        val alpha =
            (startAlpha + ((((endColor shr 24) and 0xFF) - startAlpha) * progress).toInt()) shl 24
        val red =
            (startRed + ((((endColor shr 16) and 0xFF) - startRed) * progress).toInt()) shl 16
        val green =
            (startGreen + ((((endColor shr 8) and 0xFF) - startGreen) * progress).toInt()) shl 8
        val blue = startBlue + (progress * ((endColor and 0xFF) - startBlue)).toInt()
        return alpha or red or green or blue
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeW = MeasureSpec.getMode(widthMeasureSpec)
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        var viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        var viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        //如果View的高度没有值，那我们就自己设置一个
        if (modeH == MeasureSpec.AT_MOST) {
            viewHeight = initHeight//设置一下circle的高度 如果设置wrap_content的话
        }
        // The width follows the height at 33:15, so a 45-pixel height gives 99; this holds even
        // when only the width is wrap_content.
        viewWidth = if (modeW == MeasureSpec.AT_MOST) (viewHeight * 33 / 15f).toInt() else viewWidth//设置一下circle的宽度
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //圆心
        centerY = h / 2f
        leftX = centerY
        rightX = w - leftX
        // A margin of one sixth of the height leaves each icon a square two thirds of the height
        // on a side, centred in its end of the pill.
        iconMargin = h / 6f
        //左侧图标位置
        destHeating.set(iconMargin, 0f + iconMargin, centerY * 2 - iconMargin, h - iconMargin)
        // 右侧图标位置
        destDHW.set(
            w - (leftX * 2) + iconMargin,
            0f + iconMargin,
            w - iconMargin,
            h - iconMargin
        )
        // bg
        bgRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // dhwpath
        // create path
        val arcCenterX = w - iconMargin
        val capCenterX = w - centerY
        val arcRadius = h
        // dhwpath
        val arcBounds =
            RectF(arcCenterX - arcRadius, centerY - arcRadius, arcCenterX + arcRadius, centerY + arcRadius)
        val capBounds = RectF(
            capCenterX - centerY,
            centerY - centerY,
            capCenterX + centerY,
            centerY + centerY
        )
        dhwPath.apply {
            // The start is the arc's 150-degree point, cx - h*sqrt(3)/2 on the bottom edge, and
            // the arc sweeps 60 degrees up to the top edge at y = 0.
            moveTo((arcCenterX - arcRadius * sqrt(3.0) / 2).toFloat(), arcRadius.toFloat())
            arcTo(arcBounds, 150f, 60f)
            // A straight top edge runs to the cap centre, then a half circle goes down the right
            // side; filling closes the gap back to the start.
            lineTo(capCenterX.toFloat(), 0f)
            arcTo(capBounds, -90f, 180f)
        }
    }

    /**
     * Decoded once from the application resources and shared by every instance.
     */
    companion object {
        private val heatingBitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.icon_heating,
                null
            )
        private val dhwBitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.icon_dhw,
                null
            )
    }
}
