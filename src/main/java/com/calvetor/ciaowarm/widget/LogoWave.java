/*
 * Fills a logo with an animated wave. Each frame draws a wave shape into an offscreen bitmap, then
 * keeps it only where the logo is opaque by compositing it with DST_IN in a layer above the plain
 * logo. A repeating animator shifts the wave sideways every 2 seconds, and a second one lowers its
 * top from the bottom of the view to the top over 20 seconds, reporting progress and completion to
 * the watcher. Each size change rebuilds the buffer and starts both animators.
 */
package com.calvetor.ciaowarm.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import util.DensityUtil;

public class LogoWave extends View {
    private int offsetX, offsetY, waveWidth;
    private Path wavePath;
    private static Bitmap logoBitmap;
    private Paint wavePaint, maskPaint;
    /**
     * Created by onSizeChanged, which onDraw relies on having run first.
     */
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Rect logoBounds;
    private RectF logoRect;
    private AnimatorProgressWatcher progressWatcher;
    /**
     * Only the repeating animator is kept, so attach and detach act on it alone.
     */
    private ValueAnimator waveAnimator;

    static {
        logoBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.logo_ciaowarm_src, null);
    }

    public LogoWave(Context context) {
        super(context);
        initPaints();
        // Replaced by a quarter of the width once the size is known.
        waveWidth = DensityUtil.dp2px(getContext(), 30f);
    }

    public LogoWave(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        waveWidth = DensityUtil.dp2px(getContext(), 30f);
    }

    public LogoWave(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        waveWidth = DensityUtil.dp2px(getContext(), 30f);
    }

    private void updatePath() {
        wavePath.reset();
        // Each step adds an up bump and a down bump, each waveHeight wide, so one crest and trough
        // span waveWidth. Width 400 gives waveWidth 100 and 7 steps for i = -100..500, which is
        // 700px of wave from x = -100 + offsetX, so the left end never passes 0.
        final int waveHeight = waveWidth / 2;
        wavePath.moveTo(-waveWidth + offsetX, offsetY);
        for (int i = -waveWidth; i <= getWidth() + waveWidth; i += waveWidth) {
            wavePath.rQuadTo(waveHeight / 2, -waveWidth / 6, waveHeight, 0);
            wavePath.rQuadTo(waveHeight / 2, waveWidth / 6, waveHeight, 0);
        }
        // Closing to the bottom corners fills the area below the wave, so offsetY is the fill
        // level.
        wavePath.lineTo(getWidth(), getHeight());
        wavePath.lineTo(0, getHeight());
        wavePath.close();
    }

    protected void initPaints() {
        wavePath = new Path();
        wavePaint = new Paint();
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_blue));
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        logoBounds = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        logoRect = new RectF();
    }

    public void startAnimation() {
        // Running exactly one wave length makes each repeat line up with the last, so the motion
        // looks unbroken.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, waveWidth);
        valueAnimator.setDuration(2000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // Read once, so the rise follows the height the view had when it started.
        final int height = getHeight();
        final ValueAnimator offsetAnimator = ValueAnimator.ofInt(height, 0);
        offsetAnimator.setDuration(20000);
        offsetAnimator.setInterpolator(new LinearInterpolator());
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetY = (int) offsetAnimator.getAnimatedValue();
                if (progressWatcher != null) {
                    // With height 200 and offsetY 50, progress is 1 - 50 / 200 = 0.75. No redraw
                    // is requested here, because the phase animator already does that.
                    progressWatcher.onProgress(1 - offsetY * 1.f / height);
                }
            }
        });
        offsetAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressWatcher != null) {
                    progressWatcher.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        waveAnimator = valueAnimator;
        valueAnimator.start();
        offsetAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (waveAnimator != null && !waveAnimator.isStarted()) waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (waveAnimator != null) waveAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePath();
        // The buffer is reused, so the previous wave is cleared first.
        bufferCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        bufferCanvas.drawPath(wavePath, wavePaint);
        canvas.drawBitmap(logoBitmap, logoBounds, logoRect, wavePaint);
        // The layer confines DST_IN to the wave and the logo, leaving the plain logo below
        // untouched.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bufferBitmap, 0, 0, maskPaint);
        // Keeps wave pixels only where the logo is opaque; the mode is reset afterwards so the
        // next buffer draw is plain.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(logoBitmap, logoBounds, logoRect, maskPaint);
        maskPaint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content takes the bitmap's pixel size; other modes stretch the logo to fit.
        if (mWidthMode == MeasureSpec.AT_MOST) width = logoBitmap.getWidth();
        if (mHeightMode == MeasureSpec.AT_MOST) height = logoBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        logoRect.set(0, 0, w, h);
        waveWidth = w / 4;
        bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        startAnimation();
    }

    public void setAnimatorProgressWatcher(AnimatorProgressWatcher progressWatcher) {
        this.progressWatcher = progressWatcher;
    }

    public interface AnimatorProgressWatcher {
        void onProgress(float progress);
        void onFinished();
    }
}
