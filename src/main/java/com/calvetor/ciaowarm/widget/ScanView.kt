/*
 * The ValueAnimator moves a fraction from 0 to 1 and back in each 3-second pass. Its listener
 * scales that fraction to the inner length along the scan direction, stores it in scanPosition and
 * invalidates. onLayout builds a gradient that fades the line to transparent at both ends, and
 * onDraw paints the line first and then the border and corner marks over it. Colors and direction
 * come from defaults or from attributes that are read after the init block has already started the
 * animator.
 */
package com.calvetor.ciaowarm.widget

import com.calvetor.ciaowarm.R
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View



/**
 * A frame with a moving scan line, animated from construction on. The animation stops when the
 * view leaves its window and starts again when it is attached. The line sweeps the inner area
 * between the inset border lines.
 */
class ScanView : View {

    /**
     * Read at layout time to build scanGradient, so a change shows only after the next layout.
     */
    var scanLineColor: Int = Color.BLUE
    /**
     * Drawn over the border at each corner with a thicker stroke, and read on every draw.
     */
    var cornerColor: Int = Color.BLUE
        set(value) {
            field = value
        }
    var borderColor: Int = Color.WHITE
        set(value) {
            field = value
        }
    /**
     * true moves a horizontal line up and down, and false moves a vertical line left and right;
     * the gradient follows the direction that was set at layout time.
     */
    var verticalScan: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Offset of the line from the inset edge, set by the animator listener; it ranges from 0 to
     * the inner size.
     */
    private var scanPosition: Float = 0f
    private var scanGradient: LinearGradient? = null
    private val defaultSize = 400
    private val scanPaint: Paint = Paint()
    private val borderPaint: Paint = Paint()
    /**
     * Pixels between each view edge and the border lines; the scan line also stays inside this
     * margin.
     */
    private val inset = 3
    /**
     * Length in pixels of each corner arm along the border.
     */
    private val cornerLength = 50

