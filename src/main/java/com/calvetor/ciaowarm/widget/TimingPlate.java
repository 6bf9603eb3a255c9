/*
 * Draws a 24-hour dial in which a start thumb and an end thumb mark minutes of the day (0-1440),
 * joined by a gradient arc, with the duration shown in the centre as hours and minutes. Angles are
 * in degrees, with 0 at 3 o'clock increasing clockwise on screen, and minute 0 sits at -90
 * degrees, the top. onLayout derives the radius, stroke widths and gradient from the size. onDraw
 * recomputes the thumb centres from startAngle and endAngle each frame, and onTouchEvent hit-tests
 * against those centres, so dragging relies on a prior draw. During a drag the thumb follows the
 * finger freely while the minute value snaps to 10-minute steps, and each listener fires only when
 * its step changes.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;

public class TimingPlate extends View {
    protected float centerX, centerY;
    /**
     * Degrees on screen. Drags store the raw finger angle (0..360), while setTime and initPaints
     * store minuteToAngle values, which can be negative, e.g. -82.5.
     */
    protected double startAngle, endAngle;
    /**
     * Written by onDraw and read by the hit tests.
     */
    protected float startThumbX, startThumbY, endThumbX, endThumbY;
    /**
     * Drags leave startMinute in 0..1430 and endMinute in 10..1440, because angleToMinute maps the
     * top to 0 for the start and to 1440 for the end.
     */
    protected int startMinute, endMinute; // 时间值 0-1440
    protected Paint ringBgPaint, arcPaint, thumbPaint, tickPaint, hourLabelPaint, valuePaint, unitPaint, bitmapPaint;
    protected RectF arcRect;
    protected SweepGradient sweepGradient;
    protected Matrix gradientMatrix;
    protected int[] gradientColors;
    protected float[] gradientPositions;
    protected float radius; //外圆半径
    protected float thumbRadius; // thumb半径
    protected float ringStrokeWidth; //外圆环宽度
    protected float innerRingWidth; //内圆环宽度
    protected OnStartTimeChangeListener startListener;
    protected OnEndTimeChangeListener endListener;
    protected boolean draggingStart, draggingEnd;
    /**
     * Radians in [0, 2π), as returned by angleOfPoint.
     */
    protected double startTouchAngle, endTouchAngle; // 起点终点角度
    RectF startIconRect;
    RectF endIconRect;
    /**
     * Sized from the initial bedIcon and used as the source rectangle for every icon drawn,
     * including ones later assigned by setMode.
     */
    Rect iconSrcRect;
    Bitmap bedIcon;
    Bitmap wakeIcon;

    protected float baseSize = 600f;

    public TimingPlate(Context context) {
        super(context);
        initPaints();
    }

    public TimingPlate(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TimingPlate(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    // 角度转弧度
    protected double toRadians(double degrees) {
        return degrees / 180 * Math.PI;
    }

    // 弧度转角度
    protected double toDegrees(double radians) {
        return radians / Math.PI * 180;
    }

    // 角度转时间（0-1440）
    protected int angleToMinute(double angle, boolean setStart) {
        // Converts a screen angle in radians to minutes. angle/π × 720 maps a full turn to 1440,
        // and +360 shifts by a quarter turn because minute 0 is at the top. The result is
        // truncated and then rounded down to 10. Examples: 3 o'clock gives 0 + 360 = 360 (06:00);
        // straight down (π/2) gives 720; the top (3π/2) gives 1440 % 1440 = 0, which becomes 1440
        // for the end thumb.
        int minutes = ((int) (angle / Math.PI * 720) + 360) % 1440;
        minutes -= minutes % 10; // 按10分钟计算
        while (minutes < 0) {
            minutes += 1440;
        }
        if (minutes == 0 && !setStart) {
            minutes = 1440;
        }
        return minutes;
    }

    // 时间（0-1440）转角度
    protected double minuteToAngle(int minutes) {
        // Inverse of angleToMinute, in degrees. For example, 480 → 120 - 90 = 30°, and 0 → -90°
        // (top).
        return (double) minutes / 1440 * 360 - 90;
    }

    // 计算圆点角度
    protected double angleOfPoint(float x, float y) {
        // atan gives -π/2..π/2 and cannot tell opposite halves apart. Adding π on the left half
        // and 2π on the right half, then taking mod 2π, yields [0, 2π) clockwise from 3 o'clock.
        // Example: dx = -1, dy = 1 gives atan(-1) = -π/4, plus π = 3π/4 (lower left).
        double angle = Math.atan((y - centerY) / (x - centerX));
        int quadrant;
        if (x - centerX >= 0) {
            if (y - centerY >= 0) {
                quadrant = 1;
            } else {
                quadrant = 4;
            }
        } else {
            if (y - centerY >= 0) {
                quadrant = 2;
            } else {
                quadrant = 3;
            }
        }
        switch (quadrant) {
            case 2:
            case 3:
                angle += Math.PI;
                break;
            case 1:
                angle += 2 * Math.PI;
                break;
            case 4:
                angle += 2 * Math.PI;
                break;
        }
        return angle % (2 * Math.PI);
    }

    //点击是否为END点
    protected boolean hitEndThumb(float x, float y) {
        // The touch must be strictly inside a circle of thumbRadius around the centre from the
        // last draw.
        return Math.pow(x - endThumbX, 2) + Math.pow(y - endThumbY, 2) < Math.pow(thumbRadius, 2);
    }

    // 点击是否为START点
    protected boolean hitStartThumb(float x, float y) {
        return Math.pow(x - startThumbX, 2) + Math.pow(y - startThumbY, 2) < Math.pow(thumbRadius, 2);
    }

    //初始化画笔
    protected void initPaints() {
        // setShadowLayer on the thumb's circle is not rendered for shapes by hardware-accelerated
        // drawing before API 28, so this view draws in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        draggingStart = false;
        draggingEnd = false;
        ringBgPaint = new Paint();
        arcPaint = new Paint();
        arcRect = new RectF();
        thumbPaint = new Paint();
        tickPaint = new Paint();
        hourLabelPaint = new TextPaint();
        valuePaint = new TextPaint();
        unitPaint = new TextPaint();
        bitmapPaint = new Paint();

        ringBgPaint.setAntiAlias(true);
        ringBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_timing_plate_circle_bg));
        ringBgPaint.setStyle(Paint.Style.STROKE);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(4);

        hourLabelPaint.setAntiAlias(true);
        hourLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_timing_plate_text));
        hourLabelPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint.setAntiAlias(true);
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_timing_plate_value));

        unitPaint.setAntiAlias(true);
        unitPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_timing_plate_unit));

        // 默认时间
        startMinute = 30;
        // Defaults are 00:30 to 08:00, which shows as a duration of 7 h 30.
        endMinute = 480;
        startAngle = minuteToAngle(startMinute);
        endAngle = minuteToAngle(endMinute);

        // 扫描渐变
        gradientColors = new int[]{
                Color.parseColor("#57f5ff"),
                Color.parseColor("#4297ff"),
                Color.parseColor("#57f5ff")
        };
        // The first and last colours are equal, so the sweep has no visible seam where 360° wraps
        // to 0°.
        gradientPositions = new float[]{0f, 0.5f, 1f};
        gradientMatrix = new Matrix();
        // 控制点图标
        bedIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_goto_bed_thumb)).getBitmap();
        wakeIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_getup_thumb)).getBitmap();
        iconSrcRect = new Rect();
        iconSrcRect.set(0, 0, bedIcon.getWidth(), bedIcon.getHeight());
        startIconRect = new RectF();
        endIconRect = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed on every layout pass. The radius is 80% of the smaller half-dimension, which
        // leaves room for the thumbs outside the ring. Example: radius 275 gives thumbRadius 40
        // and an 80 px stroke for the ring and arc, so the thumbs fit exactly across the band.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        radius = Math.min(centerX, centerY) * 0.8f;
        thumbRadius = radius / 6.875f;
        ringStrokeWidth = radius * 0.077f;
        innerRingWidth = ringStrokeWidth * 0.7f;

        thumbPaint.setShadowLayer(thumbRadius * 0.1f, 0, thumbRadius * 0.05f, Color.parseColor("#6646a9fb"));
        ringBgPaint.setStrokeWidth(thumbRadius * 2);
        arcPaint.setStrokeWidth(thumbRadius * 2);
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, gradientPositions);
        // Rotating the gradient -120° about the centre moves its 0/1 stop to -120° and its middle
        // stop to 60°, instead of 3 o'clock.
        gradientMatrix.setRotate(-120, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);
        arcPaint.setShader(sweepGradient);
    }

    // 绘制刻度线
    protected void drawHourTicks(Canvas canvas) {
        // The colour is set on each call because tickPaint is shared with drawMinuteTicks. There
        // are 24 radial ticks every 15°, from 0.772 to 0.821 of the radius.
        tickPaint.setColor(Color.parseColor("#46a9fb"));
        for (int i = 0; i < 24; i++) {
            double angle = i * (Math.PI / 12);
            float startX = (float) (centerX + radius * 0.772 * Math.cos(angle));
            float startY = (float) (centerY + radius * 0.772 * Math.sin(angle));
            float endX = (float) (centerX + radius * 0.821 * Math.cos(angle));
            float endY = (float) (centerY + radius * 0.821 * Math.sin(angle));
            canvas.drawLine(startX, startY, endX, endY, tickPaint);
        }
    }

    // 绘制分钟刻度线
    protected void drawMinuteTicks(Canvas canvas) {
        tickPaint.setColor(Color.parseColor("#d8dce6"));
        // Each step is 3°, so every fifth step falls on a 15° hour tick and is skipped.
        for (int i = 0; i < 120; i++) { // 120格，每格3°
            // 跳过与小时刻度重合的位置
            if (i % 5 != 0) {
                double angle = i * (Math.PI / 60);
                float startX = (float) (centerX + radius * 0.821 * Math.cos(angle));
                float startY = (float) (centerY + radius * 0.821 * Math.sin(angle));
                float endX = (float) (centerX + radius * 0.787 * Math.cos(angle));
                float endY = (float) (centerY + radius * 0.787 * Math.sin(angle));
                canvas.drawLine(startX, startY, endX, endY, tickPaint);
            }
        }
    }

    // 绘制小时数字标签
    protected void drawHourLabels(Canvas canvas) {
        // Angle 0 is 3 o'clock, which is hour 6, hence (i + 6) % 24; hour 0 at the top is shown as
        // 24. The +0.03 radius offset lowers the baseline so the text sits near the tick circle's
        // angle.
        hourLabelPaint.setTextSize(radius * 0.08f);
        for (int i = 0; i < 24; i++) {
            double angle = i * (Math.PI / 12);
            float labelX = (float) (centerX + radius * 0.71 * Math.cos(angle));
            float labelY = (float) (centerY + radius * 0.71 * Math.sin(angle) + radius * 0.03);
            int hour = (i + 6) % 24;
            String hourText = String.valueOf(hour);
            if (hourText.equals("0")) {
                hourText = "24";
            }
            canvas.drawText(hourText, labelX, labelY, hourLabelPaint);
        }
    }

    // 绘制时长文字
    protected void drawTimeText(Canvas canvas) {
        // 计算时长
        int duration = (endMinute - startMinute) % 1440;
        // Java's % keeps the sign, so the loop lifts values ≤ 0. Equal times show 24 h, and an end
        // before the start wraps past midnight: start 1380 and end 420 give -960 → 480, i.e. 8 h.
        while (duration <= 0) {
            duration += 1440;
        }

        int hours = duration / 60;
        int minutes = duration % 60;
        // 动态计算各部分的宽度
        valuePaint.setTextSize(radius * 0.3f);
        unitPaint.setTextSize(radius * 0.1f);
        // The widths are summed so the whole group can be centred on centerX. When minutes is 0,
        // the minute number and unit contribute no width and are not drawn.
        float hourNumWidth = valuePaint.measureText(String.valueOf(hours)) + radius * 0.01f;
        float hourUnitWidth = unitPaint.measureText(getResources().getString(R.string.public_hour_unit)) + radius * 0.01f;
        float minNumWidth = minutes == 0 ? 0 : (valuePaint.measureText(String.valueOf(minutes)) + radius * 0.01f);
        float minUnitWidth = minutes == 0 ? 0 : (unitPaint.measureText(getResources().getString(R.string.public_min_unit)));
        float startX = centerX - (hourUnitWidth + hourNumWidth + minUnitWidth + minNumWidth) / 2;
        // Numbers and units share a left-to-right run, but the unit baseline sits slightly higher
        // than the larger number's baseline.
        float valueY = centerY + radius * 0.13f;
        float unitY = centerY + radius * 0.12f;
        canvas.drawText(String.valueOf(hours), startX, valueY, valuePaint);
        canvas.drawText(getResources().getString(R.string.public_hour_unit), startX + hourNumWidth, unitY, unitPaint);
        if (minutes != 0) {
            canvas.drawText(String.valueOf(minutes), startX + hourNumWidth + hourUnitWidth, valueY, valuePaint);
            canvas.drawText(getResources().getString(R.string.public_min_unit), startX + hourNumWidth + hourUnitWidth + minNumWidth, unitY, unitPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 处理宽高模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // In AT_MOST mode, the size uses radius and thumbRadius, which are set only in onLayout.
        // Before the first layout this gives (int)(0 + 0 + 5) × 2 = 10 px.
        int width = widthMode == MeasureSpec.AT_MOST ? (int) (radius + thumbRadius + 5f) * 2 : widthSize;
        int height = heightMode == MeasureSpec.AT_MOST ? (int) (radius + thumbRadius + 5f) * 2 : heightSize;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 计算弧线扫过的角度
        float sweepAngle = (float) (endAngle - startAngle) % 360;
        while (sweepAngle < 2.5f) {
            sweepAngle += 360;
        }
        //计算起点和终点圆心
        startThumbX = (float) (centerX + radius * Math.cos(toRadians(startAngle)));
        startThumbY = (float) (centerY + radius * Math.sin(toRadians(startAngle)));
        endThumbX = (float) (centerX + radius * Math.cos(toRadians(endAngle)));
        endThumbY = (float) (centerY + radius * Math.sin(toRadians(endAngle)));

        //设置icon绘制位置和大小
        startIconRect.set(
                startThumbX - thumbRadius * 0.6f,
                startThumbY - thumbRadius * 0.6f,
                startThumbX + thumbRadius * 0.6f,
                startThumbY + thumbRadius * 0.6f
        );
        // Each icon is drawn in a square 1.2 × thumbRadius wide, centred on its thumb.
        endIconRect.set(
                endThumbX - thumbRadius * 0.6f,
                endThumbY - thumbRadius * 0.6f,
                endThumbX + thumbRadius * 0.6f,
                endThumbY + thumbRadius * 0.6f
        );
        // 绘制外环
        canvas.drawCircle(centerX, centerY, radius, ringBgPaint);
        //绘制扫过的弧线
        canvas.drawArc(arcRect, (float) startAngle, sweepAngle, false, arcPaint);
        //绘制起点控制点
        canvas.drawCircle(startThumbX, startThumbY, thumbRadius, thumbPaint);
        // Drawing order: background ring, arc, then each thumb with its icon on top.
        canvas.drawBitmap(bedIcon, iconSrcRect, startIconRect, bitmapPaint);
        //绘制终点控制点
        canvas.drawCircle(endThumbX, endThumbY, thumbRadius, thumbPaint);
        canvas.drawBitmap(wakeIcon, iconSrcRect, endIconRect, bitmapPaint);

        // Ticks, hour labels and duration text are drawn after the ring and thumbs, so they stay
        // on top.
        drawHourTicks(canvas);
        drawMinuteTicks(canvas);
        drawHourLabels(canvas);
        drawTimeText(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The end thumb is tested first, so it wins where the two thumbs overlap. A press on
        // neither thumb starts no drag, but true is still returned for every action.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hitEndThumb(event.getX(), event.getY())) {
                    draggingEnd = true;
                } else if (hitStartThumb(event.getX(), event.getY())) {
                    draggingStart = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (draggingEnd) {
                    endTouchAngle = angleOfPoint(event.getX(), event.getY());
                    // endAngle follows the finger continuously while endMinute moves in 10-minute
                    // steps. The centre text uses the snapped minutes, so it can lag the thumb
                    // slightly.
                    endAngle = toDegrees(endTouchAngle);
                    // false makes the top of the dial count as 1440, the end of the day, rather
                    // than 0.
                    int currentMinute = angleToMinute(endTouchAngle, false);
                    if (currentMinute != endMinute) {
                        // 时间量化和转换
                        endMinute = currentMinute;
                        Log.d("TimingPlate", "endTime:" + endMinute);
                        if (endListener != null) {
                            endListener.onTimeChanged(endMinute);
                        }
                    }
                    postInvalidate();

                } else if (draggingStart) {
                    startTouchAngle = angleOfPoint(event.getX(), event.getY());
                    startAngle = toDegrees(startTouchAngle);
                    // true keeps the top at minute 0 for the start thumb.
                    int currentMinute = angleToMinute(startTouchAngle, true);
                    if (currentMinute != startMinute) {
                        startMinute = currentMinute;
                        Log.d("TimingPlate", "startTime:" + startMinute);
                        if (startListener != null) {
                            startListener.onTimeChanged(startMinute);
                        }
                    }
                    postInvalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag leaves the angles at the raw finger position; they are not
                // snapped to the minute value.
                draggingEnd = false;
                draggingStart = false;
                break;
        }
        return true;
    }

    //开始时间变化监听
    public interface OnStartTimeChangeListener {
        /**
         * Receives the snapped minute value, in 10-minute steps.
         */
        void onTimeChanged(int minute);
    }

    //结束时间变化监听
    public interface OnEndTimeChangeListener {
        void onTimeChanged(int minute);
    }

    //设置时间监听
    public void setOnStartTimeChangeListener(OnStartTimeChangeListener listener) {
        this.startListener = listener;
    }

    //设置时间监听
    public void setOnEndTimeChangeListener(OnEndTimeChangeListener listener) {
        this.endListener = listener;
    }

    //设置起始时间
    public void setTime(int startMinute, int endMinute) {
        // The values are stored as given and no listener is called. The angles come from the
        // minutes, so the thumbs land exactly on their minute positions.
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        startAngle = minuteToAngle(startMinute);
        endAngle = minuteToAngle(endMinute);
        postInvalidate();
    }

    //设置模式
    public void setMode(int mode) {
        // Mode 0 selects the out/home icons and mode 2 the bed/get-up icons. Mode 1 and any other
        // value keep the current icons.
        switch (mode) {
            case 0:
                bedIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_go_out_thumb)).getBitmap();
                wakeIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_back_home_thumb)).getBitmap();
                break;
            case 1:

                break;
            case 2:
                bedIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_goto_bed_thumb)).getBitmap();
                wakeIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_getup_thumb)).getBitmap();
                break;
        }
        postInvalidate();
    }
}
