/*
 * A horizontal stepped slider drawn as a rounded track, a filled progress segment and a draggable
 * dot, with minus and plus bitmap buttons at either end. onMeasure picks a default size, onLayout
 * derives every coordinate and radius from the view size, and onDraw places the dot from the
 * current value, so value is the one state that drawing reads. onTouchEvent turns drags into
 * step-snapped values through ratioToValue and button taps into one-step changes through setValue,
 * reporting each change with onValueChanged. After a release, a background thread reports
 * onValueSettled once the value has stayed put for a second.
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



public class ProcessBar extends View {

    /**
     * Defaults go in before initPaints, because initPaints computes the starting value from
     * minValue, maxValue and step.
     */
    public ProcessBar(Context context) {
        super(context);
        initDefaults();
        initPaints();
    }

    /**
     * Width that onMeasure uses whenever the parent gives an AT_MOST bound.
     */
    protected int defaultWidth = 700;
    protected float contentWidth, contentHeight;//内容宽和高
    protected float centerX, centerY;//中心点坐标

    /**
     * Height-to-width ratio of the drawn content, set in initPaints; onLayout fits a box of this
     * shape inside the view.
     */
    protected float aspectRatio;
    protected float progressStrokeWidth;

    /**
     * Horizontal geometry in view pixels, derived in onLayout; dotX is recomputed from value on
     * every draw.
     */
    protected float trackLeft, trackRight, dotX, dotRadius;
    protected float minusButtonX, plusButtonX;
    protected float buttonRadius;

    protected int minValue;
    protected int maxValue;
    /**
     * volatile so the settle thread started from onTouchEvent reads writes made on the UI thread.
     */
    protected volatile float value;
    /**
     * Value increment: ratioToValue snaps to multiples of it above minValue, and each button tap
     * moves the value by it.
     */
    protected float step;
    protected float startRatio;
    

    // Paint
    protected Paint trackPaint;
    protected Paint progressPaint;
    protected Paint dotPaint;
    protected Paint accentPaint;
    protected Paint fillPaint;

    /**
     * Field initialisers run after the View super constructor returns, so getContext() already has
     * the context here.
     */
    protected int trackColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_process_bar_bg);
    protected int progressColor = 0xff1dabf5;
    protected static int dotColor = 0xffffffff;
    protected static int accentColor = 0xffffffff;


    // 按钮相关绘图资源
    protected static Bitmap plusNormalBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.plus_2_normal);
    /**
     * All four bitmaps are decoded once at class initialisation through the application's
     * resources and shared by every instance.
     */
    protected static Bitmap plusPressedBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.plus_2_normal);
    protected static Bitmap minusNormalBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.minus_2_normal);
    protected static Bitmap minusPressedBitmap = BitmapFactory.decodeResource(
            MainApplication.getInstance().getResources(), R.drawable.minus_2_normal);

    protected Paint bitmapPaint;
    /**
     * One source rectangle, sized in onLayout from plusPressedBitmap, is used for all four
     * bitmaps; the two RectFs are squares of side 2 * buttonRadius around each button centre.
     */
    protected Rect buttonSrcRect;
    protected RectF plusButtonRect;
    protected RectF minusButtonRect;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; the two button flags choose
     * the bitmap drawn in onDraw.
     */
    protected boolean plusPressed;
    protected boolean minusPressed;
    protected boolean thumbPressed;

    // Listener
    protected OnValueChangeListener valueListener;


    public interface OnProcessChangeListener{
    }

    public interface OnValueChangeListener{
        void onValueSettled(float value);
        void onValueChanged(float value);
    }

    public interface OnBtnClickListener{
    }

    //数值修改稳定回调
    private Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // This runs on its own thread started from ACTION_UP or ACTION_CANCEL, so
            // onValueSettled arrives off the UI thread. It samples the value, sleeps a second, and
            // reports only if the value is unchanged. A change within that second silences this
            // run, leaving the report to the thread started after that change.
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
     * Splits 0..1 into (maxValue - minValue) / step + 1 equal buckets and maps bucket i to
     * minValue + i * step, capping i so that percent 1.0 lands on maxValue rather than one step
     * past it. With 5, 30 and step 1 there are 26 buckets of width 1/26; percent 0.5 gives i = 13
     * and value 18, and percent 1.0 gives 26, capped to 25, value 30.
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
        // Start at the middle bucket: with the two-argument constructor's default range 5..35 and
        // step 1 there are 31 buckets, 0.5 * 31 = 15.5 truncates to 15, so value starts at 20.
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
        Log.d("ProcessBar", "OnDraw----------------");

        //计算圆点位置
        float percentage = (value - minValue) / (float) (maxValue - minValue);
        // Maps value linearly onto the track, e.g. 18 in 5..30 sits 13/25 = 0.52 of the way from
        // trackLeft. This overwrites any dotX set during a drag, so the dot is always drawn at the
        // snapped value.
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
        Log.d("ProcessBar", "OnLayout----------------");

        // 原点在控件中央
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // The branch below fits the largest box of aspectRatio shape into the view. For 700 by
        // 124, 62 / 350 is about 0.177, above 0.127, so the full 700 width is used and
        // contentHeight becomes about 88.9; a view flatter than the ratio uses its full height and
        // a narrower width.
        Log.d("ProcessBar", "W:" + getWidth() + " H:" + getHeight());

        // 计算宽高
        if (centerY / centerX > aspectRatio) {
            contentWidth = centerX * 2;
            contentHeight = contentWidth * aspectRatio;
            Log.d("ProcessBar", "宽度优先");
        } else {
            contentHeight = centerY * 2;
            contentWidth = contentHeight / aspectRatio;
            Log.d("ProcessBar", "高度优先");
        }
        Log.d("ProcessBar", "CW:" + contentWidth + " CH:" + contentHeight);

        // With contentHeight 88.9 the dot radius is about 30.8, the button radius about 35.6 and
        // the stroke about 11.4.
        dotRadius = contentHeight * 0.346f;//点的半径与内容高度的比例
        buttonRadius = contentHeight * 0.4f;
        progressStrokeWidth = dotRadius * 0.37f;//线的粗细与点半径比例

        trackPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeWidth(progressStrokeWidth);

        // The track spans 66.4% of contentWidth around the centre; 700-wide content gives 117.6 to
        // 582.4, leaving room for buttons centred 43.6% either side, at 44.8 and 655.2.
        trackLeft = centerX - contentWidth * 0.332f;
        trackRight = centerX + contentWidth * 0.332f;

        // 两个按钮的位置
        minusButtonX = centerX - contentWidth * 0.436f;
        plusButtonX = centerX + contentWidth * 0.436f;

        // Shadow blur and offset scale with the dot, so they can only be set once dotRadius is
        // known.
        dotPaint.setShadowLayer(dotRadius * 0.1f, 0, dotRadius * 0.05f, Color.parseColor("#6646a9fb"));

        //图片绘制
        buttonSrcRect.set(0, 0, plusPressedBitmap.getWidth(), plusPressedBitmap.getHeight());
        // Button boxes depend on centerY and buttonRadius, so they must be rebuilt on each layout.
        minusButtonRect.set(minusButtonX - buttonRadius, centerY - buttonRadius,
                minusButtonX + buttonRadius, centerY + buttonRadius);
        plusButtonRect.set(plusButtonX - buttonRadius, centerY - buttonRadius,
                plusButtonX + buttonRadius, centerY + buttonRadius);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("ProcessBar", "OnMeasure---------------");

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the default width wins regardless of the bound; EXACTLY and UNSPECIFIED
        // keep the spec size. An AT_MOST height follows the width: 700 * 0.1785 = 124.95,
        // truncated to 124.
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
        // Always returns true, so the view keeps receiving the rest of each gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The three hit tests are independent, so a down near either end of the track can
                // set the thumb flag and a button flag together.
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
                    // Moves outside the track are ignored rather than clamped, so the value keeps
                    // the last in-track reading.
                    if (event.getX() >= trackLeft && event.getX() <= trackRight) {
                        dotX = event.getX();
                        invalidate();
                        // The value is updated only inside this listener check, and onValueChanged
                        // fires only when the snapped step differs, not on every pixel of
                        // movement.
                        if (valueListener != null){
                            float valueSet = ratioToValue((dotX - trackLeft) / (trackRight - trackLeft), step);
                            if (value != valueSet){
                                value = valueSet;
                                valueListener.onValueChanged(value);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release must land inside the same button the down pressed; sliding off
                // before lifting drops the tap.
                if (minusPressed && isMinusHit(event.getX(), event.getY())){
                    // setValue clamps the result, so a value of 5.5 with step 1 ends at 5, not
                    // 4.5.
                    if (value > minValue){
                        setValue(value - step);
                        if (valueListener != null){
                            valueListener.onValueChanged(value);
                            new Thread(settleTask).start();
                        }
                    }
                }

                if (plusPressed && isPlusHit(event.getX(), event.getY())){
                    if (value < maxValue){
                        setValue(value + step);
                        if (valueListener != null){
                            valueListener.onValueChanged(value);
                            new Thread(settleTask).start();
                        }
                    }
                }

                // For a drag the value was already updated during ACTION_MOVE, so only the settle
                // report is left to start.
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
        // Circular hit area 20% larger than the drawn dot, with both sides squared so no square
        // root is needed.
        return (Math.pow(x - dotX, 2) + Math.pow(y - centerY, 2)) < Math
                .pow(dotRadius * 1.2, 2);
    }

    protected boolean isMinusHit(float x, float y) {
        // Square hit area with half-side 1.2 * buttonRadius around the button centre on the
        // track's line.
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

    /**
     * Clamping happens after the equality check, so an out-of-range request such as 40 with max 30
     * is stored as 30; a value equal to the current one causes no redraw. postInvalidate allows
     * calls from threads other than the UI thread.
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

    public ProcessBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into the ProcessBar styleable array, with defaults 5, 35
        // and step 1; progressColor has to be read before initPaints copies it into progressPaint.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProcessBar);
        minValue = typedArray.getInt(3, 5);
        maxValue = typedArray.getInt(0, 35);
        progressColor = typedArray.getColor(2, 0xff1dabf5);
        step = typedArray.getFloat(1, 1);
        typedArray.recycle();
        initPaints();
    }

    public ProcessBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Styled attributes are not read here, so the range and step come from initDefaults.
        super(context, attrs, defStyleAttr);
        initDefaults();
        initPaints();
    }
}