    /**
     * Runs 0 to 1 to 0 in one pass. With REVERSE, each repeat runs backward over the same values,
     * so the line keeps sweeping there and back.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f, 0f)


    /**
     * Runs before any constructor body, so attribute colors read later are not yet in the paints;
     * drawBorder and onLayout apply the current colors instead.
     */
    init {
        scanPaint.isAntiAlias = true
        scanPaint.style = Paint.Style.FILL
        scanPaint.color = scanLineColor
        scanPaint.strokeWidth = 5f

        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = borderColor
        borderPaint.strokeWidth = 5f

        //设置了动画的执行时长
        animator.setDuration((1000 * 3).toLong())
        //动画重复播放次数
        //-1表示一直执行
        animator.setRepeatCount(-1)
        //使用RESTART就是每次动画都是从初始位置开始。
        //REVERSE则为动画式跳转, 每次执行会跳转到相反一端状态
        animator.setRepeatMode(ValueAnimator.REVERSE)
        //添加动画监听者
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            if (verticalScan) {
                // For example, with height 400 the offset goes from 0 to 394, so drawScanLine
                // places the line between y 3 and y 397.
                scanPosition = (height - inset * 2).toFloat() * animation.animatedValue as Float
            } else {
                scanPosition = (width - inset * 2).toFloat() * animation.animatedValue as Float
            }
            invalidate()
        })

        // Starts as soon as the view is built, before it is attached.
        animator.start()
    }

    constructor(context: Context?) : super(context) {

    }

    /**
     * Reads the border, corner and scan-line colors and the scan direction by attribute indexes 0
     * to 3, each defaulting to the current field value.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (context != null) {
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanView)
            borderColor = (a.getColor(0, borderColor))
            cornerColor = (a.getColor(1, cornerColor))
            scanLineColor = (a.getColor(2, scanLineColor))
            verticalScan = (a.getBoolean(3, verticalScan))
        }
    }

    /**
     * The four border lines use the thin stroke, then eight short thick lines cover each corner
     * along both edges. Color and width are set again at the start because both passes share one
     * paint.
     */
    private fun drawBorder(canvas: Canvas) {
        borderPaint.color = borderColor
        borderPaint.strokeWidth = 5f
        canvas.drawLine(inset.toFloat(), inset.toFloat(), (width - inset).toFloat(), inset.toFloat(), borderPaint)
        canvas.drawLine(inset.toFloat(), (height - inset).toFloat(), (width - inset).toFloat(), (height - inset).toFloat(), borderPaint)
        canvas.drawLine(inset.toFloat(), inset.toFloat(), inset.toFloat(), (height - inset).toFloat(), borderPaint)
        canvas.drawLine((width - inset).toFloat(), inset.toFloat(), (width - inset).toFloat(), (height - inset).toFloat(), borderPaint)

        borderPaint.color = cornerColor
        borderPaint.strokeWidth = 10f
        canvas.drawLine(inset.toFloat(), inset.toFloat(), (inset + cornerLength).toFloat(), inset.toFloat(), borderPaint)
        canvas.drawLine(inset.toFloat(), inset.toFloat(), inset.toFloat(), (inset + cornerLength).toFloat(), borderPaint)
        canvas.drawLine((width - inset - cornerLength).toFloat(), inset.toFloat(), (width - inset).toFloat(), inset.toFloat(), borderPaint)
        canvas.drawLine((width - inset).toFloat(), inset.toFloat(), (width - inset).toFloat(), (inset + cornerLength).toFloat(), borderPaint)
        canvas.drawLine(inset.toFloat(), (height - inset).toFloat(), (inset + cornerLength).toFloat(), (height - inset).toFloat(), borderPaint)
        canvas.drawLine(inset.toFloat(), (height - inset - cornerLength).toFloat(), inset.toFloat(), (height - inset).toFloat(), borderPaint)
        canvas.drawLine((width - inset - cornerLength).toFloat(), (height - inset).toFloat(), (width - inset).toFloat(), (height - inset).toFloat(), borderPaint)
        canvas.drawLine((width - inset).toFloat(), (height - inset - cornerLength).toFloat(), (width - inset).toFloat(), (height - inset).toFloat(), borderPaint)
    }

    private fun drawScanLine(canvas: Canvas) {
        // Before the first layout the gradient is null, so the line is drawn in the plain paint
        // color.
        scanPaint.setShader(scanGradient)
        if (verticalScan) {
            canvas.drawLine(inset.toFloat(), (inset + scanPosition), (width - inset).toFloat(), (inset + scanPosition), scanPaint)
        } else {
            canvas.drawLine((inset + scanPosition), inset.toFloat(), (inset + scanPosition), (height - inset).toFloat(), scanPaint)
        }
    }

    /**
     * The line is drawn before the border so that the border stays on top where they meet.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawScanLine(canvas)
        drawBorder(canvas)
    }

    /**
     * The gradient runs along the line, across the width for a vertical scan and down the height
     * otherwise, with the scan color in the middle and transparent ends.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (verticalScan) {
            scanGradient = LinearGradient(0f, 0f, width.toFloat(), 0f, intArrayOf(Color.TRANSPARENT, scanLineColor, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        } else {
            scanGradient = LinearGradient(0f, 0f, 0f, height.toFloat(), intArrayOf(Color.TRANSPARENT, scanLineColor, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        }
    }

    /**
     * Restarts only if a cancel left it stopped; the start in init means it is already running on
     * the first attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!animator.isStarted) {
            animator.start()
        }
    }

    /**
     * Cancelling stops the listener from invalidating a view that is no longer in a window.
     */
    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Each axis is handled on its own: an AT_MOST axis becomes defaultSize, 400 pixels, and
     * EXACTLY or UNSPECIFIED keep the spec's size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        Log.d("RoomIcon", "onMeasure-----------------------")

        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)

        //宽或高为AT_MOST时使用默认尺寸
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = defaultSize
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = defaultSize
        }
        setMeasuredDimension(widthSize, heightSize)

    }
}
