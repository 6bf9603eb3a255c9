/*
 * Draws a scrolling column of item texts, with the item at the vertical centre as the selection.
 * The wheel's place is one pixel offset, scrollOffset, and position k sits in the centre at k ×
 * itemHeight; drags change it directly through moveTo, while taps, flings and snaps run the
 * Scroller, whose frames computeScroll feeds into moveTo. When the Scroller stops, settle either
 * starts a short snap to the nearest item or, once aligned, ends the scroll and notifies the
 * listeners. The moving flag spans a whole user scroll, while dragging marks a finger in control.
 */
package com.calvetor.ciaowarm.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items (String.valueOf of each data item). The item in the middle is the
 * selected one; dragging or flinging scrolls the wheel, which always comes to rest on an item.
 */
public class WheelPicker extends View {

    /** Told when a user scroll starts, while the middle item changes, and when the wheel rests. */
    public interface WheelChangeListener {
        void onScrollStart(int position);

        void onScrolling(int position);

        void onScrollEnd(int position);
    }

    /** Told when the wheel comes to rest on an item after a user scroll. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop, minFling, maxFling;
    private VelocityTracker velocityTracker;
    private List<?> data = new ArrayList<>();
    private int itemHeight;
    private int scrollOffset;
    private int currentPosition;
    private float lastY, downY;
    private boolean dragging, moving;
    private int textColor = 0xFF999999, selectedTextColor = 0xFF333333;
    private WheelChangeListener wheelChangeListener;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        // Rows are 2.2 times the text size: 18 sp at a density of 3 is 54 px of text, giving 118
        // px rows.
        itemHeight = (int) (paint.getTextSize() * 2.2f);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
    }

    /** The items; the selection is kept where it can be, else moved to the last item. */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        scroller.forceFinished(true);
        moving = false;
        // For empty data size - 1 is -1, and the outer max makes the position 0.
        currentPosition = Math.max(0, Math.min(currentPosition, this.data.size() - 1));
        scrollOffset = currentPosition * itemHeight;
        // The measured width depends on the widest text, so new data needs a new layout.
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    /** Moves the wheel to the item at once, without telling the listeners. */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        moving = false;
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = currentPosition * itemHeight;
        invalidate();
    }

    public void setOnWheelChangeListener(WheelChangeListener listener) {
        this.wheelChangeListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        // Width is the widest text plus padding plus one row height of side margin; height fits
        // five rows.
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2f;
        // Index of the row nearest the centre: an offset of 250 with 100 px rows rounds 2.5 up to
        // 3.
        int middle = Math.round(scrollOffset / (float) itemHeight);
        // Rows that fit in half the view, plus one, so partly visible rows at the edges are drawn
        // too.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setColor(i == middle ? selectedTextColor : textColor);
            // Opacity falls from full at the centre to 30% at the top and bottom edges.
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y - textOffset, paint);
        }
        paint.setColor(Color.LTGRAY);
        paint.setAlpha(255);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty() || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                // Touching a wheel that is still moving makes the next moves drag at once, without
                // the slop, and keeps the lift from counting as a tap.
                dragging = moving;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    startMoving();
                }
                if (dragging) {
                    // Moving the finger down lowers the offset and brings earlier items to the
                    // centre.
                    moveTo(scrollOffset - (int) (event.getY() - lastY));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap above or below the middle moves one item that way
                    int step = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // With a 500 px view and 100 px rows, a tap at y = 320 gives round(0.7) = 1. A
                    // tap on the middle row gives 0, and that zero-length scroll still ends in
                    // settle, which reports the same item as selected.
                    startMoving();
                    scroller.startScroll(0, scrollOffset, 0, clampOffset(scrollOffset + step * itemHeight) - scrollOffset);
                } else if (Math.abs(velocity) > minFling) {
                    // The velocity is negated because a finger moving down lowers the offset; the
                    // fling stays between the first and last items and its end is rounded to a
                    // whole row so it stops on an item.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    scroller.setFinalY(clampOffset(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight));
                } else {
                    // A slow lift snaps to the nearest item.
                    settle();
                }
                dragging = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs during each redraw: while the Scroller is active its current value becomes the
        // offset, and once it stops, settle ends the scroll or starts the final snap.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            invalidate();
        } else if (moving && !dragging) {
            settle();
        }
    }

    private void startMoving() {
        // onScrollStart fires once per scroll, since moving stays true until settle clears it.
        if (!moving) {
            moving = true;
            if (wheelChangeListener != null) {
                wheelChangeListener.onScrollStart(currentPosition);
            }
        }
    }

    /** Snaps to the nearest item, or ends the scroll when already there. */
    private void settle() {
        int target = clampOffset(Math.round(scrollOffset / (float) itemHeight) * itemHeight);
        if (target != scrollOffset) {
            // A 150 ms snap; when it ends, computeScroll calls settle again and the aligned offset
            // takes the branch below.
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 150);
            invalidate();
            return;
        }
        // Only a user scroll sets moving, so setSelectedItemPosition and setData, which clear it,
        // never notify; onScrollEnd comes before onItemSelected.
        if (moving) {
            moving = false;
            if (wheelChangeListener != null) {
                wheelChangeListener.onScrollEnd(currentPosition);
            }
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(currentPosition), currentPosition);
            }
        }
    }

    private void moveTo(int offset) {
        scrollOffset = clampOffset(offset);
        // Clamped to the data so the position stays valid while the offset lies between two rows;
        // onScrolling fires only when the centre item changes.
        int position = Math.max(0, Math.min(data.size() - 1, Math.round(scrollOffset / (float) itemHeight)));
        if (position != currentPosition) {
            currentPosition = position;
            if (wheelChangeListener != null) {
                wheelChangeListener.onScrolling(position);
            }
        }
        invalidate();
    }

    private int maxOffset() {
        // The offset that centres the last item, which is 0 for empty or one-item data.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(maxOffset(), offset));
    }
}
