/*
 * Draws a pill-shaped two-label switch whose rounded thumb slides between a left and a right
 * label. slidePosition (0 left, 1 right) is the single piece of state that drawing, hit testing
 * and touch handling all read. onSizeChanged derives the geometry (thumb width, label centres,
 * corner radii, text size), and onDraw then paints the background, thumb and labels from it. Touch
 * moves become fractions of the travel between the label centres. On release, a tap flips the
 * side, a drag snaps to the nearer side, and the end of the 300 ms animation reports the side to
 * the listener.
 */
package com.calvetor.ciaowarm.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;


import util.DensityUtil;

public class TextSwitchView extends View {
    /**
     * Every consumer treats values below 0.5 as the left side: label colours, snapping on release,
     * and the value reported to the listener.
     */
    protected float slidePosition;  // 0-1范围表示开关位置（0-左边，1-右边）
    private String leftText, rightText;

    protected RectF bgRect, thumbRect;

    /**
     * leftCenterX and rightCenterX are the thumb's centre at each end, and their difference is the
     * travel that converts pixels to slidePosition. They are set only in onSizeChanged, so they
     * stay zero until the first layout.
     */
    protected float leftCenterX, rightCenterX, centerX, centerY;
    /**
     * A value of 0 means no cap; onSizeChanged only applies the cap when the value is positive.
     */
    private float maxTextSize = 0.0f;
    protected float defaultWidth;
    protected Paint bgPaint, thumbPaint, textPaint;
    /**
     * Overwritten on every drag move, so each move contributes only its increment since the
     * previous event.
     */
    protected float touchDownX;   // 触摸滑动时按下的坐标x-axis
    protected long lastTouchTime; // 上次按下屏幕的时间
    protected ValueAnimator slideAnimator; // 拖动动画
    /**
     * Set only when the press lands on the thumb, and checked by ACTION_MOVE; a press elsewhere
     * never drags.
     */
    protected boolean dragging = false;
    /**
     * Press position, compared on release to tell a tap from a drag.
     */
    protected float downX, downY;
    protected OnSwitchChangedListener switchListener;
    protected float cornerRadiusX, cornerRadiusY; // x和y方向的角半径用于绘制圆角矩形，使背景为圆角矩形
    protected float padding; // 背景矩形距离控件自身边框的margin
    protected float thumbWidth; // 滑块宽度
    // 颜色 画笔 等属性
    protected int bgColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_switch_bg); // 背景
    /**
     * These initializers run after the View super constructor has stored the context, so
     * getContext() works here, and before initAttrs, which may replace them with XML values.
     */
    protected int strokeColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_switch_stroke); // 描边
    protected int thumbColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_bg_white); // 滑块
    protected int thumbStrokeColor = 0xFF61BFF2; // 滑块描边
    // 文字(月 年)active颜色 和 非active颜色
    protected int activeTextColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_grey_dark_3);
    protected int inactiveTextColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_grey_light_5);
    /**
     * When false, drag moves are ignored, but ACTION_UP does not check it, so a tap still animates
     * to the other side.
     */
    private boolean slideEnabled = true;
    private final String TAG = "TextSwitchView";

    /**
     * Called only from the end of an animation started by touch; setState does not call it.
     */
    public interface OnSwitchChangedListener {
        void onStateChanged(boolean isLeftSide); // "是否为左侧状态"
    }

    public TextSwitchView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public TextSwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public TextSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    // 初始化属性
    protected void initAttrs(Context context, @Nullable AttributeSet attrs) {
        // Called from every constructor. Defaults are assigned first so that the styled attributes
        // below only override what the layout actually sets.
        slidePosition = 0;
        defaultWidth = DensityUtil.dp2px(getContext(), 107); // 默认宽107dp
        padding = DensityUtil.dp2px(getContext(), 1);  // 背景自身边框padding 1
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1)); // 背景边框的厚度
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1)); // 滑块边框的厚度
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER); // 文字左右居中显示
        leftText = getResources().getString(R.string.public_month); // 默认左侧文字
        rightText = getResources().getString(R.string.public_year); // 默认右侧文字
        if (attrs != null) {
            // 读取属性（按styleable下标）
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextSwitchView);
            // Attributes are read by raw index into R.styleable.TextSwitchView, so these indices
            // must follow that styleable's declaration order. Left and right text are 3 and 4, and
            // a missing or empty value keeps the default string.
            String leftStr = ta.getString(3);
            if (leftStr != null && !leftStr.isEmpty()) { // 读取左侧主文字
                leftText = leftStr;
            }
            String rightStr = ta.getString(4);
            if (rightStr != null && !rightStr.isEmpty()) { // 读取右侧主文字
                rightText = rightStr;
            }
            bgColor = ta.getColor(0, bgColor);
            strokeColor = ta.getColor(1, strokeColor);
            inactiveTextColor = ta.getColor(2, inactiveTextColor);
            activeTextColor = ta.getColor(7, activeTextColor);
            // The default of 0 leaves text size uncapped in onSizeChanged.
            maxTextSize = ta.getDimension(6, 0.0f);
            slideEnabled = ta.getBoolean(5, true);
        }
    }

    // 绘制背景
    protected void drawBackground(Canvas canvas) {
        // The same path is filled first and then stroked, so the outline is painted over the
        // fill's edge.
        Path path = new Path();
        path.addRoundRect(bgRect, cornerRadiusX, cornerRadiusY, Path.Direction.CCW);
        // 绘制填充颜色
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        canvas.drawPath(path, bgPaint);
        // 绘制边框颜色
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(strokeColor);
        canvas.drawPath(path, bgPaint);
    }

    // 绘制文字
    protected void drawLabels(Canvas canvas) {
        // The baseline sits at 22/34 of the height, so at the 34 px design height it lands at y =
        // 22.
        float textY = getHeight() * 22f / 34f;
        // The label on the thumb's current side gets the active colour and secondaryTypeface. The
        // swap happens at exactly 0.5, so the emphasis flips midway through a drag.
        if (slidePosition < 0.5f) { // 偏向左侧
            textPaint.setColor(activeTextColor); // 左侧文字颜色激活，加深，不透明
            textPaint.setTypeface(MainApplication.secondaryTypeface);
            canvas.drawText(leftText, leftCenterX, textY, textPaint); // 绘制左侧文字
            textPaint.setColor(inactiveTextColor); // 右侧文字不激活，颜色变浅，透明度变高
            textPaint.setTypeface(MainApplication.defaultTypeface);
            canvas.drawText(rightText, rightCenterX, textY, textPaint); // 绘制右侧文字
        } else { // 偏向右侧
            textPaint.setColor(inactiveTextColor); // 左侧文字不激活，颜色变浅，透明度变高
            textPaint.setTypeface(MainApplication.defaultTypeface);
            canvas.drawText(leftText, leftCenterX, textY, textPaint); // 绘制左侧文字

            textPaint.setColor(activeTextColor); // 右侧文字颜色激活，加深，不透明
            textPaint.setTypeface(MainApplication.secondaryTypeface);
            canvas.drawText(rightText, rightCenterX, textY, textPaint); // 绘制右侧文字
        }
    }

    // 绘制滑块
    protected void drawThumb(Canvas canvas) {
        // The thumb's left edge runs from padding (position 0) to padding + range (position 1).
        // For example, with w = 107 and padding = 1, thumbWidth is 58, the label centres are 30
        // and 77, the range is 47, and at position 1 the thumb spans x 48..106.
        float rangeX = rightCenterX - leftCenterX; // 从左到右滑动的距离
        float thumbOffset = slidePosition * rangeX; // 滑块水平位置偏移的距离
        Log.d(TAG, "thumbOffset:" + thumbOffset);
        thumbRect = new RectF(// 1、创建矩形区域
                padding + thumbOffset, padding,
                padding + thumbOffset + thumbWidth,
                getHeight() - padding * 2
        );
        Path thumbPath = new Path();// 2、创建路径并添加圆角矩形
        thumbPath.addRoundRect(thumbRect, cornerRadiusX, cornerRadiusY, Path.Direction.CCW);
        // 绘制填充颜色
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);
        canvas.drawPath(thumbPath, thumbPaint);
        // 绘制边框颜色
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(thumbStrokeColor);
        canvas.drawPath(thumbPath, thumbPaint);
    }

    // 是否触摸的是滑块
    protected boolean isOnThumb(float touchX) {
        // The hit test uses x only. The touch must fall strictly between the thumb's offset and
        // that offset plus thumbWidth, using the same slidePosition-based offset as drawThumb.
        return touchX < (rightCenterX - leftCenterX) * slidePosition + thumbWidth
                && touchX > (rightCenterX - leftCenterX) * slidePosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In AT_MOST mode (wrap_content), the width becomes 107dp and the height 107dp × 34/107,
        // i.e. 34dp. Both come from defaultWidth, not from the spec. EXACTLY and UNSPECIFIED use
        // the spec size as given.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 处理宽高模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 如果设置为wrap_content，则使用默认宽107dp
        int width = widthMode == MeasureSpec.AT_MOST ? (int) defaultWidth : widthSize;
        // 高度为34dp
        int height = heightMode == MeasureSpec.AT_MOST ? (int) (defaultWidth * 34f / 107f) : heightSize;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算文字和滑块的位置
        centerX = (float) w / 2;
        centerY = (float) h / 2;
        cornerRadiusX = centerY;
        cornerRadiusY = centerY;
        thumbWidth = ((60f * w / 107f) - padding * 2);

        leftCenterX = padding + thumbWidth / 2;
        rightCenterX = w - leftCenterX;
        // 矩形背景大小及位置
        bgRect = new RectF(
                padding,
                padding,
                w - padding * 2,
                h - padding * 2
        );
        // 根据控件高度动态设置文字大小
        if (getResources().getString(R.string.app_language).equals("zh")) {
            // Text size scales with height: for h = 34 px it is 15 px for the "zh" language string
            // and 12 px otherwise, before the maxTextSize cap.
            textPaint.setTextSize(h * 15f / 34f);
        } else {
            textPaint.setTextSize(h * 12f / 34f);
        }
        // 限制最大文字大小
        if (maxTextSize > 0 && textPaint.getTextSize() > maxTextSize) {
            textPaint.setTextSize(maxTextSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The labels are drawn last so that the active label stays visible on top of the thumb.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawThumb(canvas);
        drawLabels(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so that this view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping any running animation freezes the thumb where it is, so a new drag
                // starts from the displayed position instead of competing with the animator.
                cancelSlideAnimation();
                if (isOnThumb(event.getX())) { // 如果触摸位置在滑块上
                    dragging = true; // 开始滑动
                    touchDownX = event.getX();
                }
                lastTouchTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && slideEnabled) {// 正在滑动
                    // 计算水平位移
                    float slideOffset = event.getX() - touchDownX;
                    // Each move converts its pixel increment to a fraction of the travel, then
                    // clamps to [0, 1]. With a 47 px range, a 10 px move adds about 0.213.
                    touchDownX = event.getX();
                    // 计算滑动比例x
                    float slideRateOffset = slideOffset / (rightCenterX - leftCenterX);
                    // 限制滑动范围，不要超出控件范围
                    if (slidePosition + slideRateOffset < 0) {
                        slidePosition = 0;
                    } else if (slidePosition + slideRateOffset > 1) {
                        slidePosition = 1;
                    } else {
                        slidePosition += slideRateOffset;
                    }
                    Log.d(TAG, "offset:" + slideOffset
                            + " rightCX:" + rightCenterX
                            + " leftCX:" + leftCenterX
                            + " slideRateOffset:" + slideRateOffset
                            + " slideRate:" + slidePosition);
                    invalidate(); // 更新View
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                long currentTime = System.currentTimeMillis();
                // A release within 5dp of the press on both axes counts as a tap anywhere on the
                // view and toggles the side. A longer movement snaps to whichever side
                // slidePosition is nearer.
                if (isNear(event.getX(), event.getY(), downX, downY)) {
                    if (slidePosition < 0.5f) {
                        animateTo(1f);
                    } else {
                        animateTo(0f);
                    }
                } else {
                    if (slidePosition < 0.5f) {
                        animateTo(0f);
                    } else {
                        animateTo(1f);
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles like a drag: it snaps to the nearer side.
                dragging = false;
                if (slidePosition < 0.5f) {
                    animateTo(0f);
                } else {
                    animateTo(1f);
                }
                break;
        }
        return true;
    }

    protected boolean isNear(float x1, float y1, float x2, float y2) {
        // Both distances use strict less-than, so the tap zone is a square of about ±5dp around
        // the press.
        return Math.abs(x1 - x2) < DensityUtil.dp2px(getContext(), 5) && Math.abs(y1 - y2) < DensityUtil.dp2px(getContext(), 5);
    }

    /**
     * Listeners are removed before cancel() because cancelling a ValueAnimator also calls
     * onAnimationEnd. Without this, an interrupted animation would report a state to the listener.
     */
    private void cancelSlideAnimation() {
        if (slideAnimator != null) {
            slideAnimator.removeAllListeners();
            slideAnimator.removeAllUpdateListeners();
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }

    protected void animateTo(float endValue) {
        Log.d(TAG, "AnimationStart------endValue:" + endValue);
        cancelSlideAnimation();
        // The animation starts from the current position, so it continues smoothly from a partial
        // drag. The duration is a fixed 300 ms whatever the distance.
        slideAnimator = ValueAnimator.ofFloat(slidePosition, endValue);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slidePosition = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (switchListener != null) {
                    // Reports the side from the final position. It fires even when the thumb
                    // settles back on the side it started from.
                    switchListener.onStateChanged(slidePosition < 0.5);
                }
                if (slidePosition < 0.5) {
                    Log.d(TAG, "AnimationEnd----------------" + "LEFT");
                } else {
                    Log.d(TAG, "AnimationEnd----------------" + "RIGHT");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.setDuration(300);
        slideAnimator.start();
    }

    // 设置状态变化监听
    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        // Holds one listener; a new call replaces the previous one, and null stops notifications.
        this.switchListener = listener;
    }

    // 初始化状态
    public void setState(boolean isLeftSide) {
        // Cancelling first stops a running animation from moving the thumb back afterwards or
        // notifying the listener. No listener call is made here.
        cancelSlideAnimation();
        if (isLeftSide) {
            slidePosition = 0;
            postInvalidate();
        } else {
            slidePosition = 1;
            postInvalidate();
        }
    }
}
