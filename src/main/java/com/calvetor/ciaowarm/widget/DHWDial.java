/*
 * Draws a circular hot-water dial: a slowly spinning point image behind a radial-gradient disc
 * with a soft glow, the target temperature in large type with a unit sign and label, and a row
 * with a water icon and the current water temperature. onSizeChanged sets the geometry and text
 * sizes, and onDraw reads them each frame together with the current colors and animation values.
 * The setters compare the target and water temperatures to set a heating flag, and each flip calls
 * transitionColors. That method fades the disc between the yellow and red color pairs and starts
 * or winds down the frame animator. Animators are cancelled on detach and restarted on attach
 * where their conditions allow.
 */
package com.calvetor.ciaowarm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

public class DHWDial extends View {

    protected float centerY;
    protected Paint dialPaint;

    protected RadialGradient dialGradient;
    protected float centerX;
    protected float innerRadius;
    protected Paint pointPaint;
    /**
     * Shared by every instance and decoded once in the static block, so all dials draw the same
     * point image.
     */
    protected static Bitmap circlePointBitmap;
    protected Rect pointSrcRect;
    protected RectF pointDestRect;
    /**
     * Degrees in 0..360 written by rotateAnimator and read by drawRotatingPoint; it stays 0 when
     * animations are disabled.
     */
    protected float rotationAngle;
    protected ValueAnimator rotateAnimator;
    /**
     * Reference size in pixels used only by onMeasure when a dimension is AT_MOST.
     */
    protected int baseSize;
    protected float haloRadius;
    protected Paint innerPaint;
    protected boolean showFrames;
    protected Paint glowPaint;
    protected RadialGradient glowGradient;
    protected ValueAnimator frameAnimator;
    protected Paint framePaint;
    protected int frameIndex;
    protected Bitmap[] frames;
    protected Rect frameSrcRect;
    protected RectF frameDestRect;
    protected Paint tempTextPaint;

    protected int redStartColor;
    protected int redEndColor;
    protected int yellowStartColor;
    protected int yellowEndColor;
    protected boolean heating;
    /**
     * Current disc colors. They are the yellow pair at start, move toward the red or yellow pair
     * while a fade runs, and are read by onDraw for both gradients.
     */
    protected int innerColor;
    protected int outerColor;

    protected ValueAnimator innerColorAnimator;
    protected ValueAnimator outerColorAnimator;

    protected static Bitmap tempWaterBitmap;
    protected Rect waterSrcRect;
    protected RectF waterIconRect;
    protected Paint waterTempPaint;
    /**
     * Defaults to 15 in init; waterTemp defaults to -1, which drawTemperature treats as no reading
     * and so hides the water row.
     */
    protected int targetTemp;
    protected int waterTemp;
    protected Paint unitPaint;
    protected Paint labelPaint;

    public DHWDial(Context context) {
        super(context);
        init();
    }

    public DHWDial(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DHWDial(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    static {
        // Loads through the application singleton's resources when the class is first loaded, so
        // that instance must already exist before any dial is created.
        circlePointBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.circle_point_yellow, null);
        tempWaterBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.temp_water, null);
    }

    protected void drawFrame(Canvas canvas) {
        // Uses frameIndex from frameAnimator, whose values run from 0 to 193, and the rectangles
        // that onSizeChanged fills when showFrames is set.
        canvas.drawBitmap(frames[frameIndex], frameSrcRect, frameDestRect, framePaint);
    }

    protected void drawRotatingPoint(Canvas canvas) {
        // 保存画布
        canvas.save();

        // 旋转画布
        canvas.rotate(rotationAngle, centerX, centerY); // 指定旋转中心点为 (centerX, centerY)

        // 在旋转后的画布上绘制图片
        canvas.drawBitmap(circlePointBitmap, pointSrcRect, pointDestRect, pointPaint);

        // 恢复画布
        canvas.restore();
    }

