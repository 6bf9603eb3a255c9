/*
 * Draws a fixed notice picture: a background image, a shadow under it, an optional main image
 * supplied by the caller, and three small ring images, all sized from one background width. The
 * background, shadow and ring bitmaps are decoded once in the companion object and shared by every
 * instance. Their source rectangles are set once at construction to cover each whole bitmap.
 * onMeasure makes the view square, onSizeChanged turns the width into destination rectangles, and
 * onDraw only paints bitmaps into those rectangles, so nothing shows until a size has been
 * assigned.
 */
package com.calvetor.ciaowarm.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.util.MyLogUtils

class NoticeAnimation : View {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var centerX: Float = 0F//背景中心点
    private var shadowCenterY: Float = 0F//背景阴影中心Y
    private var bgShadowLeft: Float = 0F//背景阴影左边
    private var bgShadowRight: Float = 0F//背景阴影右边
    private var shadowTop = 0F
    private var shadowBottom = 0F
    /**
     * Shadow width as a fraction of the background width; in the shadow height below this factor
     * cancels out, leaving 74/746 of the background width.
     */
    private var shadowScale: Float = 642F / 746F//比例缩放
    /**
     * Although marked as height ratios, these are multiplied by the background width to give each
     * ring's vertical offset from the background top.
     */
    private var circle1Ratio = 130F / 746F//高度比例
    private var circle2Ratio = 330F / 746F//高度比例
    private var circle3Ratio = 620F / 746F//高度比例
    private var mainImg: Bitmap? = null
    /**
     * Vertical offset of the main image centre, also taken as a fraction of the background width.
     */
    private var mainImgRatio = 470F / 746F//高度比例


    private var paint = Paint()
    private val bgSrcRect = Rect()
    private val shadowSrcRect = Rect()
    private val circle1SrcRect = Rect()
    private val circle2SrcRect = Rect()
    private val circle3SrcRect = Rect()
    private val mainImgSrcRect = Rect()
    private val bgDestRect = RectF()
    private val shadowDestRect = RectF()
    private val circle1DestRect = RectF()
    private val circle2DestRect = RectF()
    private val circle3DestRect = RectF()
    private val mainImgDestRect = RectF()

