/*
 * Draws two filled circles at the left and right ends of the view, each with an icon inside, and
 * shifts their fill colors by a progress value. setProgress stores the value and requests a
 * redraw. onDraw blends the left circle from toColor toward midColor and the right circle from
 * midColor toward fromColor, so at 0 they are toColor and midColor and at 1 midColor and
 * fromColor. onSizeChanged derives all circle and icon geometry from the view's height.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import util.DensityUtil;

public class PagePoint extends View {
    protected int toColor = 0xFF1DABF5;
    protected int midColor = 0xFFD8DCE6;
    protected int fromColor = 0xFFFFB435;

    protected RectF leftBounds;
    protected RectF rightBounds;
    protected float padding;
    protected float progress;
    protected Rect iconSrcRect;
    /**
     * 左右点的半径
     */
    protected float radius;
    /**
     * 相对于上下两边内缩的距离
     */
    protected float inset;
    protected float leftCenterX;
    protected float rightCenterX;
    /**
     * Static, so both icons are decoded once for all instances, using the application context.
     */
    protected static Bitmap heatingBitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(),R.drawable.icon_heating,null);
    protected static Bitmap dhwBitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(),R.drawable.icon_dhw,null);
    protected Paint dotPaint;
    protected Paint bitmapPaint;

    public PagePoint(Context context) {
        super(context);
        initPaints();
    }

    public PagePoint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PagePoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Linear blend per ARGB channel by progress, truncated toward color1; e.g. at 0.5 a channel
     * going from 29 to 216 gives 29 + (int) 93.5 = 122. For progress in 0..1 each channel stays
     * within 0..255.
     */
    protected int blendColor(int color1, int color2) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        a1 = a1 + (int) (progress * (a2 - a1));
        r1 = r1 + (int) (progress * (r2 - r1));
        g1 = g1 + (int) (progress * (g2 - g1));
        b1 = b1 + (int) (progress * (b2 - b1));
        return (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
    }

    protected int getTouchZone(float x, float y) {
        // Zone 1 is x within the left circle's diameter, zone 2 is x past w - 2r, where the right
        // circle's span starts, and 0 is the gap between them; y is not used.
        if (x < leftCenterX * 2) {
            return 1;
        }
        if (x > rightCenterX - leftCenterX) {
            return 2;
        }
        return 0;
    }

    protected void initPaints() {
        // padding (15dp) doubles as the wrap_content height in onMeasure.
        padding = DensityUtil.dp2px(getContext(), 15);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        iconSrcRect = new Rect(0,0,heatingBitmap.getWidth(),heatingBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dotPaint.setColor(blendColor(toColor, midColor));
        // Circles are centered at y = radius, so they reach from the top edge to the bottom edge.
        canvas.drawCircle(leftCenterX, radius, radius, dotPaint);
        dotPaint.setColor(blendColor(midColor, fromColor));
        canvas.drawCircle(rightCenterX, radius, radius, dotPaint);
        canvas.drawBitmap(heatingBitmap,iconSrcRect,leftBounds,bitmapPaint);
        canvas.drawBitmap(dhwBitmap,iconSrcRect,rightBounds,bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.AT_MOST)
            heightSize = (int) padding;

        if (widthMode == MeasureSpec.AT_MOST)
            widthSize = (int) (heightSize * 40 / 15.0f);


        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Radius is half the height; inset h/6 shrinks each icon to the middle two thirds of its
        // circle's bounding square, e.g. h = 45 gives radius 22.5, inset 7.5 and left icon bounds
        // 7.5..37.5.
        radius = h / 2.0f;
        leftCenterX = radius;
        rightCenterX = w - radius;
        inset = h / 6.0f;
        leftBounds = new RectF(0 + inset, 0 + inset, leftCenterX * 2 - inset, h - inset);
        rightBounds = new RectF(w - leftCenterX * 2 + inset, 0 + inset, w - inset, h - inset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (getTouchZone(ev.getX(), ev.getY()) == 1) {
            } else if (getTouchZone(ev.getX(), ev.getY()) == 2) {
            }
        }
        // Consumes every touch, so parents receive none of them.
        return true;
    }

    public interface OnButtonClickListener {

    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
    }

    public void setProgress(float progress) {
        // The redraw is posted, so this may be called off the UI thread.
        this.progress = progress;
        postInvalidate();
    }
}