    protected void drawTemperature(Canvas canvas) {
        Paint.FontMetrics fontMetrics = tempTextPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // top is negative, so subtracting it after moving up half the font height centers the
        // whole text box vertically on centerY.
        float baseLineY = centerY - fontHeight / 2 - fontMetrics.top;
        canvas.drawText(String.valueOf(this.targetTemp), centerX, baseLineY, tempTextPaint);
        baseLineY += fontMetrics.bottom; // 调整y坐标以开始绘制温度底部文字
        baseLineY += innerRadius * 0.05F;
        float bh = innerRadius * 0.08F; // Bitmap 绘制尺寸的一半
        String secondaryText = waterTemp + "℃";
        float textWidth = waterTempPaint.measureText(secondaryText); // 测量文本宽度
        float bitmapWidth = bh * 2; // Bitmap 的绘制宽度
        // Example with innerRadius 291: bh is 23.28, so the icon is 46.56 wide, and the
        // icon-to-text gap is 14.55, added to the text width.
        float totalWidth = textWidth + bitmapWidth + innerRadius * 0.05F; // 加上Bitmap和文本中间的间距

        // 计算 Bitmap 和文字的总宽度起始 x 坐标
        float startX = centerX - totalWidth / 2;

        // 计算Bitmap绘制的 x 坐标
        startX += bh;

        // 对Bitmap进行居中绘制
        float bitmapY = baseLineY - innerRadius * 0.05F; // Bitmap 中心比文字基线略高
        // The rect is computed even when waterTemp is -1, but it is drawn only when a reading
        // exists.
        waterIconRect.set(startX - bh, bitmapY - bh, startX + bh, bitmapY + bh);
        if (waterTemp != -1) {
            // 绘制Bitmap
            canvas.drawBitmap(tempWaterBitmap, waterSrcRect, waterIconRect, pointPaint);

            // 绘制文字
            canvas.drawText(secondaryText, startX + bh + innerRadius * 0.05F, baseLineY, waterTempPaint);
        }
        // With CENTER alignment and this baseline at the top of the number's text box, the label
        // sits just above the large number.
        baseLineY = centerY - fontHeight / 2; // 主温度文字的顶部
        canvas.drawText(MainApplication.getInstance().getString(R.string.heating_dhw_temp), centerX, baseLineY, labelPaint);

        // unitPaint keeps the default LEFT alignment, so the sign starts at the number's right
        // edge and is raised above the line's center.
        canvas.drawText("℃", centerX + tempTextPaint.measureText(String.valueOf(this.targetTemp)) / 2, centerY - innerRadius * 0.12F, unitPaint);
    }

