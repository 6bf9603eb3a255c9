/*
 * Draws a preheating toggle as a rounded bar with a round thumb that slides between off and on,
 * with on or off text on the thumb. openRate, from 0 to 1, drives the thumb position, the colour
 * split and the text fade. Setting preheating snaps openRate to an end, and toggle then animates
 * it across over 200 ms. Sizes are derived from the view height in onSizeChanged, and onDraw
 * depends on them.
 */
package com.calvetor.ciaowarm.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.calvetor.ciaowarm.MainApplication
import util.DensityUtil

class DhwPreheatSwitch : View {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 状态改变监听指针
     */
    var onStateChangedListener: OnStateChangedListener? = null

    // 打开比例，最大值为1，最小值为0
    var openRate = 0f

    // 内圆半径
    var thumbRadius = 0f
    // 控件尺寸为62*37
    val initHeight = DensityUtil.dp2px(context, 37f)


    // bar的高度
    var barHeight = 0f
    // 滑块的x位置
    var thumbX = 0f

    val barRect = RectF()
    val barPaint = Paint()
    val thumbPaint = Paint()
    val textPaint = TextPaint()

    /**
     * Snaps openRate straight to 0 or 1 and redraws without animating.
     */
    var preheating: Boolean = false
        set(value) {
            field = value
            openRate = if (value) 1f else 0f
            invalidate()
        }

    var colorOn = 0xffffb435.toInt()
    var colorOff = 0xffe0eaed.toInt()
    var colorThumb = 0xffffffff.toInt()

    val bPath = Path()
    val tPath = Path()

    // 阴影
    var shadowPadding = 0f

    // 动画
    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    var onText = "开"
    var offText = "关"

    init {
        barPaint.run {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorOff
        }

        thumbPaint.run {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorThumb
        }

        textPaint.run {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            color = colorOn
            typeface = MainApplication.defaultTypeface
        }

        animator.apply {
            duration = 200
            addUpdateListener {
                this@DhwPreheatSwitch.onAnimationUpdate(it)
            }
        }
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator always runs from 0 to 1; when the new state is off the value is inverted,
        // so the thumb moves from 1 back to 0.
        openRate = if (!preheating) {
            1 - (animation.animatedValue as Float)
        } else {
            animation.animatedValue as Float
        }
        invalidate()
    }

    // 触发切换
    fun toggle() {
        // The state must flip before the animator starts, because onAnimationUpdate reads
        // preheating to choose the direction.
        preheating = !preheating
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The whole bar is painted in the on colour, then the off colour covers the part right of
        // openRate: on a 62 px view with 6 px padding, openRate 0.5 starts the off part at 31.
        barPaint.color = colorOn
        // 画圆角开的那部分背景区域
        barRect.left = 0 + shadowPadding
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint)
        // 画圆角关的那部分背景区域
        barPaint.color = colorOff
        barRect.left = (width - 2 * shadowPadding) * openRate + shadowPadding
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint)
        // 画小圆
        thumbX = (width - 2 * shadowPadding - thumbRadius * 2) * openRate + shadowPadding + thumbRadius
        // 小圆阴影
        thumbPaint.setShadowLayer(6 * thumbRadius / 12.5f, 0f, thumbRadius * 2 / 12.5f, Color.parseColor("#66b55f0b"))
        // thumbX runs from padding plus radius at 0 to width minus padding minus radius at 1; for
        // a 62 by 37 px view that is 18.5 to 43.5.
        canvas.drawCircle(thumbX, height / 2f, thumbRadius, thumbPaint)

        // 绘制文字 thumbRadius * 0.3f
        if (openRate > 0.5) {
            // The text fades toward the middle: openRate 0.75 gives the on text alpha 127, 0.25
            // gives the off text 127, and exactly 0.5 draws the off text fully transparent.
            textPaint.alpha = (255 - (1 - openRate) / 0.5f * 255).toInt() // 根据速率设置文字透明度
            canvas.drawText(onText, thumbX, height / 2f + thumbRadius * 0.3f, textPaint)
        } else {
            textPaint.alpha = (255 - openRate / 0.5f * 255).toInt()
            canvas.drawText(offText, thumbX, height / 2f + thumbRadius * 0.3f, textPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)

        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)

        // A wrap-content height falls back to 37 dp, and a wrap-content width then follows the
        // 62:37 ratio, so a height of 111 px gives a width of 186.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = initHeight
        }

        if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension((heightSize * 62 / 37F).toInt(), heightSize)
        } else {
            setMeasuredDimension(widthSize, heightSize)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 计算出bar的ui高度
        thumbRadius = h * 12.5f / 37
        barHeight = 7f * h / 37
        shadowPadding = thumbRadius * 6 / 12.5f

        barRect.set(
            0 + shadowPadding,
            h / 2f - barHeight / 2,
            w - shadowPadding,
            h / 2f + barHeight / 2
        )

        // The text size tracks the thumb radius so the label scales with the thumb.
        textPaint.textSize = thumbRadius
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true for every event keeps the gesture routed here so the release arrives;
        // only ACTION_UP toggles.
        if (event?.action == MotionEvent.ACTION_UP) {
            toggle()
        }
        return true
    }

    interface OnStateChangedListener
}