    init {
        with(paint) {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    /**
     * Drawing order sets the stacking: background, then shadow, then the main image if one is set,
     * and the rings last so they sit on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制背景
        canvas.drawBitmap(bgBitmap, bgSrcRect, bgDestRect, paint)
        //绘制阴影
        canvas.drawBitmap(shadowBitmap, shadowSrcRect, shadowDestRect, paint)
        //主图
        if (mainImg != null) canvas.drawBitmap(mainImg!!, mainImgSrcRect, mainImgDestRect, paint)
        //绘制圆环
        canvas.drawBitmap(circle1Bitmap, circle1SrcRect, circle1DestRect, paint)
        canvas.drawBitmap(circle2Bitmap, circle2SrcRect, circle2DestRect, paint)
        canvas.drawBitmap(circle3Bitmap, circle3SrcRect, circle3DestRect, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = widthMeasureSpec
        val high = heightMeasureSpec
        val modeW = MeasureSpec.getMode(width)
        val modeH = MeasureSpec.getMode(high)
        var viewWidth = MeasureSpec.getSize(width)
        var viewHeight = MeasureSpec.getSize(high)
        //如果View的高度没有值，那我们就自己设置一个
        if (modeH == MeasureSpec.AT_MOST) {
            // With wrap_content the size becomes 1.5 times the decoded background bitmap width,
            // the same factor onSizeChanged divides by.
            viewHeight =
                (bgBitmap.width * 1.5).toInt() //设置一下circle的高度 如果设置wrap_content的话
        }
        if (modeW == MeasureSpec.AT_MOST) {
            viewWidth = (bgBitmap.width * 1.5).toInt() //设置一下circle的宽度
        }
        // Both sides take the smaller of the two sizes, so the measured view is always square.
        setMeasuredDimension(viewHeight.coerceAtMost(viewWidth), viewHeight.coerceAtMost(viewWidth))
    }


    /**
     * Example with w = 900: bgWidth is 600 and bgHeight about 506.7, so the background spans x
     * 150..750 and y 112.5..619.2; h is used only to place the shadow.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        MyLogUtils.debug("w:$w; h:$h")
        centerX = w.toFloat() / 2F//背景中心点
        val bgWidth = w.toFloat() / 1.5F//背景宽度
        val bgHeight = 630F * bgWidth / 746F//背景高度 按照比例放大
        //背景大小位置
        val bgLeft = w.toFloat() * 0.5F - bgWidth * 0.5F
        // The top margin is an eighth of the view width, not of the height.
        val bgTop = w.toFloat() * 0.125F
        val bgRight = bgLeft + bgWidth
        val bgBottom = bgTop + bgHeight
        //背景结束
        bgDestRect.set(bgLeft, bgTop, bgRight, bgBottom)

        bgShadowLeft = centerX - shadowScale * bgWidth * 0.5f//背景阴影左边
        bgShadowRight = centerX + shadowScale * bgWidth * 0.5f//背景阴影右边
        MyLogUtils.debug("bgShadowLeft:$bgShadowLeft;bgShadowRight:$bgShadowRight")

        // The shadow centre sits halfway between the background bottom and the view bottom; with h
        // = 900 and the example above it is about 759.6.
        shadowCenterY = 0.5F * (h.toFloat() - bgBottom) + bgBottom//背景阴影中心Y
        MyLogUtils.debug("shadowCenterY:$shadowCenterY;centerX:$centerX")
        //阴影的位置
        shadowTop = shadowCenterY - shadowScale * bgWidth * 74.0F / 642.0F * 0.5F
        shadowBottom = shadowCenterY + shadowScale * bgWidth * 74.0F / 642.0F * 0.5F
        shadowDestRect.set(bgShadowLeft, shadowTop, bgShadowRight, shadowBottom)

        //圆环位置
        val circle1X = bgLeft + bgWidth * 74F / 746F
        val circle1Y = bgTop + circle1Ratio * bgWidth
        val circle2X = bgLeft + bgWidth * 700F / 746F
        val circle2Y = bgTop + circle2Ratio * bgWidth
        val circle3X = bgLeft + bgWidth * 50F / 746F
        val circle3Y = bgTop + circle3Ratio * bgWidth
        // These are half-sizes: each ring rectangle reaches this far on every side of its centre,
        // so circle1 at bgWidth 600 is about 64.3 pixels square.
        val circle1Width = 40f * bgWidth / 746F//圆环大小
        val circle2Width = 22f * bgWidth / 746F
        val circle3Width = 39f * bgWidth / 746F
        circle1DestRect.set(
            circle1X - circle1Width,
            circle1Y - circle1Width,
            circle1X + circle1Width,
            circle1Y + circle1Width
        )
        circle2DestRect.set(
            circle2X - circle2Width,
            circle2Y - circle2Width,
            circle2X + circle2Width,
            circle2Y + circle2Width
        )
        circle3DestRect.set(
            circle3X - circle3Width,
            circle3Y - circle3Width,
            circle3X + circle3Width,
            circle3Y + circle3Width
        )
        //主图
        val mainImgCenterY = bgTop + mainImgRatio * bgWidth
        // Half-width and half-height of the main image box; at bgWidth 600 the box is about 450 by
        // 515, centred at (450, 490.5), and any bitmap is stretched to fill it.
        val mainImgWidth = 560F * bgWidth / 746F * 0.5F
        val mainImgHeight = 640F * bgWidth / 746F * 0.5F
        mainImgDestRect.set(
            centerX - mainImgWidth,
            mainImgCenterY - mainImgHeight,
            centerX + mainImgWidth,
            mainImgCenterY + mainImgHeight
        )
    }

    /**
     * Stores the bitmap and sets its source rectangle to the whole image; postInvalidate lets this
     * be called from a non-UI thread.
     */
    fun setMainImg(bitmap: Bitmap) {
        mainImg = bitmap
        mainImgSrcRect.set(0, 0, mainImg!!.width, mainImg!!.height)
        postInvalidate()
    }

    /**
     * Runs after the fields above are initialized, so the source rectangles already exist when
     * they are filled from the shared bitmaps.
     */
    init {
        /**
         * imgSrcRect是绘制Bitmap的矩形，相当于将Bitmap裁剪，所以指定的四个值需要小于等于Bitmap的宽高，
         * 然后大于Bitmap的中哟给呢个区域的像素会被自动放大
         * 此处我们将src全部设置到Bitmap边框
         */
        bgSrcRect.set(0, 0, bgBitmap.width, bgBitmap.height)
        shadowSrcRect.set(0, 0, shadowBitmap.width, shadowBitmap.height)
        circle1SrcRect.set(0, 0, circle1Bitmap.width, circle1Bitmap.height)
        circle2SrcRect.set(0, 0, circle2Bitmap.width, circle2Bitmap.height)
        circle3SrcRect.set(0, 0, circle3Bitmap.width, circle3Bitmap.height)
    }


    /**
     * Decoded from the application resources with default options when the class is first used,
     * then kept and shared by all instances.
     */
    companion object {
        private val bgBitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.notice_bg,
                null
            )
        private val shadowBitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.notice_shadow,
                null
            )
        private val circle1Bitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.notice_circle_1,
                null
            )
        private val circle2Bitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.notice_circle_2,
                null
            )
        private val circle3Bitmap: Bitmap =
            BitmapFactory.decodeResource(
                MainApplication.getInstance().resources,
                R.drawable.notice_circle_3,
                null
            )
    }
}
