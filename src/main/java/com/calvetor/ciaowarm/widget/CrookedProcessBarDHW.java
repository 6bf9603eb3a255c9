/*
 * Draws a shallow arc slider along the top of a large circle whose centre lies below the view,
 * with a draggable round thumb and minus/plus image buttons just past each end. It turns the thumb
 * angle into a stepped value between minValue and maxValue. onMeasure picks the size, onLayout
 * derives every radius, centre and button rectangle from the content height, and onDraw and
 * onTouchEvent read that shared geometry, so layout must run before either gives sensible results.
 * Dragging maps the touch angle to sweepAngle and then to value, while button taps and setValue go
 * the other way, from value to sweepAngle. A protecting flag caps both the drag angle and the
 * button results.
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



/**
 * 弧形进度条(带加减按钮)
 */
public class CrookedProcessBarDHW extends View {
    /**
     * Width used when the parent only gives an AT_MOST limit; onMeasure takes the smaller of this
     * and that limit.
     */
    protected int defaultWidth = 700;
    /**
     * Content height is content width times this ratio; onLayout fits the largest content box of
     * this shape inside the view.
     */
    protected float aspectRatio;//height/width

    protected float startAngle, endAngle;//起始角，终止角

    protected float thumbX, thumbY;//滑块圆心坐标
    protected float centerY, radius;//圆弧圆心Y坐标，圆弧半径
    protected float knobRadius, minusX, minusY, plusX, plusY,buttonHalfSize;//滑块半径，加减按钮坐标及半边长

    protected float startX, startY, endX, endY;

    protected int minValue, maxValue;
    /**
     * value is the current stepped reading; step is both the plus/minus increment and the unit
     * computeValue uses to bucket the drag angle.
     */
    protected float value, step;
    protected float angleRatio;//范围角度百分比
    protected float strokeWidth;//划线的宽度
    protected float contentWidth, contentHeight;//内容区域的宽高
    protected float buttonAngle;//角度的突出量
    protected Paint progressPaint, trackPaint, knobPaint, fillPaint, highlightPaint, bitmapPaint;
    protected RectF arcRect, plusButtonRect, minusButtonRect;
    protected static int progressColor = 0xffd8dce6;
    protected int trackColor = 0xff1dabf5;
    protected static int knobColor = 0xffffffff;
    protected static int innerColor = 0xffffffff;
    protected Rect bitmapSrcRect;

    protected float halfWidth, halfHeight, sweepAngle;
    protected double touchAngle;
    /**
     * When protecting is true, dragging stops at 15.06 degrees of sweep and plus/minus results are
     * held to at most 48.
     */
    protected boolean draggingThumb, plusPressed, minusPressed, protecting;//滑动滑块，点击加减号

