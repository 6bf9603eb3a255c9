/*
 * Draws a shallow arc slider: a track arc, a progress arc ending in a round knob, and minus and
 * plus bitmap buttons beyond its two ends. The knob position maps to a value from minValue to
 * maxValue. Each constructor sets the range and step before initPaints, which needs them to seed
 * value and sweepAngle. onMeasure sizes the view, onLayout turns that size into the radius,
 * centres and button boxes, and onDraw and onTouchEvent read that geometry. Dragging derives value
 * from sweepAngle; setValue and the buttons go the other way.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;



public class CrookedProcessBar extends View {
    
    protected int defaultWidth = 700;
    protected static int trackColor = -2564890;
    protected int progressColor = -14832651;
    protected static int knobColor = -1;
    protected static int centerColor = -1;
    protected float centerX; // 水平中心坐标
    protected float centerY; // 中心坐标
    protected float contentWidth; // 实际要绘制的区域的宽度
    protected float contentHeight; // 实际要绘制的区域的高度
    protected float startX;
    protected float startY;
    /**
     * Angles are in degrees in the Canvas convention, with 0 at three o'clock and growing
     * clockwise. initPaints sets the range -102.55 to -77.45, a 25.1° span centred on straight up.
     */
    protected float startAngle; // 起始角度
    protected float endAngle;  // 终止角度
    protected float arcCenterY;  // 半圆中心y
    protected float radius; // 半径
    protected float knobRadius; // 圆形按钮半径
    protected float buttonRadius; // 按钮半径
    protected float sweepAngle;  // 扫过角度
    protected float strokeWidth; // 轨迹条宽度
    protected float knobX;
    protected float knobY;
    protected double angle;
    protected float aspect; // 比例（高/宽）
    protected float endX;
    protected float endY;
    protected Paint trackPaint; // 轨迹条画笔
    protected Paint progressPaint;
    protected Paint knobPaint;
    protected Paint centerPaint;
    protected Paint hubPaint;
    // 位图
    protected static Bitmap plusNormalBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.plus_normal)).getBitmap();
    /**
     * These bitmaps are decoded once, at class initialization, and shared by every instance.
     * MainApplication.getInstance() must therefore return a live instance before this class is
     * first used, and each drawable must be a BitmapDrawable for the cast.
     */
    protected static Bitmap plusClickBitmap  = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.plus_click)).getBitmap();
    protected static Bitmap minusNormalBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.minus_normal)).getBitmap();
    protected static Bitmap minusClickBitmap  = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.minus_click)).getBitmap();
    protected Paint bitmapPaint; // 位图画笔
    protected RectF arcBounds;
    protected Rect bitmapSrcRect;  // 位图的Rect
    protected boolean dragging; // 是否拖动小圈
    /**
     * Only snapValue aligns value to step. A drag can leave a fraction such as 17.5, and the
     * buttons then move by step from there.
     */
    protected float value; // 当前值
    protected int minValue; // 最小值
    protected int maxValue; // 最大值
    protected float step; // 步进
    protected RectF minusRect, plusRect;
    protected float minusX, plusX;  // 减，加按钮的x, y坐标
    protected float minusY, plusY;
    protected float buttonAngle; // 加减按钮偏离正圆形终止的角度
    protected float ratio;
    protected boolean plusPressed;
    protected boolean minusPressed;

    /**
     * 角度转弧度
     */
    protected double toRadians(double degree) {
        return degree / 180 * Math.PI;
    }

    /**
     * 弧度转角度
     */
    protected double toDegrees(double rad) {
        return rad / Math.PI * 180;
    }

    /**
     * Returns the clockwise angle in radians, in [0, 2π), of the point around (centerX,
     * arcCenterY). atan covers only -π/2..π/2, so left-hand points add π and right-hand points add
     * 2π before the % 2π. Example: straight above the centre, dx is 0 and dy is negative, so tan
     * is -∞, atan is -π/2, quadrant is 4, and the result is 3π/2 (270°, the direction of -90°). A
     * point exactly on the centre gives NaN.
     */
    protected double angleOf(float px, float py) {
        // px, py在圆中哪个象限
        int quadrant = 1;
        double delta_x = px - centerX;
        double delta_y = py - arcCenterY;
        if (delta_x >= 0) {
            if (delta_y >= 0) {
                quadrant = 1;
            } else {
                quadrant = 4;
            }
        } else {
            if (delta_y >= 0) {
                quadrant = 2;
            } else {
                quadrant = 3;
            }
        }

        double tan = (py - arcCenterY) / (px - centerX);

        // 负值被当作转换的角度是不正确的，所以我们需要校正它们
        double atan = Math.atan(tan);
        double result = atan;
        switch (quadrant) {
            case 1:
                result = atan + 2 * Math.PI;
                break;
            case 2:
            case 3:
                result = atan + Math.PI;
                break;
            case 4:
                result = atan + 2 * Math.PI;
                break;
        }

        return result % (2 * Math.PI);
    }

    /**
     * 是否点中小圈
     */
    protected boolean isKnobHit(float x, float y) {
        return Math.pow(x - knobX, 2) + Math.pow(y - knobY, 2) < Math.pow(knobRadius, 2);
    }

    /**
     * 是否点中减号按钮
     */
    protected boolean isMinusHit(float x, float y) {
        // The hit area is a square of side 2·buttonRadius around the button centre, which is the
        // same box the button bitmap is drawn into.
        return Math.abs(x - minusX) < buttonRadius && Math.abs(y - minusY) < buttonRadius;
    }

    /**
     * 是否点中加号按钮
     */
    protected boolean isPlusHit(float x, float y) {
        return Math.abs(x - plusX) < buttonRadius && Math.abs(y - plusY) < buttonRadius;
    }

    protected void initPaints() {

        // onLayout gives knobPaint a shadow layer; a software layer is used so that shadow is
        // drawn on the filled circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        startAngle = -102.55f;
        // endAngle mirrors startAngle about -90°: -180 - (-102.55) = -77.45.
        endAngle = -180 - startAngle;
        buttonAngle = 5.0f;
        aspect = 0.258F;
        ratio = 0.5F;
        plusPressed = false;
        minusPressed = false;
        dragging = false;
        // snapValue takes a fraction of the range. With the defaults 5..30 and step 1,
        // (int)(0.5·26) = 13, so value starts at 18 and sweepAngle at 25.1·13/25 ≈ 13.05°. If
        // minValue equals maxValue, sweepAngle becomes NaN.
        value = snapValue(0.5F, step);
        sweepAngle = (endAngle - startAngle) * ((value - minValue) / (maxValue - minValue));

        // 轨迹条的画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // 进度条的画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(knobColor);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(centerColor);

        hubPaint = new Paint();
        hubPaint.setAntiAlias(true);
        hubPaint.setStyle(Paint.Style.FILL);

        arcBounds = new RectF();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        bitmapSrcRect = new Rect();
        minusRect = new RectF();
        plusRect = new RectF();
    }

    protected void initDefaults() {
        minValue = 5;
        maxValue = 30;
        step = 1.0F;
    }

    public CrookedProcessBar(Context context) {
        super(context);
        initDefaults();
        initPaints();
    }

    public CrookedProcessBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrookedProcessBar);

        // The numeric indices address entries of the CrookedProcessBar styleable. The defaults
        // match initDefaults, which this constructor does not call.
        minValue = a.getInt(3, 5);
        maxValue = a.getInt(0, 30);
        progressColor = a.getColor(2, -14832651);
        step = a.getFloat(1, 1.0F);
        a.recycle();

        initPaints();
    }

    public CrookedProcessBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        initPaints();
    }

    /**
     * 将“值”对齐“步进”
     */
    protected float snapValue(float v, float step) {
        // v is a fraction of the range, not a value. stepCount counts the step positions from
        // minValue to maxValue inclusive, and n counts the whole 1/stepCount slices in v.
        float stepCount = (maxValue - minValue) / step + 1;
        float nStep = 1 / stepCount;
        int n = (int) (v / nStep);
        return minValue + step * n;
    }

    private Runnable wobbleTask = new Runnable() {
        @Override
        public void run() {

            float v = value;

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (value == v) {
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("Crooked", "OnDraw----------------");

        // 绘制侧边的进度小圆圈
        knobX = (float) (radius * Math.cos(toRadians(startAngle + sweepAngle)) + centerX);
        // The knob is placed on the circle at startAngle + sweepAngle on each draw, and isKnobHit
        // tests against the position from the last draw.
        knobY = (float) (radius * Math.sin(toRadians(startAngle + sweepAngle)) + arcCenterY);

        // 轨迹
        canvas.drawArc(arcBounds, startAngle, endAngle - startAngle, false, trackPaint);
        // A zero sweep is drawn as 0.01° so that a round-capped dot of progress still shows at the
        // start of the track.
        if (sweepAngle == 0) {
            canvas.drawArc(arcBounds, startAngle, 0.01F, false, progressPaint);
        } else {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
        }
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);

        if (minusPressed) {
            canvas.drawBitmap(minusClickBitmap, bitmapSrcRect, minusRect, bitmapPaint);
        } else {
            canvas.drawBitmap(minusNormalBitmap, bitmapSrcRect, minusRect, bitmapPaint);
        }
        if (plusPressed) {
            canvas.drawBitmap(plusClickBitmap, bitmapSrcRect, plusRect, bitmapPaint);
        } else {
            canvas.drawBitmap(plusNormalBitmap, bitmapSrcRect, plusRect, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Log.d("Crooked", "OnLayout----------------");

        centerX = getWidth() / 2.0f;  // 无论控件多大，弧心水平永远对齐中心
        centerY = getHeight() / 2.0f;

        Log.d("Crooked", "W:" + getWidth() + " H:" + getHeight());

        // -- 绘制区域的高宽
        if ((centerY / centerX) > aspect) {
            // This fits a box with height/width ratio aspect inside the view, where
            // centerY/centerX equals H/W. Width governs when the view is relatively taller than
            // aspect.
            contentWidth = 2 * centerX;
            contentHeight = aspect * contentWidth;
            Log.d("Crooked", "宽度优先");
        } else {
            // Here height governs. For example, 700×124 gives 0.177 < 0.258, so contentHeight is
            // 124 and contentWidth ≈ 480.6.
            contentHeight = 2 * centerY;
            contentWidth = contentHeight / aspect;
            Log.d("Crooked", "高度优先");
        }
        Log.d("Crooked", "CW:" + contentWidth + " CH:" + contentHeight);
        // All sizes scale with contentHeight. At 124, radius ≈ 966.8, knobRadius ≈ 28.4,
        // buttonRadius ≈ 49.1 and arcCenterY ≈ 997.5. The circle's top is then at about 30.6, and
        // the arc's ends lie about 210 px either side of centerX (966.8·sin 12.55°).
        radius = 7.797F * contentHeight;
        knobRadius = 0.229F * contentHeight;
        buttonRadius = 0.396F * contentHeight;
        arcCenterY = contentHeight * 7.544F + centerY;
        strokeWidth = 0.4F * knobRadius;
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        startX = (float) (radius * Math.cos(toRadians(startAngle)) + centerX);
        startY = (float) (radius * Math.sin(toRadians(startAngle)) + arcCenterY);
        endX = (float) (radius * Math.cos(toRadians(endAngle)) + centerX);
        endY = (float) (radius * Math.sin(toRadians(endAngle)) + arcCenterY);
        // The buttons sit buttonAngle (5°) beyond each end of the arc, raised by a tenth of
        // contentHeight.
        minusX = (float) (radius * Math.cos(toRadians(startAngle - buttonAngle)) + centerX);
        minusY = (float) (radius * Math.sin(toRadians(startAngle - buttonAngle)) + arcCenterY - (0.1 * contentHeight));
        plusX = (float) (radius * Math.cos(toRadians(endAngle + buttonAngle)) + centerX);
        plusY = (float) (radius * Math.sin(toRadians(endAngle + buttonAngle)) + arcCenterY - (0.1 * contentHeight));
        Log.d("Crooked", "" + arcCenterY);
        arcBounds.set(centerX - radius, arcCenterY - radius, centerX + radius, arcCenterY + radius);
        knobPaint.setShadowLayer(0.1F * knobRadius, 0, 0.05F * knobRadius, Color.parseColor("#6646a9fb"));
        // The plus-click bitmap's size is the source rect for all four bitmaps, so they should
        // share its dimensions.
        bitmapSrcRect.set(0, 0, plusClickBitmap.getWidth(), plusClickBitmap.getHeight());
        minusRect.set(minusX - buttonRadius, minusY - buttonRadius, minusX + buttonRadius, minusY + buttonRadius);
        plusRect.set(plusX - buttonRadius, plusY - buttonRadius, plusX + buttonRadius, plusY + buttonRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.d("Crooked", "OnMeasure---------------");

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST ignores the offered size. Width becomes defaultWidth even in a narrower parent,
        // and height becomes 0.1785 of the width: (int) 124.95 = 124 for 700. Other modes take the
        // spec size.
        width = (widthMode == MeasureSpec.AT_MOST) ? defaultWidth : width;
        height = (heightMode == MeasureSpec.AT_MOST) ? (int) (0.1785 * width) : height;

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float mx = event.getX();
        float my = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isKnobHit(mx, my)) {
                    dragging = true;
                }
                if (isMinusHit(mx, my)) {
                    minusPressed = true;
                    invalidate();
                }
                if (isPlusHit(mx, my)) {
                    plusPressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    angle = angleOf(mx, my); // 在0°以上
                    // This is the angle from startAngle, wrapped into (0, 360). Example: straight
                    // above the centre, angleOf gives 270°, and (270 + 102.55) % 360 = 12.55°,
                    // which is half the 25.1° span. With the defaults, value = 5 + 25·0.5 = 17.5.
                    sweepAngle = ((float) toDegrees(angle) - startAngle) % 360; // 不能超过360°
                    while (sweepAngle <= 0) {  // 不能小于等于0°
                        sweepAngle += 360;
                    }
                    // Past the span, the touch snaps to the nearer end. Sweeps under 180° plus
                    // half the span (192.55°) lie beyond the end and take the full span; larger
                    // ones lie before the start and take 0.
                    if (sweepAngle <= endAngle - startAngle) {
                        invalidate();
                    } else {
                        if (sweepAngle < 180 + (endAngle - startAngle) / 2) {
                            sweepAngle = endAngle - startAngle;
                        } else {
                            sweepAngle = 0;
                        }
                        invalidate();
                    }
                    value = minValue + (maxValue - minValue) * sweepAngle / (endAngle - startAngle);
                }

                break;
            case MotionEvent.ACTION_UP:
                // A step applies only if the finger is released still over the button it pressed.
                // The limit checks and setValue's clamp keep value within range.
                if (minusPressed) {
                    if (isMinusHit(mx, my)) {
                        if (value > minValue) {
                            setValue(value - step);
                        }
                    }
                }
                if (plusPressed) {
                    if (isPlusHit(mx, my)) {
                        if (value < maxValue) {
                            setValue(value + step);
                        }
                    }
                }

                plusPressed = false;
                minusPressed = false;
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                plusPressed = false;
                minusPressed = false;
                dragging = false;
                invalidate();
                break;
        }

        // Returning true for every event keeps the MOVE and UP events of a gesture coming to this
        // view.
        return true;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
    }

    public void setOnProcessChangeListener(OnProcessChangeListener onProcessChangeListener) {
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
    }

    /**
     * Skips an unchanged value, clamps to [minValue, maxValue] and derives sweepAngle again from
     * the result. postInvalidate allows this to be called from off the UI thread.
     */
    public void setValue(float newValue) {
        if (value != newValue) {
            if (newValue < minValue) {
                newValue = minValue;
            } else if (newValue > maxValue) {
                newValue = maxValue;
            }
            value = newValue;
            sweepAngle = (endAngle - startAngle) * ((newValue - minValue) / (maxValue - minValue));

            postInvalidate();
        }
    }

    public interface OnValueChangeListener {
    }

    public interface OnProcessChangeListener {
    }

    public interface OnBtnClickListener {
    }
}