    protected void init() {
        redStartColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_dhw_dial_red_0);
        redEndColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_dhw_dial_red_1);
        yellowStartColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_dhw_dial_yellow_0);
        yellowEndColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_dhw_dial_yellow_1);
        // onMeasure turns this into a 970-wide, 1500-high request when the parent gives AT_MOST
        // limits.
        baseSize = 500;
        rotationAngle = 0f;
        frameIndex = 0;
        targetTemp = 15;
        waterTemp = -1;
        showFrames = true;
        heating = false;
        innerColor = yellowStartColor;
        outerColor = yellowEndColor;

        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);
        dialPaint.setStyle(Paint.Style.FILL);

        pointSrcRect = new Rect();
        pointDestRect = new RectF();

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setFilterBitmap(true);
        pointPaint.setDither(true);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);

        // When animations are off, rotateAnimator stays null, which is why the attach and detach
        // handlers check it for null.
        if (MainApplication.getInstance().animationEnabled) {
            // 创建旋转动画
            rotateAnimator = ValueAnimator.ofFloat(0, 360);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获取动画当前值
                    rotationAngle = (float) animation.getAnimatedValue();
                    // 重绘界面
                    invalidate();
                }
            });
            // 108000 ms per full turn, about 3.3 degrees per second, restarting at 0 with a linear
            // pace so the speed stays even.
            rotateAnimator.setDuration(6 * 18 * 1000);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }



        frameSrcRect = new Rect();
        frameDestRect = new RectF();

        waterSrcRect = new Rect();
        // The whole icon bitmap is the source; it is drawn scaled into waterIconRect.
        waterSrcRect.set(0, 0, tempWaterBitmap.getWidth(), tempWaterBitmap.getHeight());
        waterIconRect = new RectF();



        framePaint = new Paint();
        framePaint.setAntiAlias(true); // 启用抗锯齿
        framePaint.setFilterBitmap(true); // 启用位图过滤，提高绘制质量
        framePaint.setDither(true); // 启用抖动，增强图像质量
        // This later assignment overrides the earlier true, so the dial starts without frames and
        // onDraw and onSizeChanged skip the frame code.
        showFrames = false;
        // Steps through 194 indices, 0 to 193, in 6.5 s. The animator is built here but is only
        // started by transitionColors or onAttachedToWindow while heating.
        frameAnimator = ValueAnimator.ofInt(0, 193);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frameIndex = (int) animation.getAnimatedValue();
                // postInvalidate is usable from any thread, unlike the invalidate call in the
                // rotation listener.
                postInvalidate();
            }
        });
        frameAnimator.setDuration(6500);
        frameAnimator.setRepeatMode(ValueAnimator.RESTART);
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setInterpolator(new LinearInterpolator());

        tempTextPaint = new TextPaint();
        tempTextPaint.setAntiAlias(true);
        tempTextPaint.setTextAlign(Paint.Align.CENTER);
        tempTextPaint.setColor(0xFFFFFFFF);
        tempTextPaint.setTypeface(MainApplication.secondaryTypeface);

        unitPaint = new TextPaint();
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(0xFFFFFFFF);
        unitPaint.setTypeface(MainApplication.secondaryTypeface);

        waterTempPaint = new TextPaint();
        waterTempPaint.setAntiAlias(true);
        waterTempPaint.setTextAlign(Paint.Align.LEFT);
        waterTempPaint.setColor(0xFFFFFFFF);
        waterTempPaint.setTypeface(MainApplication.secondaryTypeface);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTypeface(MainApplication.defaultTypeface);
    }

    /**
     * Chooses the target color pair from heating and starts two parallel 2 s ARGB fades from the
     * current colors toward it.
     */
    protected void transitionColors() {
        int newInnerColor;
        int newOuterColor;
        if (heating) {
            newInnerColor = redStartColor;
            newOuterColor = redEndColor;

            // Restores endless repeats in case an earlier switch to not heating lowered the count
            // to zero while the animator was still running.
            frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
            if (!frameAnimator.isRunning()) {
                frameAnimator.start();
            }
        } else {
            newInnerColor = yellowStartColor;
            newOuterColor = yellowEndColor;

            if (frameAnimator.isRunning()) {
                // Instead of cancelling, a repeat count of zero lets the current pass of the frame
                // animation finish before it stops.
                frameAnimator.setRepeatCount(0);
            }
        }
        // A new fade starts when both current colors differ from the targets or a fade is still
        // running, so a repeated call after the colors have settled leaves them alone.
        if ((innerColor != newInnerColor && outerColor != newOuterColor)
                || (innerColorAnimator != null && innerColorAnimator.isRunning())) {
            if (innerColorAnimator != null && innerColorAnimator.isRunning()) {
                // Cancelling a running fade lets the new fade start from the color reached so far,
                // not from the old start color.
                innerColorAnimator.cancel();
            }
            if (outerColorAnimator != null && outerColorAnimator.isRunning()) {
                outerColorAnimator.cancel();
            }
            // ofInt with the ArgbEvaluator set below interpolates each channel separately, not the
            // packed integer.
            innerColorAnimator = ValueAnimator.ofInt(innerColor, newInnerColor);
            innerColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    innerColor = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            innerColorAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // cancel() also triggers onAnimationEnd, so this flag keeps a cancelled fade
                    // from snapping to its now outdated target.
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Pins the exact target color once the animator ends, unless it ends by
                    // cancel().
                    if (!cancelled) {
                        innerColor = newInnerColor;
                    }
                }
            });
            innerColorAnimator.setEvaluator(new ArgbEvaluator());
            innerColorAnimator.setDuration(2000);
            outerColorAnimator = ValueAnimator.ofInt(outerColor, newOuterColor);
            outerColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    outerColor = (int) animation.getAnimatedValue();
                }
            });
            outerColorAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!cancelled) {
                        outerColor = newOuterColor;
                    }
                }
            });
            outerColorAnimator.setEvaluator(new ArgbEvaluator());
            outerColorAnimator.setDuration(2000);
            innerColorAnimator.start();
            outerColorAnimator.start();
        }
    }

    public void refresh() {
        // Re-applies the colors and frame animation for the current heating state without changing
        // any temperature.
        transitionColors();
    }

    public float getCenterX() {
        // Set in onSizeChanged; the same holds for the other getters, and all three stay 0 before
        // the first size change.
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn first so the disc, glow and text paint over the center of the spinning image.
        drawRotatingPoint(canvas);

        // 创建 Shader
        glowGradient = new RadialGradient(centerX, centerY + 0.12F * innerRadius, innerRadius * 1.1F, innerColor, 0, Shader.TileMode.CLAMP);
        glowPaint.setShader(glowGradient);
        canvas.drawCircle(centerX, centerY + 0.12F * innerRadius, innerRadius * 1.1F, glowPaint);

        dialGradient = new RadialGradient(centerX, centerY,
                innerRadius, innerColor, outerColor,
                Shader.TileMode.CLAMP);
        dialPaint.setShader(dialGradient);
        canvas.drawCircle(centerX, centerY, innerRadius, dialPaint);


        if (showFrames) {
            drawFrame(canvas);
        }

        drawTemperature(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
        // frameAnimator is restarted only while heating, which matches what transitionColors would
        // have started.
        if (heating && !frameAnimator.isStarted()) {
            frameAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Cancelling on detach stops the update listeners from posting redraws for a view that is
        // off screen.
        frameAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Example: with AT_MOST specs the view asks for 970 by 1500 pixels; EXACTLY and
        // UNSPECIFIED use the spec size unchanged.
        setMeasuredDimension(
                wMode == MeasureSpec.AT_MOST ? (int) (baseSize * 2 * 0.97F) : w,
                hMode == MeasureSpec.AT_MOST ? baseSize * 3 : h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("DHWDial", "H:" + h + " W:" + w);
        centerX = w / 2.0f; // 设置圆心的x坐标为视图宽度的一半
        centerY = h * 0.427f; // 设置圆心的y坐标为视图高度的0.427倍
        
        float dialRatio = h * 1f / w;
        // Example with 970 by 1500: centerX 485, centerY 640.5, ratio about 1.55 > 1.171, so
        // innerRadius is 291 from the width. A wider box uses centerY instead.
        if (dialRatio > 1.171) {
            Log.d("DHWDial", "宽度优先");
            innerRadius = centerX * 0.6F;
        } else {
            Log.d("DHWDial", "高度优先");
            innerRadius = centerY * 0.6F;
        }
        haloRadius = innerRadius * 1.72F;
        // The spinning image spans 1.45 radii each way, extending beyond the disc.
        float rotatingRadius = innerRadius * 1.45F;
        pointDestRect.set(centerX - rotatingRadius, centerY - rotatingRadius, centerX + rotatingRadius, centerY + rotatingRadius);
        pointSrcRect.set(0, 0, circlePointBitmap.getWidth(), circlePointBitmap.getHeight());

        if (showFrames) {
            frameSrcRect.set(0, 0, frames[0].getWidth(), frames[0].getHeight());
            frameDestRect.set(centerX - innerRadius * 0.8F, centerY - innerRadius * 0.8F, centerX + innerRadius * 0.8F, centerY + innerRadius * 0.8F);
        }

        // All text sizes scale with innerRadius, so the dial text keeps its proportions at any
        // view size.
        tempTextPaint.setTextSize(innerRadius * 0.8F);
        tempTextPaint.setShadowLayer(10, 0, 6, 0x33000000);

        unitPaint.setTextSize(innerRadius * 0.165F);
        unitPaint.setShadowLayer(10, 0, 6, 0x33000000);

        waterTempPaint.setTextSize(innerRadius * 0.133F);
        waterTempPaint.setShadowLayer(10, 0, 6, 0x33000000);

        labelPaint.setTextSize(innerRadius * 0.142F);
        labelPaint.setShadowLayer(10, 0, 6, 0x33000000);
    }

    /*
    setTargetTemp() & setWaterTemp()只负责数字显示和颜色切换，不负责检查范围
     */
    public void setTargetTemp(int temp) {
        // Unchanged values return early, with no redraw and no color check.
        if (this.targetTemp != temp) {
            this.targetTemp = temp;

            // Heating means target above water. The default waterTemp of -1 makes any target of 0
            // or above count as heating until a reading arrives.
            if (temp > this.waterTemp && !this.heating) {
                this.heating = true;
                transitionColors();
            } else if (temp <= this.waterTemp && this.heating) {
                this.heating = false;
                transitionColors();
            }
            postInvalidate();
        }
    }

    public void setTemp(int targetTemp, int waterTemp) {
        if (this.targetTemp != targetTemp || this.waterTemp != waterTemp) {
            this.targetTemp = targetTemp;
            this.waterTemp = waterTemp;

            // Compares against the new waterTemp just stored, so both values decide the flag
            // together and at most one transition runs.
            if (targetTemp > this.waterTemp && !this.heating) {
                this.heating = true;
                transitionColors();
            } else if (targetTemp <= this.waterTemp && this.heating) {
                this.heating = false;
                transitionColors();
            }
            postInvalidate();
        }
    }

    public void setWaterTemp(int temp) {
        if (this.waterTemp != temp) {
            this.waterTemp = temp;

            // Example with target 50: water 45 turns heating on, and water 50 turns it off because
            // equal temperatures count as reached.
            if (temp >= this.targetTemp && this.heating) {
                this.heating = false;
                transitionColors();
            } else if (temp < this.targetTemp && !this.heating) {
                this.heating = true;
                transitionColors();
            }
            postInvalidate();
        }
    }
}
