/*
 * Draws a square room tile: a shadowed filled circle when selected, then either a room-mark icon,
 * a mode icon and a target temperature text when online, or an offline icon and label when not.
 * Setting roomMark or roomMode decodes a new bitmap through updateRoomIcon or updateModeIcon and
 * then invalidates, while chosen, online and trgTemp only invalidate. onMeasure makes height equal
 * to width, onLayout derives every position and size from the laid-out size, and onDraw uses the
 * bitmaps, rectangles and paints these prepared. The two constructors that take attributes also
 * read roomMark from them.
 */
package com.calvetor.ciaowarm.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R


import y4.DisplayUtils

class RoomIcon : View {
    companion object {
    }

    /**
     * The room and mode bitmaps depend on this flag, but they are decoded again only when roomMark
     * or roomMode is set, so set chosen before those for the icons to follow it; at draw time it
     * switches the circle on and picks the text color.
     */
    var chosen: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Selects which branch onDraw takes: the room, mode and temperature content, or the offline
     * icon and label.
     */
    var online: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Geometry filled in by onLayout and read by onDraw; every value stays 0 until the first
     * layout pass.
     */
    private var circleRadius: Float = 0f
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var textX: Float = 0f
    private var textY: Float = 0f
    private var iconSize: Float = 0f

    /**
     * Resolved once through the view's context when the instance is built, and used to recolor the
     * shared textPaint on each draw.
     */
    private val colorBlue = ContextCompat.getColor(context, R.color.ciaowarm_blue)
    private val colorGreyLight = ContextCompat.getColor(context, R.color.ciaowarm_grey_light_4)
    private val colorOrange = ContextCompat.getColor(context, R.color.ciaowarm_orange)

    private val thumbPaint: Paint = Paint()
    private val bitmapPaint: Paint = Paint()
    private val textPaint: TextPaint = TextPaint()

    /**
     * Side length in raw pixels that onMeasure uses when the width spec is AT_MOST.
     */
    private val defaultSize = 60

    /**
     * Source rectangles cover the whole decoded bitmap and are set in the constructors;
     * destination rectangles are scaled boxes set in onLayout.
     */
    private var roomIconSrc: Rect = Rect()
    private var roomIconDst: RectF = RectF()
    private var modeIconSrc: Rect = Rect()
    private var modeIconDst: RectF = RectF()

