/*
 * A horizontal stepped slider with minus and plus bitmap buttons that can hold its value at 48
 * while a protection mode is on. onMeasure and onLayout derive the geometry, including protectX,
 * the track position of value 48, and onDraw draws track, progress and dot from the current value.
 * onTouchEvent maps drags through ratioToValue and taps through setValue, reporting onValueChanged
 * on the UI thread. While protecting, drags past protectX and taps that would pass 48 are held at
 * the cap and reported through onProtectLimitReached. After a release a background thread reports
 * onValueSettled if the value holds for one second.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;



public class ProcessBarDHW extends View {

    /**
     * initDefaults must run first, because initPaints derives the starting value from minValue,
     * maxValue and step.
     */
    public ProcessBarDHW(Context context) {
        super(context);
        initDefaults();
        initPaints();
    }

    /**
     * Width onMeasure substitutes when the parent gives an AT_MOST bound.
     */
    protected int defaultWidth = 700;
    protected float contentWidth, contentHeight;//内容宽和高
    protected float centerX, centerY;//中心点坐标

    protected float aspectRatio;
    protected float progressStrokeWidth;

    /**
     * Pixel geometry derived in onLayout; onDraw recomputes dotX from value each time.
     */
    protected float trackLeft, trackRight, dotX, dotRadius;
    protected float minusButtonX, plusButtonX;
    protected float buttonRadius;

    protected int minValue;
    protected int maxValue;
    /**
     * volatile so the settle thread reads the value written by touch handling on the UI thread.
     */
    protected volatile float value;
    protected float step;
    protected float startRatio;
    

    // Paint
    protected Paint trackPaint;
    protected Paint progressPaint;
    protected Paint dotPaint;
    protected Paint accentPaint;
    protected Paint fillPaint;

    /**
     * Instance initialisers run after the View super constructor, so getContext() is already
     * available.
     */
    protected int trackColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_process_bar_bg);
    protected int progressColor = 0xff1dabf5;
    protected static int dotColor = 0xffffffff;
    protected static int accentColor = 0xffffffff;


    // 按钮相关绘图资源
    protected static Bitmap plusNormalBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.plus_2_normal);
    /**
     * Decoded once when the class initialises, from the application's resources, and shared by all
     * instances.
     */
    protected static Bitmap plusPressedBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.plus_2_normal);
    protected static Bitmap minusNormalBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.minus_2_normal);
    protected static Bitmap minusPressedBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.minus_2_normal);

    protected Paint bitmapPaint;
    /**
     * Sized in onLayout from plusPressedBitmap and used as the source for all four button bitmaps.
     */
    protected Rect buttonSrcRect;
    protected RectF plusButtonRect;
    protected RectF minusButtonRect;

    /**
     * Cleared together on ACTION_UP and ACTION_CANCEL; minusPressed and plusPressed select the
     * bitmaps in onDraw.
     */
    protected boolean plusPressed;
    protected boolean minusPressed;
    protected boolean thumbPressed;

    // Listener
    protected OnValueChangeListener valueListener;

    //Protect
    protected boolean protecting;//保护模式
    /**
     * Track x of value 48, set in onLayout; drags past it are stopped while protecting is true.
     */
    protected float protectX;

    public interface OnProcessChangeListener{
    }

    /**
     * onValueChanged and onProtectLimitReached are called on the UI thread from onTouchEvent,
     * while onValueSettled comes from a separate thread.
     */
    public interface OnValueChangeListener{
        void onValueSettled(float value);
        void onValueChanged(float value);
        void onProtectLimitReached();
    }

    public interface OnBtnClickListener{
    }

    //数值修改稳定回调
    private Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // Each release starts a new thread running this; the value is sampled, re-read after
            // one second, and reported only if no touch changed it in between.
            float setTemp = value;
            try{
                Thread.sleep(1000);
            } catch (Exception e){
                e.printStackTrace();
            }

            if (value == setTemp){//一秒内未变化即为稳定
                if (valueListener != null){
                    valueListener.onValueSettled(setTemp);
                }
            }
        }
    };

    protected void initDefaults(){
        //默认值

        minValue = 5;
        maxValue = 30;
        step = 1;
    }

    /**
     * Divides 0..1 into (maxValue - minValue) / step + 1 equal buckets and returns minValue + i *
     * step for bucket i, capping i at the last step. For 5..30 with step 1, percent 0.5 falls in
     * bucket 13, giving 18, and percent 1.0 gives bucket 26, capped to 25, giving 30.
     */
    protected float ratioToValue(float percent, float step) {
        // 将比例按步长换算为取值
        float avgw = 1f / ((maxValue - minValue) / step + 1);
        int offset = Math.min((int) (percent / avgw), (int) ((maxValue - minValue) / step));
        return minValue + step * offset;
    }

    protected void initPaints() {
        // Software layer, under which the dot's shadow layer set in onLayout is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        aspectRatio = 0.127f;//高宽最大比值
        startRatio = 0.5f;//初始值
        plusPressed = false;
        minusPressed = false;
        thumbPressed = false;
        // The starting value is the middle bucket; for 5..30 and step 1 that is 18.
        value = ratioToValue(startRatio, step);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(accentColor);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        //图片绘制
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        buttonSrcRect = new Rect();
        plusButtonRect = new RectF();
        minusButtonRect = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("ProcessBarDHW", "OnDraw----------------");

        //计算圆点位置
        float percentage = (value - minValue) / (float) (maxValue - minValue);
        // Linear map from value to track position: 18 in 5..30 sits 13/25 = 0.52 of the way from
        // trackLeft. Any dotX set by a drag or by the protection limit is replaced here by the
        // snapped value's position.
        dotX = trackLeft + (trackRight - trackLeft) * percentage;
        // 绘制轨道
        canvas.drawLine(trackLeft, centerY, trackRight, centerY, trackPaint);
        // 绘制进度
        canvas.drawLine(trackLeft, centerY, dotX, centerY, progressPaint);
        // 绘制滑块
        canvas.drawCircle(dotX, centerY, dotRadius, dotPaint);

        if (minusPressed) {
            canvas.drawBitmap(minusPressedBitmap, buttonSrcRect, minusButtonRect, bitmapPaint);
        }
        else {
            canvas.drawBitmap(minusNormalBitmap, buttonSrcRect, minusButtonRect, bitmapPaint);
        }

        if (plusPressed) {
            canvas.drawBitmap(plusPressedBitmap, buttonSrcRect, plusButtonRect, bitmapPaint);
        }
        else {
            canvas.drawBitmap(plusNormalBitmap, buttonSrcRect, plusButtonRect, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("ProcessBarDHW", "OnLayout----------------");

        // 原点在控件中央
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // The branch below fits a box of aspectRatio shape: for a 700 by 124 view, 62 / 350 is
        // about 0.177, above 0.127, so width 700 and content height about 88.9 are used; a flatter
        // view takes its full height instead.
        Log.d("ProcessBarDHW", "W:" + getWidth() + " H:" + getHeight());

        // 计算宽高
        if (centerY / centerX > aspectRatio) {
            contentWidth = centerX * 2;
            contentHeight = contentWidth * aspectRatio;
            Log.d("ProcessBarDHW", "宽度优先");
        } else {
            contentHeight = centerY * 2;
            contentWidth = contentHeight / aspectRatio;
            Log.d("ProcessBarDHW", "高度优先");
        }
        Log.d("ProcessBarDHW", "CW:" + contentWidth + " CH:" + contentHeight);

        // With content height 88.9 these give a dot radius near 30.8, a button radius near 35.6
        // and a stroke near 11.4.
        dotRadius = contentHeight * 0.346f;//点的半径与内容高度的比例
        buttonRadius = contentHeight * 0.4f;
        progressStrokeWidth = dotRadius * 0.37f;//线的粗细与点半径比例

        trackPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeWidth(progressStrokeWidth);

        // The track covers the middle 66.4% of the content width and the buttons sit 43.6% either
        // side of centre: 117.6 to 582.4 for the track, 44.8 and 655.2 for the buttons, when
        // content is 700 wide.
        trackLeft = centerX - contentWidth * 0.332f;
        trackRight = centerX + contentWidth * 0.332f;

        // 两个按钮的位置
        minusButtonX = centerX - contentWidth * 0.436f;
        plusButtonX = centerX + contentWidth * 0.436f;

        // The shadow scales with the dot radius, so it is set here once that radius is known.
        dotPaint.setShadowLayer(dotRadius * 0.1f, 0, dotRadius * 0.05f, Color.parseColor("#6646a9fb"));

        //图片绘制
        buttonSrcRect.set(0, 0, plusPressedBitmap.getWidth(), plusPressedBitmap.getHeight());
        // Button boxes follow centerY and buttonRadius and are rebuilt on every layout.
        minusButtonRect.set(minusButtonX - buttonRadius, centerY - buttonRadius,
                minusButtonX + buttonRadius, centerY + buttonRadius);
        plusButtonRect.set(plusButtonX - buttonRadius, centerY - buttonRadius,
                plusButtonX + buttonRadius, centerY + buttonRadius);

        //计算保护边界
        protectX = trackLeft + (trackRight - trackLeft) * (48 - minValue) / (float)(maxValue - minValue);
        // protectX uses the same linear map as onDraw. With the default range 5..30, (48 - 5) / 25
        // = 1.72 puts it past trackRight, so no in-track drag is stopped; a range of 30..60 would
        // put it 0.6 of the way along the track.
        Log.d("DHW","protectX:" + protectX);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("ProcessBarDHW", "OnMeasure---------------");

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the default width replaces the bound; an AT_MOST height becomes 0.1785 of
        // the width, 124 for 700.
        if (widthMode == MeasureSpec.AT_MOST){
            width = defaultWidth;
        }
        if(heightMode == MeasureSpec.AT_MOST){
            height = (int)(width * 0.1785);
        }

        setMeasuredDimension(width, height);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on every action keeps the whole gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit tests run independently, so one down can set both the thumb flag and a
                // button flag when they overlap near a track end.
                if (isThumbHit(event.getX(), event.getY())) {
                    thumbPressed = true;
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
                if (thumbPressed) {
                    // Moves outside the track are ignored, not clamped, so the value keeps its
                    // last in-track reading.
                    if (event.getX() >= trackLeft && event.getX() <= trackRight) {
                        // A move inside the track but beyond protectX pins dotX and leaves value
                        // unchanged, and onProtectLimitReached is called on every such move event.
                        if (protecting){
                            //计算dotX是多少，
                            if (event.getX() <= protectX){
                                dotX = event.getX();
                                invalidate();
                                if (valueListener != null){
                                    // onValueChanged fires only when the drag crosses into a
                                    // different step bucket.
                                    float valueSet = ratioToValue((dotX - trackLeft) / (trackRight - trackLeft), step);
                                    if (value != valueSet){
                                        value = valueSet;
                                        valueListener.onValueChanged(value);
                                    }
                                }

                            }
                            else {
                                dotX = protectX;
                                //提示达到极限
                                if (valueListener != null){
                                    valueListener.onProtectLimitReached();
                                }
                            }
                        }
                        else {
                            dotX = event.getX();
                            invalidate();

                            if (valueListener != null){
                                float valueSet = ratioToValue((dotX - trackLeft) / (trackRight - trackLeft), step);
                                if (value != valueSet){
                                    value = valueSet;
                                    valueListener.onValueChanged(value);
                                }
                            }
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (minusPressed && isMinusHit(event.getX(), event.getY())){
                    if (value > minValue){
                        // While protecting, any result above 48 is pulled down to 48: a value of
                        // 55 with step 1 gives 54, which becomes 48.
                        float newValue = value - step;
                        if (protecting && newValue > 48){
                            newValue = 48;
                        }
                        setValue(newValue);
                        if (valueListener != null){
                            valueListener.onValueChanged(value);
                            new Thread(settleTask).start();
                        }
                    }
                }

                if (plusPressed && isPlusHit(event.getX(), event.getY())){
                    if (value < maxValue){
                        if (!protecting){
                            setValue(value + step);
                            if (valueListener != null){
                                valueListener.onValueChanged(value);
                                new Thread(settleTask).start();
                            }
                        }
                        else {
                            //判断加步幅后是否超过保护上限
                            if (value + step <= 48){
                                // 47 + 1 = 48 passes this check; from 47.5 the sum 48.5 fails, and
                                // the else branch sets exactly 48 and calls only
                                // onProtectLimitReached, with no onValueChanged and no settle
                                // thread. At 48 itself, setValue(48) changes nothing.
                                setValue(value + step);
                                if (valueListener != null){
                                    valueListener.onValueChanged(value);
                                    new Thread(settleTask).start();
                                }
                            }
                            else {
                                setValue(48);
                                if (valueListener != null){
                                    valueListener.onProtectLimitReached();
                                }
                            }
                        }

                    }
                }

                // A drag already wrote its value during ACTION_MOVE, so only the settle check is
                // started.
                if (thumbPressed){
                    if (valueListener != null){
                        new Thread(settleTask).start();
                    }
                }

                plusPressed = false;
                minusPressed = false;
                thumbPressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag taken over by a parent keeps the value it reached.
                if (thumbPressed){
                    if (valueListener != null){
                        new Thread(settleTask).start();
                    }
                }
                plusPressed = false;
                minusPressed = false;
                thumbPressed = false;
                invalidate();
                break;
        }
        return true;
    }

    protected boolean isThumbHit(float x, float y) {
        // Circular hit area 1.2 times the dot radius, compared as squared distances.
        return (Math.pow(x - dotX, 2) + Math.pow(y - centerY, 2)) < Math
                .pow(dotRadius * 1.2, 2);
    }

    protected boolean isMinusHit(float x, float y) {
        // Square hit area of half-side 1.2 * buttonRadius around the button centre.
        return Math.abs(x - minusButtonX) < buttonRadius * 1.2
                && Math.abs(y - centerY) < buttonRadius * 1.2;
    }

    protected boolean isPlusHit(float x, float y) {
        return Math.abs(x - plusButtonX) < buttonRadius * 1.2
                && Math.abs(y - centerY) < buttonRadius * 1.2;
    }

    public void setOnProcessChangeListener(OnProcessChangeListener listener) {
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueListener = listener;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {

    }

    //是否开始保护模式
    public void setProtecting(boolean isProtecting){
        // Only the flag is stored; the current value is not moved, so a value above 48 stays until
        // a drag or tap changes it.
        if (protecting != isProtecting){
            protecting = isProtecting;
        }
    }

    /**
     * The equality check comes before clamping, so an out-of-range request is still clamped and
     * stored; postInvalidate makes the redraw request usable from any thread.
     */
    public void setValue(float value) {
        if (this.value != value) {
            if (value < minValue) {
                value = minValue;
            }
            else if (value > maxValue) {
                value = maxValue;
            }
            this.value = value;
            postInvalidate();
        }
    }

    public ProcessBarDHW(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into the ProcessBar styleable array, defaulting to 5..30
        // and step 1; progressColor is read before initPaints so progressPaint picks it up.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProcessBar);
        minValue = typedArray.getInt(3, 5);
        maxValue = typedArray.getInt(0, 30);
        progressColor = typedArray.getColor(2, 0xff1dabf5);
        step = typedArray.getFloat(1, 1);
        typedArray.recycle();
        initPaints();
    }

    public ProcessBarDHW(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
