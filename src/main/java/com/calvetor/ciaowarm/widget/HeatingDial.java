/*
 * Custom Android view that draws a temperature dial: a large target number with outdoor and indoor
 * readings in the middle, a slowly turning point ring, and below the centre a 135° band of three
 * mode icons that can be dragged or tapped. onSizeChanged derives every size from the view
 * dimensions, sets the shaders and pre-renders two static layers into bitmaps, so it must run
 * before onDraw, which stacks those layers with the live ring, band, glow, disc and text. The
 * public setters store boiler, heating, holiday and temperature state, and refreshColors picks arc
 * and ring colours from that state and fades toward them. onTouchEvent turns a gesture in the band
 * into a fractional modeIndex, snaps it to a whole mode with an animator and reports the result to
 * the OnModeStateListener.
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
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class HeatingDial extends View {

    /**
     * Receives mode events from onTouchEvent: onModeTouched on a press accepted inside the band,
     * with the mode held at the press; onModeSelected on every release, with the mode the release
     * snaps to; and onModeConfirmed through delayedNotifier. Each value is computed as (whole mode
     * + 3) % 3.
     */
    public interface OnModeStateListener {
        void onModeTouched(int mode);
        void onModeSelected(int mode);
        void onModeConfirmed(int mode);
    }
    /**
     * Bound in onSizeChanged to backBitmap and overlayBitmap; the static layers are painted
     * through them there, once per size change.
     */
    protected Canvas outerCanvas;
    protected Canvas innerCanvas;
    protected Paint bitmapPaint;
    protected Bitmap backBitmap;
    protected Bitmap overlayBitmap;

    /**
     * Shared by all instances and decoded when the class is initialised, through
     * MainApplication.getInstance(), so that instance must already exist by then.
     */
    final protected static Bitmap bluePointBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.circle_point_blue,null);
    final protected static Bitmap greyPointBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.circle_point_grey, null);
    final protected static Bitmap lockBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.lock, null);
    final protected static Bitmap outdoorTempBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.temp_outdoor, null);
    final protected static Bitmap indoorTempBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.temp_indoor, null);

    /**
     * Geometry from onSizeChanged: the centre is at half the width and 0.427 of the height,
     * innerRadius bounds the central disc and outerRadius, 1.72 times it, bounds the mode band.
     * Nearly every other size is a multiple of innerRadius.
     */
    protected float centerX;
    protected float centerY;
    protected float innerRadius;
    protected float outerRadius;

    protected Paint outerBgPaint;
    protected RadialGradient bgGradient;
    /**
     * pointSize is the side of each mode icon's square and pointRadius the distance of icon
     * centres from the dial centre; pointX and pointY are scratch values rewritten for every icon
     * in drawModeIcons.
     */
    protected float pointSize;
    protected float pointRadius;
    protected float pointX;
    protected float pointY;
    protected RectF pointRingRect;
    /**
     * Band position in mode units: a whole value is a resting mode, a fraction means mid-drag or
     * mid-animation. Drags keep it in [0, 3), but a release animation can leave it outside that
     * range, and drawModeIcons folds negatives back by adding 3.
     */
    protected float modeIndex;
    /**
     * modeIndex at the press; a tap and onModeTouched are worked out from it, and a release queues
     * the confirmation only if the snapped value differs from it.
     */
    protected float startModeIndex;
    protected RectF modeIconRect;
    /**
     * Instance initialisers like this run after the View constructor has stored the context and
     * before initialize(), so getContext() is usable here and initialize() can read these colours.
     */
    protected int bluePointColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_blue_point);
    protected Paint haloPaint;
    protected RadialGradient haloGradient;
    protected Paint outerRingPaint;
    protected RadialGradient outerRingGradient;
    protected RectF dialBounds;
    protected Matrix sweepMatrix;
    protected SweepGradient sweepGradient;
    protected float[] sweepStops;
    protected Paint sweepPaint;
    protected Paint bgPaint;
    protected Paint linePaint;
    protected float labelTextSize;
    protected Paint modeTextPaint;
    protected Paint unitTextPaint;
    protected Paint outdoorTextPaint;
    protected Paint statusTextPaint;
    protected Paint tempTextPaint;
    protected Paint modePaint;
    protected int textColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_text);
    protected Bitmap leaveIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_leave, null);
    protected Bitmap homeIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_home, null);
    protected Bitmap sleepIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_sleep, null);

    protected Rect modeIconSrcRect;
    protected Paint iconPaint;
    protected Rect tempIconSrcRect;
    protected Rect pointIconSrcRect;
    protected Rect lockSrcRect;
    protected RectF indoorIconRect;
    protected RectF outdoorIconRect;


    protected Rect frameSrcRect;
    protected RectF frameRect;
    protected Paint framePaint;
    /**
     * Indexed by frameIndex, which frameAnimator moves through 0 to 77, so drawing needs at least
     * 78 entries; onSizeChanged also reads entry 0 for the source size. Both uses happen only
     * while animationEnabled is true.
     */
    protected Bitmap[] frameBitmaps;
    protected int frameIndex;
    protected Paint gradientPaint;
    protected LinearGradient eraserGradient;
    protected int[] eraserColors;
    protected float[] eraserStops;
    protected Paint clearPaint;
    protected RectF lockRect;
    protected RectF spareRect1;
    protected RectF spareRect2;
    protected int lineColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_line);
    /**
     * Built at the end of initialize() with a '.' separator whatever the locale, so readings
     * always show one decimal with a point.
     */
    private DecimalFormat tempFormat;

    public HeatingDial(Context context) {
        super(context);
        initialize();
    }

    public HeatingDial(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeatingDial(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }
    /**
     * One decimal place: 21.46f gives "21.5" and 3f gives "3.0".
     */
    private String formatTemp(float var){
        return tempFormat.format(var);
    }

    /**
     * Gates the frame sequence: drawFrame in onDraw, the frame rects in onSizeChanged and starting
     * frameAnimator in refreshColors all run only while this is true.
     */
    protected boolean animationEnabled;
    /**
     * Base size in pixels that onMeasure uses when a dimension is AT_MOST.
     */
    protected int defaultSize;
    /**
     * Four colours for the sweep gradient across the mode band, placed by sweepStops.
     */
    protected int[] outerColors;

    protected int blueStart = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_blue_0);
    protected int blueEnd = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_blue_1);
    protected int blueShadow = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_blue_shadow);
    protected int redStart = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_red_0);
    protected int redEnd = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_red_1);
    protected int greyStart = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_grey_0);
    protected int greyEnd = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_grey_1);
    protected int redShadow = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_red_shadow);
    protected int yellowStart = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_yellow_0);
    protected int yellowEnd = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_yellow_1);

    /**
     * Angle in degrees, 0 to 360, by which drawRotatingRing turns the point ring; rotateAnimator
     * drives it.
     */
    protected float rotationAngle;
    /**
     * outdoorTemp is in degrees, roomTemp in tenths of a degree (200 means 20.0) and targetTemp in
     * whole degrees; the setters compare roomTemp / 10 with targetTemp.
     */
    protected float outdoorTemp;
    protected int roomTemp;
    protected int targetTemp;
    /**
     * True while targetTemp is above roomTemp / 10; only the temperature setters change it, and in
     * the active state it selects the red colours and the frame sequence.
     */
    protected boolean overTargetTemp;
    /**
     * Colours shown now; the colour animators move them, and onDraw builds the glow and disc
     * gradients from them on every frame.
     */
    protected int currentArcColor;

    protected int currentRingColor;
    protected ValueAnimator ringColorAnimator;

    protected boolean heatingEnabled;
    protected boolean boilerOn;
    protected boolean holidayMode;
    protected ValueAnimator rotateAnimator;
    protected ValueAnimator modeAnimator;
    protected ValueAnimator frameAnimator;
    protected ValueAnimator colorAnimator;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the view;
     * refreshColors queues the delayed animator start here and clears it.
     */
    protected Handler colorHandler = new Handler();

    /**
     * Mode index 0 to 2 set by the last release, written only while a listener is registered.
     */
    protected int selectionVersion;
    protected int outerBgCenterColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_bg_center);
    protected int outerBgEdgeColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_bg_edge);
    protected int outerBgColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_bg);

    protected OnModeStateListener modeListener;

    /**
     * Posted on the UI thread one second after a release that changed the mode. A later change
     * posts it again, so only the selection that stays for a second is confirmed, once. The value
     * passed is that mode index, 0 to 2.
     */
    Runnable delayedNotifier = new Runnable() {
        @Override
        public void run() {
            if (modeListener != null) {
                modeListener.onModeConfirmed(selectionVersion);
            }
        }
    };

    /**
     * Scales frame frameIndex of frameBitmaps into frameRect, a square of side 1.6 × innerRadius
     * around the centre.
     */
    protected void drawFrame(Canvas canvas){
        canvas.drawBitmap(frameBitmaps[frameIndex],frameSrcRect,frameRect,framePaint);
    }
    /**
     * Places three icons on a circle of pointRadius so that, for a whole modeIndex m, the icon
     * whose title drawCenterText shows for m sits straight below the centre. Android angles grow
     * clockwise from the positive x axis, so 90° points down. With modeIndex 0, icon 1 is at 90°,
     * icon 0 at 45° and icon 2 at 135°; a fractional modeIndex slides them between these spots.
     */
    protected void drawModeIcons(Canvas canvas){
        for (int i = 0; i < 3; i++) {
            while (modeIndex < 0)modeIndex += 3;
            // Icons are 45° apart, and % 135 wraps an icon that would pass 157.5° back to 22.5°.
            // With modeIndex 1 and i = 2: (45 + 90 + 22.5) % 135 + 22.5 = 45°.
            float angle = (modeIndex % 3 * 135f / 3 + i*45 + 22.5f) % 135f + 22.5f;
            pointX = (float)(pointRadius * Math.cos(degreesToRadians(angle))) + centerX;
            pointY = (float)(pointRadius * Math.sin(degreesToRadians(angle))) + centerY;
            modeIconRect.set(pointX -  pointSize / 2,pointY - pointSize / 2,
                    pointX + pointSize / 2,pointY + pointSize / 2);
            //左右对称点亮度相同
            modePaint.setAlpha(255 - (int) (Math.abs(90 - angle) / 67.5 * 255));
            modeTextPaint.setAlpha(255 - (int) (Math.abs(90 - angle) / 67.5 * 255));
            canvas.save();
            // Rotating about the icon centre by angle - 90 leaves the bottom icon upright and
            // turns the others radially; the label, drawn pointSize below the icon centre in this
            // rotated frame, always lands on the outer side.
            canvas.rotate(angle - 90,pointX, pointY);
            // i picks the bitmap and label: 0 is the home icon, 1 leave, 2 sleep.
            switch (i) {
                case 0:
                    canvas.drawBitmap(homeIconBitmap,modeIconSrcRect,modeIconRect,modePaint);
                    canvas.drawText(MainApplication.getInstance().getString(R.string.heating_mode_home),pointX,pointY+pointSize, modeTextPaint);
                    break;
                case 1:
                    canvas.drawBitmap(leaveIconBitmap,modeIconSrcRect,modeIconRect,modePaint);
                    canvas.drawText(MainApplication.getInstance().getString(R.string.heating_mode_leave),pointX,pointY+pointSize, modeTextPaint);
                    break;
                case 2:
                    canvas.drawBitmap(sleepIconBitmap,modeIconSrcRect,modeIconRect,modePaint);
                    canvas.drawText(MainApplication.getInstance().getString(R.string.heating_mode_sleep),pointX,pointY+pointSize, modeTextPaint);
                    break;
            }
            canvas.restore();
        }
    }

    /**
     * Draws the point ring image across pointRingRect (radius 1.45 × innerRadius), turned by
     * rotationAngle about the centre. It uses the blue point only while the boiler is on and
     * holiday or heating is enabled, and grey otherwise.
     */
    protected void drawRotatingRing(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotationAngle,centerX,centerY);
        if (!boilerOn) {
            canvas.drawBitmap(greyPointBitmap,pointIconSrcRect,pointRingRect,iconPaint);
        }
        else if (holidayMode || heatingEnabled) {
            canvas.drawBitmap(bluePointBitmap,pointIconSrcRect,pointRingRect,iconPaint);
        } else {
            canvas.drawBitmap(greyPointBitmap,pointIconSrcRect,pointRingRect,iconPaint);
        }
        canvas.restore();
    }

    /**
     * Lays out the centre text around centerY: the target number with a raised ℃, a status title
     * above it, and a row below with the outdoor icon and reading on the left and the indoor icon
     * and reading on the right. With the boiler off, or heating off outside holiday mode, the lock
     * bitmap takes the number's place.
     */
    protected void drawCenterText(Canvas canvas) {
        String statusText;
        float textWidth;
        float statusOffsetY;
        Paint.FontMetrics fontMetrics = tempTextPaint.getFontMetrics();
        // Baseline offset that centres the number's font box on centerY: with top -100 and bottom
        // 20 it is 100 - 60 = 40, so the box spans centerY - 60 to centerY + 60.
        float tempOffsetY = (-fontMetrics.top) - (fontMetrics.bottom - fontMetrics.top) / 2;

        // measureText does not depend on alignment, so this width is valid for the right-aligned
        // draw below and places the outdoor icon left of the text.
        textWidth = outdoorTextPaint.measureText(formatTemp(outdoorTemp)+"℃");
        // The paint is shared by both readings, so the alignment is set before each one; right
        // alignment makes the outdoor text end 0.12 × innerRadius left of centre.
        outdoorTextPaint.setTextAlign(Paint.Align.RIGHT);
        statusOffsetY = centerY + tempOffsetY + fontMetrics.bottom + innerRadius * 0.05f;
        canvas.drawText(formatTemp(outdoorTemp)+"℃", centerX - 0.12f * innerRadius,statusOffsetY,outdoorTextPaint);

        // Square of side 0.16 × innerRadius, centred 0.12 × innerRadius left of the outdoor text's
        // left edge and 0.05 × innerRadius above its baseline.
        outdoorIconRect.set(centerX - innerRadius * 0.24f - textWidth - innerRadius * 0.08f,
                statusOffsetY - innerRadius * 0.05f - innerRadius * 0.08f,
                centerX - innerRadius * 0.24f - textWidth + innerRadius * 0.08f,
                statusOffsetY - innerRadius * 0.05f + innerRadius * 0.08f);
        canvas.drawBitmap(outdoorTempBitmap,tempIconSrcRect,outdoorIconRect,iconPaint);

        // Indoor icon centred at centerX + 0.2 × innerRadius, covering 0.12 to 0.28 × innerRadius
        // right of centre, at the same height as the outdoor one.
        indoorIconRect.set(centerX + innerRadius * 0.12f + innerRadius * 0.08f - innerRadius * 0.08f,
                statusOffsetY - innerRadius * 0.05f - innerRadius * 0.08f,
                centerX + innerRadius * 0.12f + innerRadius * 0.08f + innerRadius * 0.08f,
                statusOffsetY - innerRadius * 0.05f + innerRadius * 0.08f);
        canvas.drawBitmap(indoorTempBitmap,tempIconSrcRect,indoorIconRect,iconPaint);

        outdoorTextPaint.setTextAlign(Paint.Align.LEFT);
        statusOffsetY = centerY + tempOffsetY + fontMetrics.bottom + innerRadius * 0.05f;
        // The left-aligned indoor reading starts at centerX + 0.33 × innerRadius, 0.05 ×
        // innerRadius past the icon; roomTemp is in tenths, so 215 shows as 21.5℃.
        canvas.drawText(formatTemp((float) roomTemp / 10)+"℃", centerX + 0.12f * innerRadius + innerRadius * 0.08f + innerRadius * 0.08f + innerRadius * 0.05f, statusOffsetY,outdoorTextPaint);
        //构造消息文本
        if (!boilerOn) {
            // The branch order matches refreshColors: boiler off comes before holiday, and holiday
            // before the heating switch.
            statusText = MainApplication.getInstance().getString(R.string.heating_boiler_off);
            canvas.drawBitmap(lockBitmap, lockSrcRect, lockRect, iconPaint);
        }
        else if (holidayMode) {
            statusText = MainApplication.getInstance().getString(R.string.heating_mode_title_holiday);
            // Holiday mode shows the target number but no mode title.
            canvas.drawText(String.valueOf(targetTemp),centerX, centerY + tempOffsetY,tempTextPaint);
            textWidth = tempTextPaint.measureText(String.valueOf(targetTemp));
            // unitTextPaint keeps the default left alignment, so the unit starts at the right edge
            // of the centred number, with its baseline 0.12 × innerRadius above centre.
            canvas.drawText("℃", centerX + (textWidth / 2), centerY - innerRadius * 0.12f, unitTextPaint);
        } else if (heatingEnabled) {
            // Rounding switches the title halfway through a drag: 0 is the leave title, 1 home, 2
            // sleep, matching the icon drawModeIcons puts at 90°. drawModeIcons runs earlier in
            // onDraw, so modeIndex is already non-negative here.
            switch (Math.round(modeIndex) % 3) {
                case 0:
                    statusText = MainApplication.getInstance().getString(R.string.heating_mode_title_leave);
                    break;
                case 1:
                    statusText = MainApplication.getInstance().getString(R.string.heating_mode_title_home);
                    break;
                case 2:
                    statusText = MainApplication.getInstance().getString(R.string.heating_mode_title_sleep);
                    break;
                default:
                    statusText = MainApplication.getInstance().getString(R.string.heating_mode_title_leave);
                    break;
            }
            canvas.drawText(String.valueOf(targetTemp),centerX, centerY + tempOffsetY,tempTextPaint);
            textWidth = tempTextPaint.measureText(String.valueOf(targetTemp));
            canvas.drawText("℃", centerX + (textWidth / 2), centerY - innerRadius * 0.12f, unitTextPaint);
        } else {
            statusText = MainApplication.getInstance().getString(R.string.heating_disable);
            canvas.drawBitmap(lockBitmap, lockSrcRect, lockRect, iconPaint);
        }
        // The status baseline is the number's baseline plus the number paint's fontMetrics.top,
        // the top of its font box (centerY - 60 in the example above).
        canvas.drawText(statusText,centerX,centerY + tempOffsetY + fontMetrics.top,statusTextPaint);
    }

    /**
     * Returns the screen angle of (x, y) around the centre in radians, in [0, 2π), clockwise from
     * the positive x axis because screen y grows downward: below the centre gives π/2, left π,
     * above 3π/2. At the exact centre dy/dx is 0/0 and the result is NaN.
     */
    protected double angleOf(float x, float y) {
        double angle = Math.atan((y-centerY) / (x-centerX));
        // atan only covers -π/2 to π/2, so π is added for points left of the centre and 2π for the
        // rest; x exactly at the centre counts as the right side, where dy/0 is ±∞ and atan gives
        // ±π/2. Example: (centerX - 10, centerY + 10) gives atan(-1) = -π/4, quadrant 2, and π -
        // π/4 = 135°.
        int quadrant = (x-centerX >= 0 ? (y-centerY >= 0 ? 1 : 4) : (y-centerY >=0 ? 2 : 3));
        switch (quadrant) {
            case 1: angle = angle + Math.PI * 2; break;
            case 2:
            case 3: angle = Math.PI + angle; break;
            case 4: angle = Math.PI * 2 + angle; break;
        }
        // Quadrant 1 had 2π added, so the modulo brings it back into [0, π/2].
        return angle % (Math.PI * 2);
    }

    /**
     * Signed degrees turned from the first point to the second. turnCount adds 360 for each
     * crossing of the 0°/360° seam since the press, so a drag across the right side stays
     * continuous: from 350° to 10° with turnCount 1 gives 10 + 360 - 350 = 20.
     */
    protected float angleDelta(float fromX, float fromY, float toX, float toY) {
        return (float) (radiansToDegrees(angleOf(toX,toY)) + turnCount * 360 - radiansToDegrees(angleOf(fromX,fromY)));
    }

    protected double degreesToRadians(double degrees) {
        return degrees / 180 * Math.PI;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    /**
     * Sets up paints, default state and animators once per view; shaders, sizes and bitmaps depend
     * on the view size and are made later, in onSizeChanged.
     */
    protected void initialize() {
        defaultSize = 500;
        outerColors = new int[]{ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_0),
                ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_1),
                ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_2),
                ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_outer_3)};
        // SweepGradient positions are fractions of a full turn: 0.375 is 135°, so after the 22.5°
        // rotation applied in onSizeChanged the colours span exactly the band from 22.5° to
        // 157.5°, with 2.7° edges (0.0075 of a turn) at each end.
        sweepStops = new float[]{0f, 0.0075f, 0.3675f, 0.375f};
        eraserColors = new int[]{ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_eraser_0),
                ContextCompat.getColor(getContext(), R.color.ciaowarm_heating_dial_eraser_1)};
        // The vertical gradient holds its first colour over the top 80% of its height and blends
        // to the second over the last 20%.
        eraserStops = new float[]{0.8f, 1f};
        dialBounds = new RectF();
        sweepMatrix = new Matrix();
        modeIndex = 0;
        rotationAngle = 0;
        frameIndex = 0;

        // Defaults until the setters run: target 15, room 20.0 (200 tenths), outdoor 22.0; since
        // 20.0 is not below 15, overTargetTemp starts false and the colours start blue.
        targetTemp = 15;
        outdoorTemp = 22.0f;
        roomTemp = 200;
        animationEnabled = true;
        overTargetTemp = false;
        currentArcColor = blueStart;
        currentRingColor = blueEnd;
        holidayMode = false;
        heatingEnabled = true;
        boilerOn = true;
        //外圈渐变颜色
        outerRingPaint = new Paint();
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.FILL);
        //外框扇形背景
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(outerBgColor);
        //外圈彩虹效果
        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        pointIconSrcRect = new Rect();
        pointRingRect = new RectF();
        lockSrcRect = new Rect();
        tempIconSrcRect = new Rect();
        // One source rect serves both temperature icons.
        tempIconSrcRect.set(0,0,indoorTempBitmap.getWidth(),outdoorTempBitmap.getHeight());
        //室内温度图标
        indoorIconRect = new RectF();
        outdoorIconRect = new RectF();
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        iconPaint.setDither(true);
        gradientPaint = new Paint();
        gradientPaint.setColor(0xffffffff);
        gradientPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        modeIconSrcRect = new Rect();
        modeIconRect = new RectF();
        spareRect1 = new RectF();
        spareRect2 = new RectF();
        lockRect = new RectF();
        modePaint = new Paint();
        modePaint.setAntiAlias(true);
        modePaint.setFilterBitmap(true);
        modePaint.setDither(true);
        modeTextPaint = new TextPaint();
        modeTextPaint.setAntiAlias(true);
        modeTextPaint.setColor(textColor);
        modeTextPaint.setTextAlign(Paint.Align.CENTER);
        haloPaint = new Paint();
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);
        outerBgPaint = new Paint();
        outerBgPaint.setAntiAlias(true);
        outerBgPaint.setStyle(Paint.Style.FILL);

        // The ring spins only when the application-wide flag is on; otherwise rotateAnimator stays
        // null, which the attach and detach hooks check for.
        if (MainApplication.getInstance().animationEnabled)
        {
            rotateAnimator = ValueAnimator.ofFloat(0, 360);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotationAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // One turn every 108 s, about 3.3° a second, repeating forever at a constant speed.
            rotateAnimator.setDuration(108000L);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }

        frameSrcRect = new Rect();
        frameRect = new RectF();
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setFilterBitmap(true);
        framePaint.setDither(true);

        animationEnabled = false;


        // Steps frameIndex through 0 to 77 once every 5.5 s, about 14 frames a second;
        // refreshColors starts it or lets it wind down.
        frameAnimator = ValueAnimator.ofInt(0, 77);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frameIndex=(int)animation.getAnimatedValue();
                postInvalidate();
            }
        });

        //动画时长
        frameAnimator.setDuration(5500L);
        frameAnimator.setRepeatMode(ValueAnimator.RESTART);
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setInterpolator(new LinearInterpolator());


        //clearPaint橡皮擦处理能力
        clearPaint = new Paint();
        // CLEAR mode makes anything drawn with this paint reset pixels to transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        tempTextPaint = new TextPaint();
        tempTextPaint.setAntiAlias(true);
        tempTextPaint.setTextAlign(Paint.Align.CENTER);
        tempTextPaint.setColor(0xffffffff);
        tempTextPaint.setTypeface(MainApplication.secondaryTypeface);

        unitTextPaint = new TextPaint();
        unitTextPaint.setAntiAlias(true);
        unitTextPaint.setColor(0xffffffff);
        unitTextPaint.setTypeface(MainApplication.secondaryTypeface);

        outdoorTextPaint = new TextPaint();
        outdoorTextPaint.setAntiAlias(true);
        outdoorTextPaint.setTextAlign(Paint.Align.CENTER);
        outdoorTextPaint.setColor(0xffffffff);
        outdoorTextPaint.setTypeface(MainApplication.secondaryTypeface);

        statusTextPaint = new TextPaint();
        statusTextPaint.setAntiAlias(true);
        statusTextPaint.setTextAlign(Paint.Align.CENTER);
        statusTextPaint.setColor(0xffffffff);
        statusTextPaint.setTypeface(MainApplication.defaultTypeface);

        tempFormat = new DecimalFormat("0.0");
        DecimalFormatSymbols dfs=new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');

        tempFormat.setDecimalFormatSymbols(dfs);


    }

    /**
     * Works out target arc and ring colours from the current state and, if both change, fades
     * currentArcColor and currentRingColor to them over 2 s. In the active state it also starts or
     * winds down frameAnimator. Each state setter calls it after a real change.
     */
    protected void refreshColors() {
        int destArcColor;
        int destRingColor;
        // Priority: boiler off gives grey; otherwise holiday gives blue; otherwise heating off
        // gives grey; otherwise red while overTargetTemp is set and blue when it is not.
        if (!boilerOn) {
            destArcColor = greyStart;
            destRingColor = greyEnd;
        } else if (holidayMode) {
            destArcColor = blueStart;
            destRingColor = blueEnd;
        } else if (!heatingEnabled) {
            destArcColor = greyStart;
            destRingColor = greyEnd;
        } else {
            if (overTargetTemp) {
                destArcColor = redStart;
                destRingColor = redEnd;
                // Restores endless repeats, in case a blue state earlier set the count to 0 while
                // the sequence was still running.
                frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
                if (!frameAnimator.isRunning() && animationEnabled) {
                    frameAnimator.start();
                }
            } else {
                destArcColor = blueStart;
                destRingColor = blueEnd;
                if (frameAnimator.isRunning() && animationEnabled) {
                    frameAnimator.setRepeatCount(0);
                }
            }
        }

        // A start still pending from an earlier state is dropped, so a state that returns to the
        // colours shown leaves them. A transition runs only when both target colours differ from
        // the current ones.
        colorHandler.removeCallbacksAndMessages(null);
        if (destArcColor != currentArcColor && destRingColor != currentRingColor) {
            // Cancelling a running animator also fires its end listener, which sets the current
            // colour to that animator's target, so the new fade starts from the previous target
            // rather than from a mid-blend value.
            if (colorAnimator != null && colorAnimator.isRunning())
                colorAnimator.cancel();
            if (ringColorAnimator != null && ringColorAnimator.isRunning())
                ringColorAnimator.cancel();
            // ofInt with ArgbEvaluator blends each colour channel separately instead of
            // interpolating the packed int.
            colorAnimator = ValueAnimator.ofInt(currentArcColor, destArcColor);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is an Integer; converting it through toString and back
                    // yields the same int.
                    currentArcColor = Integer.valueOf(animation.getAnimatedValue().toString());
                    postInvalidate();
                }
            });
            final int finalDestArcColor = destArcColor;
            colorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    currentArcColor = finalDestArcColor;
                }
            });
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.setDuration(2000L);

            // This update listener does not invalidate; redraws come from colorAnimator's
            // listener, which runs for the same 2 s from the same start.
            ringColorAnimator = ValueAnimator.ofInt(currentRingColor, destRingColor);
            ringColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRingColor = Integer.valueOf(animation.getAnimatedValue().toString());
                }
            });
            final int finalDestRingColor = destRingColor;
            ringColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    currentRingColor = finalDestRingColor;
                }
            });
            ringColorAnimator.setEvaluator(new ArgbEvaluator());
            ringColorAnimator.setDuration(2000L);


            // Both animators start together about 10 ms later on the thread that made the dial.
            colorHandler.postDelayed(new Runnable(){
                @Override
                public void run() {

                    colorAnimator.start();
                    ringColorAnimator.start();
                }
            },10);
        }
    }

    /**
     * dragging is true only between a press accepted inside the band and its release; the down and
     * last points are view pixels.
     */
    protected boolean dragging;
    protected float downX;
    protected float downY;
    protected float lastX;
    protected float lastY;
    /**
     * Net number of seam crossings right of the centre since the press, +1 when moving downward
     * and -1 when moving upward; angleDelta adds 360 for each.
     */
    protected int turnCount;
    protected long touchDownTime;
    protected long touchUpTime;
    /**
     * Whether the last move step went clockwise on screen, toward larger angles; on release it
     * decides whether a drag snaps up to the next whole mode or down.
     */
    protected boolean wrappedAround;
    /**
     * True when the two points are less than 4 px apart on both axes. The first two parameters
     * hide the fields of the same name, so the comparison is with whatever point is passed, here
     * the press point.
     */
    protected boolean isNearPoint(float centerX, float centerY, float touchX, float touchY) {
        return Math.abs(touchX-centerX) < 4 && Math.abs(touchY-centerY) < 4;
    }

    /**
     * Sign of the 2D cross product (b - a) × (p - a). With a as the last point, b the new point
     * and p the centre, it is positive when the step turns clockwise on screen: at the bottom,
     * moving left from (0, r) to (-d, r) relative to the centre gives d·r > 0.
     */
    protected boolean isLeftOfLine(float ax, float ay, float bx, float by, float px, float py) {
        float curPosition = (bx - ax) * (py - ay) - (px - ax) * (by - ay);
        return curPosition > 0;
    }

    /**
     * True only for points strictly between the inner and outer circles and strictly between 22.5°
     * and 157.5°, the band below the centre. With innerRadius 300, a touch 400 px straight down
     * passes, while one 400 px to the right lies at 0° and fails.
     */
    protected boolean isInsideRing(float touchX, float touchY) {
        if (Math.pow(touchX - centerX, 2.0) + Math.pow(touchY - centerY, 2.0) < Math.pow(outerRadius,2.0) && Math.pow(touchX - centerX, 2.0) + Math.pow(touchY - centerY, 2.0) > Math.pow(innerRadius,2.0)) {
            double angle = radiansToDegrees(angleOf(touchX, touchY));
            if (angle < 157.5&&angle>22.5) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected double radiansToDegrees(double radians) {
        return radians / Math.PI * 180;
    }

    /**
     * Public way to re-run refreshColors; if the target colours equal the current ones, it only
     * clears a pending animator start.
     */
    public void refresh() {

        refreshColors();
    }
    /**
     * Paints back to front: the pre-rendered background, the point ring, the sweep wedge, the mode
     * icons and the separator overlay, then the glow, the central disc, the optional frame and the
     * text. The background, wedge, icons and overlay appear only in the active state, meaning
     * boiler on, heating on and not in holiday mode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画背景，关闭状态不绘制
        if (!holidayMode && heatingEnabled  && boilerOn) {
            canvas.drawBitmap(backBitmap,0f,0f,bitmapPaint);
        }

        drawRotatingRing(canvas);

        if (!holidayMode && heatingEnabled  && boilerOn) {
            // useCenter true fills the whole 135° wedge from the centre out to outerRadius; the
            // disc drawn later covers its inner part, leaving a band.
            canvas.drawArc(dialBounds, 22.5f, 135f, true, sweepPaint);
            drawModeIcons(canvas);
            canvas.drawBitmap(overlayBitmap,0f,0f,bitmapPaint);
        }
        //发光
        haloGradient = new RadialGradient(centerX,centerY+innerRadius*0.12f,innerRadius*1.1f,
                currentArcColor,0x00000000, Shader.TileMode.CLAMP);
        // The gradients are rebuilt on every frame because the current colours change during a
        // fade. The glow fades from the arc colour to transparent over 1.1 × innerRadius, around a
        // point 0.12 × innerRadius below the centre.
        haloPaint.setShader(haloGradient);
        canvas.drawCircle(centerX, centerY+innerRadius*0.12f,innerRadius*1.1f,haloPaint);
        // The disc runs from the arc colour at its centre to the ring colour at innerRadius.
        outerRingGradient = new RadialGradient(centerX,centerY, innerRadius,currentArcColor,
                currentRingColor,Shader.TileMode.CLAMP);
        outerRingPaint.setShader(outerRingGradient);
        //铺底色
        canvas.drawCircle(centerX,centerY, innerRadius,outerRingPaint);

        if (animationEnabled){
            drawFrame(canvas);
        }
        drawCenterText(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("HeatingDial","OnLayout--------------------");
    }

    /**
     * Restarts the spin when the view is attached again; cancel in onDetachedFromWindow leaves the
     * animator not started, so this check passes after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    /**
     * Stops the endless spin so that it no longer invalidates the view while it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Keeps the given sizes for EXACTLY and UNSPECIFIED specs; for AT_MOST it uses 970 px wide
     * (500 × 2 × 0.97) and 1500 px high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("HeatingDial","OnMeasure--------------------");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = (int) (defaultSize * 2 * 0.97f);
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = defaultSize * 3;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Rebuilds all geometry, shaders and both cached layer bitmaps for the new size; onDraw
     * depends on them, so this must run once before the first draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("HeatingDial","OnSizeChanged--------------------");
        Log.d("HeatingDial","H:"+h+" W:"+w);
        //中心点位于高度的0.427处
        centerX = w * 1f / 2;
        centerY = h * 0.427f;
        //窄长屏幕按宽度计算半径，否则按高度计算
        if ((h*1f/w) > 1.171) {
            Log.d("HeatingDial","宽度优先");
            // The radius works out as the smaller of 0.3 × width and 0.256 × height, and the two
            // agree at a height/width ratio of 1.171. For 1000 × 1500 the ratio is 1.5, so
            // innerRadius = 500 × 0.6 = 300, outerRadius = 516 and pointRadius = 390.
            innerRadius  = centerX*0.6f;
        } else {
            Log.d("HeatingDial","高度优先");
            innerRadius  = centerY*0.6f;
        }
        //外圈半径
        outerRadius = innerRadius * 1.72f;
        //点的旋转环
        pointRingRect.set(centerX - innerRadius * 1.45f, centerY - innerRadius * 1.45f,centerX + innerRadius * 1.45f, centerY + innerRadius * 1.45f);
        // Both point bitmaps are drawn with this source rect, taken from the blue one.
        pointIconSrcRect.set(0,0,bluePointBitmap.getWidth(),bluePointBitmap.getHeight());

        // Background glow out to 1.3 × outerRadius, painted once into backBitmap below.
        bgGradient = new RadialGradient(centerX,centerY, outerRadius*1.3f, outerBgCenterColor,
                outerBgEdgeColor,Shader.TileMode.CLAMP);
        outerBgPaint.setShader(bgGradient);

        // Vertical gradient from the top of the view down to the bottom of the central disc; with
        // eraserStops it stays flat down to 80% of that height.
        eraserGradient= new LinearGradient(0,0,0,centerY+innerRadius,eraserColors, eraserStops, Shader.TileMode.CLAMP);
        gradientPaint.setShader(eraserGradient);

        sweepGradient = new SweepGradient(centerX,centerY,outerColors, sweepStops);
        // SweepGradient starts at 0°, so rotating it 22.5° about the centre lines its colours up
        // with the band, which is drawn from 22.5°.
        sweepMatrix.setRotate(22.5f,centerX,centerY);
        sweepGradient.setLocalMatrix(sweepMatrix);
        sweepPaint.setShader(sweepGradient);
        // Square of half-side outerRadius around the centre, the oval for the band wedge.
        dialBounds.set(centerX-outerRadius,centerY-outerRadius,centerX+outerRadius,centerY+outerRadius);
        linePaint.setStrokeWidth(innerRadius*0.017f);
        // With innerRadius 300, icons are about 80 px wide on a circle of 390 px, with labels
        // about 32 px high.
        pointSize = innerRadius*0.267f;
        pointRadius = innerRadius * 1.3f;
        labelTextSize = pointSize*0.4f;
        modeTextPaint.setTextSize(labelTextSize);
        modeIconSrcRect.set(0,0,homeIconBitmap.getWidth(),homeIconBitmap.getHeight());
        // Lock icon square of side 0.4 × innerRadius, centred on the dial.
        lockRect.set(centerX - innerRadius * 0.2f,centerY - innerRadius * 0.2f,
                centerX + innerRadius * 0.2f,centerY + innerRadius * 0.2f);
        lockSrcRect.set(0,0,lockBitmap.getWidth(),lockBitmap.getHeight());
        if (animationEnabled) {
            frameSrcRect.set(0, 0, frameBitmaps[0].getWidth(), frameBitmaps[0].getHeight());
            frameRect.set(centerX - innerRadius * 0.8f, centerY - innerRadius * 0.8f,
                    centerX + innerRadius * 0.8f, centerY + innerRadius * 0.8f);
        }
        // Full-view bitmaps, made anew on every size change, so the static layers are rendered
        // once here rather than on every frame.
        backBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        outerCanvas = new Canvas();
        outerCanvas.setBitmap(backBitmap);
        overlayBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        innerCanvas = new Canvas();
        innerCanvas.setBitmap(overlayBitmap);
        bitmapPaint = new Paint();
        //backbitmap
        outerCanvas.drawCircle(centerX,centerY,outerRadius*1.3f,outerBgPaint);
        // A solid disc of outerRadius over the glow, then a view-wide gradient rect from the top
        // down to the bottom of the central disc.
        outerCanvas.drawCircle(centerX,centerY,outerRadius,bgPaint);
        outerCanvas.drawRect(0,0,getWidth(),centerY+innerRadius,gradientPaint);
        //overlay
        innerCanvas.drawLine(
        (float)(centerX + innerRadius*Math.cos(degreesToRadians(112.5f))),(float)(centerY + innerRadius*Math.sin(degreesToRadians(112.5f))),
        (float)(centerX + outerRadius*Math.cos(degreesToRadians(112.5f))),(float)(centerY + outerRadius*Math.sin(degreesToRadians(112.5f))),linePaint);
        // Two separators from innerRadius to outerRadius, at 67.5° and 112.5°, the same boundaries
        // sectorAt uses between the three sectors.
        innerCanvas.drawLine(
        (float)(centerX + innerRadius*Math.cos(degreesToRadians(67.5f))),(float)(centerY + innerRadius*Math.sin(degreesToRadians(67.5f))),
        (float)(centerX + outerRadius*Math.cos(degreesToRadians(67.5f))),(float)(centerY + outerRadius*Math.sin(degreesToRadians(67.5f))),linePaint);

        // Text sizes scale with innerRadius: at 300 the number is 240 px, the unit about 50, the
        // readings 40 and the status about 43.
        tempTextPaint.setTextSize(innerRadius * 0.8f);
        // All four text paints get the same shadow: blur radius 10 px, offset 6 px down.
        tempTextPaint.setShadowLayer(10,0,6,855638016);
        unitTextPaint.setTextSize(innerRadius * 0.165f);
        unitTextPaint.setShadowLayer(10,0,6,855638016);
        outdoorTextPaint.setTextSize(innerRadius * 0.133f);
        outdoorTextPaint.setShadowLayer(10,0,6,855638016);
        statusTextPaint.setTextSize(innerRadius * 0.142f);
        statusTextPaint.setShadowLayer(10,0,6,855638016);
    }

    /**
     * touchStartSector is the sectorAt result for the press, used only to resolve a tap;
     * angularVelocity is degrees per millisecond over the whole gesture.
     */
    protected int touchStartSector;
    protected float angularVelocity;
    /**
     * A press counts only in the active state and inside the band; otherwise DOWN returns false
     * and the framework normally sends no further events of that gesture here. Moves turn the
     * swept angle into mode units added to startModeIndex, and the release snaps to a whole mode
     * with a 500 ms decelerating animation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!holidayMode && heatingEnabled  && boilerOn && isInsideRing(event.getX(),event.getY())) {
                    dragging = true;
                    touchStartSector = sectorAt(event.getX(), event.getY());
                    downX = event.getX();
                    downY = event.getY();
                    startModeIndex = modeIndex;
                    Log.d("HeatingDial", "startModeIndex:" + startModeIndex);
                    turnCount = 0;
                    lastX = event.getX();
                    lastY = event.getY();
                    touchDownTime = System.currentTimeMillis();
                    if (modeListener != null) {
                        // The cast truncates, so a press during a snap animation at 1.7 reports
                        // mode 1.
                        modeListener.onModeTouched(((int) startModeIndex + 3) % 3);
                    }
                    result = true;
                } else {
                    result = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float newX = event.getX();
                    float newY = event.getY();
                    wrappedAround = isLeftOfLine(lastX,lastY,event.getX(),event.getY(),centerX,centerY);
                    // Only crossings right of the centre count, where the angle jumps between near
                    // 360° (above) and near 0° (below).
                    if(newX - centerX > 0) {
                        if (lastY - centerY < 0 && newY - centerY >= 0) {
                            turnCount++;
                        }
                        else if(lastY - centerY > 0 && newY - centerY <= 0) {
                            turnCount--;
                        }
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    // Angle from the press to the current point, 45° per mode: a 60° turn from
                    // startModeIndex 0 gives 60 / 135 × 3 = 1.33.
                    float gestureDelta = angleDelta(downX, downY, event.getX(),event.getY());
                    modeIndex = (startModeIndex + toModeIndex(gestureDelta)) % 3;
                    while (modeIndex < 0)modeIndex += 3;
                    postInvalidate();
                }
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    touchUpTime = System.currentTimeMillis();
                    float gestureDelta = angleDelta(downX,downY,event.getX(),event.getY());
                    Log.d("HeatingDial","扫描角度："+gestureDelta);
                    angularVelocity = gestureDelta/(touchUpTime - touchDownTime);
                    Log.d("HeatingDial","角速度："+angularVelocity);
                    Log.d("HeatingDial","ModeIndex:"+modeIndex);
                    float endModeIndex;
                    // A release within 4 px of the press is a tap. It moves one mode toward the
                    // tapped side: the lower-left sector (0) gives startModeIndex - 1, the
                    // lower-right (2) gives + 1, and the middle keeps the current mode.
                    if (isNearPoint(downX,downY,event.getX(),event.getY())){
                        switch (touchStartSector) {
                            case 0:
                                endModeIndex = startModeIndex - 1f;
                                break;
                            case 1:
                                endModeIndex = startModeIndex;
                                break;
                            case 2:
                                endModeIndex = startModeIndex + 1f;
                                break;
                            default:
                                endModeIndex = startModeIndex;
                                break;
                        }
                        Log.d("HeatingDial","endModeIndex:"+endModeIndex);
                        // Animates from startModeIndex, not modeIndex; the (int) cast truncates
                        // toward zero, so a left tap from 0 animates to -1, which drawModeIcons
                        // later folds to 2.
                        modeAnimator = ValueAnimator.ofFloat(startModeIndex,(int)endModeIndex);
                    } else {
                        // A drag snaps to the whole mode in the direction of its last step: at 1.4
                        // moving clockwise it goes to 2, otherwise to 1. It can reach 3, which
                        // stands for mode 0.
                        endModeIndex = wrappedAround ? (int)modeIndex + 1 : (int) modeIndex;
                        modeAnimator = ValueAnimator.ofFloat(modeIndex,(int)endModeIndex);
                    }
                    modeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            modeIndex = (float) animation.getAnimatedValue();
                            Log.d("HeatingDial","curModeIndex"+modeIndex);
                            postInvalidate();
                        }
                    });
                    //动画时长
                    modeAnimator.setDuration(Math.abs(500));
                    modeAnimator.setInterpolator(new DecelerateInterpolator());
                    modeAnimator.start();

                    if (modeListener != null) {
                        // An end of -1 gives (-1 + 3) % 3 = 2, and an end of 3 gives 0.
                        selectionVersion = ((int) endModeIndex + 3) % 3;
                        // A tap on the middle, or a drag that snaps back to its whole start value,
                        // queues no confirmation, while onModeSelected below still fires.
                        if (endModeIndex != startModeIndex) {
                            removeCallbacks(delayedNotifier);
                            postDelayed(delayedNotifier, 1000);
                        }
                        modeListener.onModeSelected(selectionVersion);
                    }
                }
                result = true;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Converts degrees to mode units, 135° being three modes; % keeps the sign, so -60° gives
     * -1.33, and onTouchEvent adds 3 afterwards while the result is negative.
     */
    protected float toModeIndex(float angle) {
        return  angle / 135 * 3 % 3;
    }

    /**
     * Splits the band into three 45° sectors clockwise from the right: 22.5°–67.5° (lower right)
     * is 2, 67.5°–112.5° (straight down) is 1, 112.5°–157.5° (lower left) is 0, and anything else
     * is -1.
     */
    protected int sectorAt(float x, float y) {
        double angle = radiansToDegrees(angleOf(x,y));
        if (angle >= 22.5 && angle < 67.5) {
            return 2;
        }
        if (angle >= 67.5 && angle < 112.5) {
            return 1;
        }
        if (angle >= 112.5 && angle < 157.5) {
            return 0;
        }
        return -1;
    }

    /**
     * These three setters act only on a real change and then recolour. They do not invalidate
     * directly; a redraw comes from the colour fade or from some other invalidation.
     */
    public void setBoilerSwitchOn(boolean on) {
        if (boilerOn != on) {
            boilerOn = on;
            refreshColors();
        }
    }

    public void setHeatingEnable(boolean enable) {
        if (heatingEnabled != enable) {
            heatingEnabled = enable;
            refreshColors();
        }
    }

    public void setHolidayMode(boolean enable) {
        if (holidayMode != enable) {
            holidayMode = enable;
            refreshColors();
        }
    }

    public void setOnModeStateListener(OnModeStateListener listener) {
        modeListener = listener;
    }

    /**
     * Redraws only when the value changes; the reading is shown with one decimal.
     */
    public void setOutdoorTemp(float var) {
        if (outdoorTemp != var) {
            outdoorTemp = var;
            postInvalidate();
        }
    }

    /**
     * roomTemp is in tenths. overTargetTemp flips only when the comparison changes side, so
     * refreshColors runs only then: with a target of 20, 185 sets it (18.5 < 20) and 200 clears
     * it.
     */
    public void setRoomTemp(int var) {
        if (roomTemp != var) {
            roomTemp = var;
            float curRoomTemp = (float) roomTemp / 10;
            if (curRoomTemp < targetTemp && !overTargetTemp) {
                overTargetTemp = true;
                refreshColors();
            } else if (curRoomTemp >= targetTemp && overTargetTemp) {
                overTargetTemp = false;
                refreshColors();
            }
            postInvalidate();
        }
    }

    /**
     * The same rule seen from the target side: with roomTemp 215, a target of 22 sets the flag and
     * a target of 21 clears it.
     */
    public void setTargetTemp(int var) {
        if (targetTemp != var) {
            targetTemp = var;
            if (targetTemp > (float) roomTemp / 10 && !overTargetTemp) {
                overTargetTemp = true;
                refreshColors();
            } else if (targetTemp <= (float) roomTemp / 10 && overTargetTemp) {
                overTargetTemp = false;
                refreshColors();
            }
            postInvalidate();
        }
    }

    /**
     * Stores both values before comparing, so the colours are worked out once for the new pair
     * rather than after each half.
     */
    public void setTemp(int eTargetTemp, int eRealTemp) {
        if (targetTemp != eTargetTemp || roomTemp != eRealTemp) {
            targetTemp = eTargetTemp;
            roomTemp = eRealTemp;
            float curRoomTemp = (float) roomTemp / 10;
            if (targetTemp > curRoomTemp && !overTargetTemp) {
                overTargetTemp = true;
                refreshColors();
            } else if (targetTemp <= curRoomTemp && overTargetTemp) {
                overTargetTemp = false;
                refreshColors();
            }
            postInvalidate();
        }
    }

    /**
     * Jumps to the mode with no animation and no listener calls; a running modeAnimator overwrites
     * it on its next frame.
     */
    public void setWorkMode(int var) {
        if (modeIndex != var) {
            modeIndex = var;
            postInvalidate();
        }
    }
}