    private var offlineSrc: Rect = Rect()
    private var offlineDst: RectF = RectF()
    /**
     * Decoded from the application's resources rather than the view's context, as are the label
     * and the other bitmaps.
     */
    private val offlineBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.offline)
    private val offlineText: String = MainApplication.getInstance().getText(R.string.settings_thermostat_offline).toString()
    /**
     * Assigned in every constructor before first use; the roomMark and roomMode setters replace it
     * through the update methods.
     */
    private var roomBitmap: Bitmap

    private var modeBitmap: Bitmap

    /**
     * Reloads the room bitmap for the new mark before invalidating.
     */
    public var roomMark: Int = 0
        set(value) {
            field = value
            updateRoomIcon()
            invalidate()
        }

    /**
     * Reloads the mode bitmap for the new mode before invalidating.
     */
    public var roomMode: Int = 0
        set(value) {
            field = value
            updateModeIcon()
            invalidate()
        }

    /**
     * Shown by onDraw as a slash, the value and degrees Celsius; for example, 22 is drawn as
     * /22°C.
     */
    public var trgTemp: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Sets up the three paints and decodes default bitmaps, then lets the update methods pick the
     * bitmaps for the current chosen, roomMark and roomMode. The source rectangles are taken
     * afterwards so that they match those bitmaps.
     */
    constructor(context: Context?) : super(context) {
        thumbPaint.isAntiAlias = true
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = ContextCompat.getColor(this.context, R.color.ciaowarm_room_icon_thumb_bg)

        bitmapPaint.isAntiAlias = true
        bitmapPaint.isDither = true
        bitmapPaint.isFilterBitmap = true

        textPaint.isAntiAlias = true
        textPaint.color = colorGreyLight
        textPaint.typeface = MainApplication.defaultTypeface
        textPaint.textAlign = Paint.Align.LEFT

        roomBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.icon_room)
        modeBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.mode_s_home_grey)
        updateRoomIcon()
        updateModeIcon()

        roomIconSrc.set(0, 0, roomBitmap.width, roomBitmap.height)
        modeIconSrc.set(0, 0, modeBitmap.width, modeBitmap.height)
        offlineSrc.set(0, 0, offlineBitmap.width, offlineBitmap.height)
    }

    /**
     * Maps roomMode 0, 1 and 2 to the leave, home and sleep icons, in color when chosen and grey
     * otherwise; any other value keeps the grey home icon assigned before the when.
     */
    private fun updateModeIcon() {
        var resId: Int = R.drawable.mode_s_home_grey
        when (roomMode) {
            0 -> resId = if (chosen) R.drawable.mode_s_leave else R.drawable.mode_s_leave_grey
            1 -> resId = if (chosen) R.drawable.mode_s_home else R.drawable.mode_s_home_grey
            2 -> resId = if (chosen) R.drawable.mode_s_sleep else R.drawable.mode_s_sleep_grey
        }
        modeBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, resId)
    }

    /**
     * Asks DisplayUtils.getMarkIcon for a resource id, passing 2 as the second argument when
     * chosen and 0 otherwise, then decodes that resource.
     */
    private fun updateRoomIcon() {
        val resId: Int = if (chosen) DisplayUtils.getMarkIcon(roomMark, 2) else DisplayUtils.getMarkIcon(roomMark, 0)
        roomBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, resId)
    }

    /**
     * Draws in layers: the circle goes first so that the icons and text land on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        Log.d("RoomIcon", "onDraw-----------------------")

        if (chosen) {
            canvas.drawCircle(centerX, centerY, circleRadius, thumbPaint)
        }

        if (online) {
            canvas.drawBitmap(roomBitmap, roomIconSrc, roomIconDst, bitmapPaint)
            if (chosen) {
                // textPaint is shared by both branches, so its color and alignment are set again
                // on every draw instead of being left from the last one.
                textPaint.color = colorBlue
            } else {
                textPaint.color = colorGreyLight
            }

            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawBitmap(modeBitmap, modeIconSrc, modeIconDst, bitmapPaint)
            // The text starts right of the mode icon's center. With width 100, textX is 28 and
            // iconSize is 19, so the baseline starts at x 35.6 and y 75.7.
            canvas.drawText("/" + trgTemp + "°C", textX + iconSize / 2.5f, textY + iconSize * 0.3f, textPaint)
        } else {
            canvas.drawBitmap(offlineBitmap, offlineSrc, offlineDst, bitmapPaint)
            textPaint.color = colorOrange
            textPaint.textAlign = Paint.Align.CENTER
            // Centered horizontally on the view, on the same baseline height as the online
            // temperature text.
            canvas.drawText(offlineText, centerX, textY + iconSize * 0.3f, textPaint)
        }
    }

    /**
     * Derives every position from the laid-out size. With width and height 100, the center is (50,
     * 50), the circle radius is 45, and the room icon box is 42 wide centered at (50, 34),
     * spanning 29 to 71 by 13 to 55.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.d("RoomIcon", "onLayout-----------------------")
        centerX = width / 2.0f
        centerY = height / 2.0f
        circleRadius = width * 0.9f / 2
        // The shadow scales with the circle: for radius 45 it blurs by 4.5 and is offset 2.25
        // downward, in a fixed shadow color.
        thumbPaint.setShadowLayer(0.1f * circleRadius, 0f, circleRadius * 0.05f, Color.parseColor("#6646a9fb"))

        roomIconDst.set(centerX - width * 0.42f / 2, centerY - height * 0.16f - width * 0.42f / 2,
            centerX + width * 0.42f / 2, centerY - height * 0.16f + width * 0.42f / 2)

        // The mode icon and text size follow the width. For width 100, the icon is 19 square,
        // centered at (28, 70), and the text size is 17.1.
        iconSize = width * 0.19f
        textX = centerX - width * 0.22f
        textY = centerY + height * 0.2f
        modeIconDst.set(textX - iconSize / 2, textY - iconSize / 2, textX + iconSize / 2,
            textY + iconSize / 2)

        // The offline icon uses the same box as the room icon, so both states fill the same spot.
        offlineDst.set(centerX - width * 0.42f / 2, centerY - height * 0.16f - width * 0.42f / 2,
            centerX + width * 0.42f / 2, centerY - height * 0.16f + width * 0.42f / 2)

        textPaint.textSize = iconSize * 0.9f
    }

    /**
     * Keeps the view square by using the width for both dimensions and ignoring the height spec.
     * An AT_MOST width becomes defaultSize, so wrap_content gives 60 by 60 pixels, while EXACTLY
     * or UNSPECIFIED keep the spec's size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        Log.d("RoomIcon", "onMeasure-----------------------")

        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)

        //宽度为AT_MOST时使用默认尺寸，高度与宽度相同
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = defaultSize
        }
        setMeasuredDimension(widthSize, widthSize)

    }

    /**
     * Does the same setup as the one-argument constructor, then reads attribute index 0 of the
     * RoomIcon styleable as roomMark, defaulting to 0; the assignment runs the setter, which
     * decodes the matching room bitmap.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        thumbPaint.isAntiAlias = true
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = ContextCompat.getColor(this.context, R.color.ciaowarm_room_icon_thumb_bg)

        bitmapPaint.isAntiAlias = true
        bitmapPaint.isDither = true
        bitmapPaint.isFilterBitmap = true

        textPaint.isAntiAlias = true
        textPaint.color = colorGreyLight
        textPaint.typeface = MainApplication.defaultTypeface
        textPaint.textAlign = Paint.Align.LEFT

        roomBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.icon_room)
        modeBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.mode_s_home_grey)

        updateRoomIcon()
        updateModeIcon()

        roomIconSrc.set(0, 0, roomBitmap.width, roomBitmap.height)
        modeIconSrc.set(0, 0, modeBitmap.width, modeBitmap.height)
        offlineSrc.set(0, 0, offlineBitmap.width, offlineBitmap.height)

        if (context != null) {
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoomIcon)
            roomMark = a.getInt(0, 0)
            a.recycle()
        }
    }

    /**
     * Does the same as the two-argument constructor; defStyle goes to the superclass only and is
     * not passed to obtainStyledAttributes.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        thumbPaint.isAntiAlias = true
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = ContextCompat.getColor(this.context, R.color.ciaowarm_room_icon_thumb_bg)

        bitmapPaint.isAntiAlias = true
        bitmapPaint.isDither = true
        bitmapPaint.isFilterBitmap = true

        textPaint.isAntiAlias = true
        textPaint.color = colorGreyLight
        textPaint.typeface = MainApplication.defaultTypeface
        textPaint.textAlign = Paint.Align.LEFT

        roomBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.icon_room)
        modeBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.mode_s_home_grey)

        updateRoomIcon()
        updateModeIcon()

        roomIconSrc.set(0, 0, roomBitmap.width, roomBitmap.height)
        modeIconSrc.set(0, 0, modeBitmap.width, modeBitmap.height)
        offlineSrc.set(0, 0, offlineBitmap.width, offlineBitmap.height)
        if (context != null) {
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoomIcon)
            roomMark = a.getInt(0, 0)
            a.recycle()
        }
    }
}
