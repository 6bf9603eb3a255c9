/*
 * Draws a two-state switch as a pill-shaped track with a round knob at its left end when off and
 * at its right end when on. The state lives in one flag: setOpened changes it and redraws, while a
 * finger lift goes through onTouchEvent to performClick, which flips the flag and then reports the
 * new state to the listener. The touchable flag blocks both onTouchEvent and performClick, whereas
 * the enabled state is checked only in onTouchEvent.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off toggle: a rounded track with a round knob. A tap flips it (when touchable) and tells
 * the listener; setOpened sets the state without telling it.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void onOpened(SwitchView view);

        void onClosed(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private boolean touchable = true;
    private int offColor = 0xFFE3E3E3, offColorDark = 0xFFBFBFBF, onColor = 0xFF93DAFF, onColorDark = 0xFF1DABF5;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /** When false, taps are ignored (the state can still be set in code). */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** Track colours: off fill, off knob/outline, on fill, on knob/outline (ARGB). */
    public void setColor(int offColor, int offColorDark, int onColor, int onColorDark) {
        this.offColor = offColor;
        this.offColorDark = offColorDark;
        this.onColor = onColor;
        this.onColorDark = onColorDark;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp, which resolveSize keeps unless the parent's measure spec caps or
        // fixes the size.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft(), top = getPaddingTop();
        // Half the inner height, so the track's ends become semicircles and the knob fits the
        // height; with 28 px inside the padding the radius is 14, the coloured knob ring 11.2 and
        // its white centre 9.1.
        float radius = h / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? onColor : offColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(opened ? onColorDark : offColorDark);
        float knobX = opened ? left + w - radius : left + radius;
        canvas.drawCircle(knobX, top + radius, radius * 0.8f, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobX, top + radius, radius * 0.65f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the touch on to the parent, so a switch that can't be touched
        // doesn't swallow the gesture.
        if (!touchable || !isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Checked here too because performClick can also be called from code or by accessibility
        // services, not only from onTouchEvent.
        if (touchable) {
            // The flag is flipped before the listener runs, so a listener that calls isOpened
            // already reads the new state.
            setOpened(!opened);
            if (listener != null) {
                if (opened) {
                    listener.onOpened(this);
                } else {
                    listener.onClosed(this);
                }
            }
        }
        return true;
    }
}