    /**
     * Loaded once per class through the application instance, so MainApplication must already
     * exist when this class is first used; every instance shares these four bitmaps.
     */
    protected static Bitmap plusNormalBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.plus_normal)).getBitmap();
    protected static Bitmap plusClickBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.plus_click)).getBitmap();
    protected static Bitmap minusNormalBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.minus_normal)).getBitmap();
    protected static Bitmap minusClickBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.minus_click)).getBitmap();

    public CrookedProcessBarDHW(Context context) {
        super(context);
        initValues();
        initPaints();
    }

    /**
     * Reads limits, step and track colour from XML; it does not call initValues, so the
     * typed-array defaults 5, 30 and 1 play that role here.
     */
    public CrookedProcessBarDHW(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //获取属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CrookedProcessBar);
        // These indices are positions in R.styleable.CrookedProcessBar, so reordering that
        // array changes which attribute feeds which field.
        minValue = typedArray.getInt(3,5);
        maxValue = typedArray.getInt(0,30);
        trackColor = typedArray.getColor(2,0xff1dabf5);
        step = typedArray.getFloat(1,1);
        typedArray.recycle();
        initPaints();
    }

    public CrookedProcessBarDHW(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues();
        initPaints();
    }

    /**
     * Default range is 5 to 30 in steps of 1; this must run before initPaints, which computes the
     * starting value from these limits.
     */
    protected void initValues() {
        minValue = 5;
        maxValue = 30;
        step = 1F;
    }


    protected void initPaints() {
        // Software rendering is needed so the shadow layer that onLayout puts on knobPaint is
        // drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        startAngle = -102.55F;
        // The end angle mirrors the start about -90 degrees (straight up, since canvas angles grow
        // clockwise), giving -77.45 and a total range of 25.1 degrees.
        endAngle = -180F - startAngle;
        buttonAngle = 5F;
        aspectRatio = 0.258F;
        angleRatio = 0.5F;
        //初始化数值
        sweepAngle = (endAngle - startAngle) * angleRatio;
        plusPressed = minusPressed = draggingThumb = false;
        // With the default range this is computeValue(0.5, 1): each slot is 1/26 of the arc, 0.5 /
        // (1/26) = 13, so value starts at 5 + 13 = 18. The XML constructor has already set its
        // limits, so it uses those instead.
        value = computeValue(sweepAngle / (endAngle - startAngle),step);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(knobColor);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(innerColor);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        arcRect = new RectF();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapSrcRect = new Rect();
        minusButtonRect = new RectF();
        plusButtonRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("Crooked","OnDraw----------------");
        // The thumb sits on the circle at the current end of the progress sweep; it is recomputed
        // on each draw, so isThumbHit tests against the position last drawn.
        thumbX = (float) (halfWidth + radius * Math.cos(toRadians(startAngle + sweepAngle)));
        thumbY = (float) (centerY + radius * Math.sin(toRadians(startAngle + sweepAngle)));
        //绘制进度环背景圆弧
        canvas.drawArc(arcRect,startAngle,endAngle-startAngle,false,progressPaint);
        //绘制环形进度条
        if (sweepAngle == 0){
            // At zero sweep a tiny non-zero sweep is drawn instead, so a round-capped dot of track
            // still shows at the start.
            canvas.drawArc(arcRect,startAngle,0.01F,false,trackPaint);
        }else {
            canvas.drawArc(arcRect,startAngle,sweepAngle,false,trackPaint);
        }
        //绘制滑块
        canvas.drawCircle(thumbX,thumbY,knobRadius,knobPaint);
        // Each button shows its pressed bitmap only while its press flag is set, from ACTION_DOWN
        // until ACTION_UP or ACTION_CANCEL.
        if (minusPressed) {
            canvas.drawBitmap(minusClickBitmap, bitmapSrcRect, minusButtonRect, bitmapPaint);
        } else {
            canvas.drawBitmap(minusNormalBitmap, bitmapSrcRect, minusButtonRect, bitmapPaint);
        }
        if (plusPressed) {
            canvas.drawBitmap(plusClickBitmap, bitmapSrcRect, plusButtonRect, bitmapPaint);
        } else {
            canvas.drawBitmap(plusNormalBitmap, bitmapSrcRect, plusButtonRect, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("Crooked","OnLayout----------------");
        halfWidth = getWidth()/2F;
        halfHeight = getHeight()/2F;
        Log.d("Crooked","W:"+getWidth()+" H:"+getHeight());
        // If the view is proportionally taller than the content shape, width limits the content;
        // otherwise height does. Example: a 700 x 124 view gives 62/350 ≈ 0.177 < 0.258, so
        // content height is 124 and content width is 124 / 0.258 ≈ 480.6.
        if (halfHeight/halfWidth > aspectRatio){
            contentWidth = halfWidth * 2;
            contentHeight = contentWidth * aspectRatio;
            Log.d("Crooked","宽度优先");
        }else{
            contentHeight = halfHeight * 2;
            contentWidth = contentHeight / aspectRatio;
            Log.d("Crooked","高度优先");
        }
        Log.d("Crooked","CW:"+contentWidth+" CH:"+contentHeight);
        // All geometry scales with content height. With content height 124 the radius is about
        // 966.8 and centreY is about 935.5 + 62 = 997.5, so the circle's top edge is near y 30.7
        // and only a shallow cap of it lies inside the view.
        radius = contentHeight * 7.797F;
        knobRadius = contentHeight * 0.229F;
        buttonHalfSize = contentHeight * 0.396F;
        centerY = contentHeight * 7.544F +halfHeight;
        // The stroke is 40% of the knob radius, so the thumb's diameter always covers the track
        // width.
        strokeWidth = knobRadius * 0.4F;
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);

        //根据角度画线的左右端点
        startX = (float) (halfWidth + radius * Math.cos(toRadians(startAngle)));
        startY = (float) (centerY + radius * Math.sin(toRadians(startAngle)));
        endX = (float) (halfWidth + radius * Math.cos(toRadians(endAngle)));
        endY = (float) (centerY + radius * Math.sin(toRadians(endAngle)));
        //计算按钮的坐标
        minusX = (float) (halfWidth + radius * Math.cos(toRadians(startAngle - buttonAngle)));
        minusY = (float) (centerY + radius * Math.sin(toRadians(startAngle - buttonAngle))-contentHeight*0.1);
        plusX = (float) (halfWidth + radius * Math.cos(toRadians(endAngle + buttonAngle)));
        plusY = (float) (centerY + radius * Math.sin(toRadians(endAngle + buttonAngle))-contentHeight*0.1);

        Log.d("Crooked",centerY+"");
        // arcRect bounds the whole circle, which is what drawArc needs to trace this radius and
        // centre.
        arcRect.set(halfWidth - radius,centerY-radius,halfWidth+radius,centerY+radius);
        //指定阴影半径，偏移和颜色
        knobPaint.setShadowLayer(knobRadius*0.1F,0,knobRadius*0.05F, Color.parseColor("#6646a9fb"));
        // The same source rectangle, taken from plusClickBitmap, is used to draw all four button
        // bitmaps.
        bitmapSrcRect.set(0, 0, plusClickBitmap.getWidth(), plusClickBitmap.getHeight());
        minusButtonRect.set(minusX - buttonHalfSize, minusY - buttonHalfSize, minusX + buttonHalfSize, minusY + buttonHalfSize);
        plusButtonRect.set(plusX - buttonHalfSize, plusY - buttonHalfSize, plusX + buttonHalfSize, plusY + buttonHalfSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("Crooked","OnMeasure---------------");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int tempWidth = widthSize;
        int tempHeight = heightSize;
        //设置的宽度
        if (widthMode == MeasureSpec.AT_MOST) tempWidth = Math.min(defaultWidth, widthSize);
        //根据宽度比例计算高度
        if (heightMode == MeasureSpec.AT_MOST){
            // An AT_MOST height becomes 0.1785 of the width. For example, width 1080 gives (int)
            // 192.78 = 192; that shape is below aspectRatio, so onLayout then sizes the content by
            // height.
            tempHeight = (int) (tempWidth * 0.1785);
        }
        setMeasuredDimension(tempWidth, tempHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb and each button are tested separately, so a point inside both the knob
                // and a button rectangle sets both flags.
                if (isThumbHit(event.getX(), event.getY())) {
                    draggingThumb = true;
                }
                if (isMinusHit(event.getX(), event.getY())) {
                    minusPressed = true;
                    invalidate();
                }
                if (isPlusHit(event.getX(), event.getY())) {
                    plusPressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingThumb) {
                    //获取动态角
                    touchAngle = angleOf(event.getX(), event.getY());
                    // Touch angle in degrees lies in [0, 360), so subtracting the negative
                    // startAngle gives the sweep from the arc start. Example: a touch at -80
                    // degrees reads as 280, and (280 + 102.55) % 360 = 22.55, inside the
                    // 25.1-degree range.
                    sweepAngle = ((float) toDegrees(touchAngle) - startAngle) % 360;
                    //除去负值
                    while (sweepAngle <= 0) {
                        sweepAngle += 360;
                    }
                    //超出滑动范围
                    if (sweepAngle > endAngle - startAngle) {
                        //滑动条的范围一半以外
                        if(sweepAngle >= (endAngle - startAngle)/2F + 180){
                            // Past the range, angles at or beyond half-range + 180 = 192.55 (the
                            // side nearer the start) snap to 0, and the rest snap to the full
                            // range or the protecting cap. Example: a touch at -110 degrees gives
                            // 352.55 and snaps to 0; one at -70 gives 32.55 and snaps to 25.1.
                            sweepAngle = 0;
                        }else{
                            if (protecting) sweepAngle = 15.06F;
                            else sweepAngle = endAngle - startAngle;
                        }
                        // The break skips the applyDrag at the end of this case, so the value is
                        // updated once per move event.
                        applyDrag();
                        break;
                    }
                    else if (protecting && sweepAngle > 15.06F){
                        //保护状态下限制角度
                        sweepAngle = 15.06F;
                        applyDrag();
                        break;
                    }
                    applyDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A button only acts if the press started on it and the finger lifts still inside
                // it; value then moves by step through setValue, which clamps to the limits and
                // recomputes sweepAngle.
                if (minusPressed && isMinusHit(event.getX(), event.getY())) {
                    if (value > minValue) {
                        float newValue = value - step;
                        // With protecting set, a result above 48 is replaced by 48.
                        if (!protecting || (!(newValue > 48)))
                            setValue(newValue);
                        else
                            setValue(48F);
                    }
                }
                if (plusPressed && isPlusHit(event.getX(), event.getY())) {
                    if (value < maxValue) {
                        if (!protecting) setValue(value + step);
                        else {
                            if (value + step <= 48)
                                setValue(value + step);
                            else
                                setValue(48F);
                        }
                    }
                }
                // Release and cancel both clear every press flag and redraw, so the buttons return
                // to their normal bitmaps.
                plusPressed = minusPressed = draggingThumb = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                plusPressed = minusPressed = draggingThumb = false;
                invalidate();
                break;
        }
        // Always consumes the event, so the later MOVE and UP events of the gesture keep arriving
        // here.
        return true;
    }

    /**
     * A button hit is a square of side 2 * buttonHalfSize around the button centre, matching the
     * drawn bitmap rectangle.
     */
    protected boolean isPlusHit(float x, float y) {
        return Math.abs(x - plusX) < buttonHalfSize && Math.abs(y - plusY) < buttonHalfSize;
    }

    protected boolean isMinusHit(float x, float y) {
        return Math.abs(x - minusX) < buttonHalfSize && Math.abs(y - minusY) < buttonHalfSize;
    }

    /**
     * Compares squared distances, so no square root is needed.
     */
    protected boolean isThumbHit(float x, float y) {
        //判断触点是否在滑块内
        return Math.pow(x - thumbX, 2) + Math.pow(y - thumbY, 2) < Math.pow(knobRadius, 2);
    }

    protected double angleOf(float x, float y) {
        //Arctan求解角度
        double angle = Math.atan((y - centerY) / (x - halfWidth));
        //判断角度所在的象限

        int quadOfCoord = ((x - halfWidth >= 0) ? ((y - centerY >= 0) ? 1 : 4) : ((y - centerY >= 0) ? 2 : 3));
        // Quadrants follow screen coordinates, where y grows downward. atan only returns -90 to 90
        // degrees, so points in the left half gain 180 degrees and points in the right half gain
        // 360, and the modulo brings everything into [0, 2π). Example: a point up and to the right
        // at -80 degrees becomes 280. With x exactly at halfWidth the float division gives an
        // infinity, and atan returns ±90 degrees.
        switch (quadOfCoord) {
            case 2:
            case 3:
                angle += Math.PI;
                break;
            case 1:
            case 4:
                angle += 2 * Math.PI;
                break;
        }
        return angle % (2 * Math.PI);
    }


    /**
     * Degree/radian conversions, because Canvas takes angles in degrees while Math works in
     * radians.
     */
    protected double toDegrees(double radians) {
        return (radians / Math.PI) * 180;
    }

    protected double toRadians(double degrees) {
        return (degrees / 180) * Math.PI;
    }

    protected float computeValue(float sweepFactor, float step) {
        //每一档所占的比例
        float coordLength = 1F / (((maxValue - minValue) / step) + 1);
        return (int) (sweepFactor / coordLength) * step + minValue;
    }

    /**
     * value follows the current sweepAngle and is never above maxValue.
     */
    private void applyDrag() {
        value = Math.min(computeValue(sweepAngle / (endAngle - startAngle), step), maxValue);
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
    }

    public void setOnProcessChangeListener(OnProcessChangeListener listener){}

    public void setOnBtnClickListener(OnBtnClickListener listener){}

    public static interface OnValueChangeListener {

    }
    public static interface OnProcessChangeListener{ }
    public static interface OnBtnClickListener{ }

    /**
     * Only stores the flag; it takes effect on the next drag or button release and leaves the
     * current value as it is.
     */
    public void setProtecting(boolean protecting){
        if (this.protecting != protecting){
            this.protecting = protecting;
        }
    }
    public void setValue(float value){
        Log.d("Crooked","设置Value:"+value);
        // Equal values return early; otherwise the value is clamped and sweepAngle is set
        // linearly. Example: 18 with range 5 to 30 gives 25.1 * 13 / 25 ≈ 13.05 degrees, a little
        // off the 12.55-degree start that also reads as 18. postInvalidate lets this be called off
        // the UI thread.
        if (this.value != value){
            if (value < minValue) {
                value = minValue;
            }else if (value > maxValue){
                value = maxValue;
            }
            this.value = value;
            sweepAngle = (endAngle - startAngle) * ((value - minValue)/(maxValue- minValue));
            Log.d("Crooked","新设置Value角度:" + sweepAngle);
            postInvalidate();
        }
    }

    // 延迟一秒后比较数值是否变化
    private Runnable delayedCheckTask = new Runnable() {
        @Override
        public void run() {
            // Records the value, blocks the running thread for one second with Thread.sleep, then
            // compares the current value with the recorded one; an exception from the sleep is
            // only printed and the comparison still runs.
            float lastValue = value;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value == lastValue) {
            }
        }
    };
}
