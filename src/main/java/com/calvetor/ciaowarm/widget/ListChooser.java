/*
 * Draws a popup list as one custom view: a rounded, shadowed panel with a small arrow at its top
 * center, a title row with a scan icon, and one row per string below it. onMeasure sizes the panel
 * from the widest text and the row count, onSizeChanged stores the horizontal center, and onLayout
 * builds the panel, icon and clip rectangles from both, so drawing relies on that order. At most
 * five and a half rows show at once. Vertical drags scroll the rows, and a tap becomes a row index
 * that is reported as a title click or an item position, or hides the view.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import util.DensityUtil;

public class ListChooser extends View {
    protected Paint backgroundPaint, linePaint, textPaint, miscPaint, bitmapPaint;
    protected RectF backgroundRect, iconRect;
    protected Rect iconBounds;
    /**
     * Decoded once when the class loads and shared by every instance, so the application instance
     * must exist before the first ListChooser is made.
     */
    protected static Bitmap scanIcon;
    protected float lineInset, textSize, itemHeight, paddingTop, paddingX, centerX, centerY;
    protected int popupWidth, popupHeight;
    protected String title;
    protected String[] textList;
    protected OnItemChosenListener itemChosenListener;
    /**
     * scrollOffset stays between minScrollOffset and 0, where 0 shows the title row at the top.
     * touchX and touchY stay 0 until a move arrives in a gesture, and the tap test relies on this.
     */
    private float touchY, touchX, touchDownY, touchDownX, scrollOffset, scrollOffsetAtDown, minScrollOffset = 0f, contentWidth;
    private RectF clipRect;

    static {
        scanIcon = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.icon_scan, null);
    }

    public ListChooser(Context context) {
        super(context);
        initPaints();
    }

    public ListChooser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ListChooser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * draw the bg bar;
     */
    protected void drawArrow(Canvas canvas) {
        Path arrow = new Path();
        arrow.addRoundRect(backgroundRect, 5f, 5f, Path.Direction.CCW);
        // The apex sits 1dp below the top and the 14dp base lies 8dp down, where the panel's top
        // edge starts at paddingTop, so arrow and panel fill as one shape.
        arrow.moveTo(getWidth() / 2f, DensityUtil.dp2px(getContext(), 1f));
        arrow.rLineTo(-DensityUtil.dp2px(getContext(), 7f), DensityUtil.dp2px(getContext(), 7f));
        arrow.rLineTo(DensityUtil.dp2px(getContext(), 14f), 0);
        arrow.rLineTo(-DensityUtil.dp2px(getContext(), 7f), -DensityUtil.dp2px(getContext(), 7f));
        canvas.drawPath(arrow, backgroundPaint);
    }

    /**
     * draw lines;
     */
    protected void drawLines(Canvas canvas) {
        // Line i lies on the top edge of item i, which is row i + 1 because row 0 is the title, so
        // no line follows the last item.
        for (int i = 0; i < textList.length; i ++) {
            canvas.drawLine(centerX - popupWidth / 2f + paddingTop + lineInset, paddingTop + (i + 1) * itemHeight + scrollOffset, centerX + popupWidth / 2f - paddingTop - lineInset, paddingTop + (i + 1) * itemHeight + scrollOffset, linePaint);
        }
    }

    /**
     * draw texts;
     */
    protected void drawItems(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The text starts 28dp in from the content's left edge, which leaves room for the 19dp
        // icon; onMeasure adds the same 28dp to contentWidth. A baseline at 0.65 of a row sits a
        // little below the row's middle, and the items use the same rule.
        canvas.drawText(title == null ? "" : title, centerX - contentWidth / 2f + DensityUtil.dp2px(getContext(), 28f), paddingTop + itemHeight * 0.65f + scrollOffset, textPaint);
        canvas.drawBitmap(scanIcon, iconBounds, iconRect, bitmapPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < textList.length; i ++) {
            String text = textList[i] == null ? "" : textList[i];
            canvas.drawText(text, centerX, paddingTop + (i + 1) *itemHeight + itemHeight * 0.65f + scrollOffset, textPaint);
        }
    }

    /**
     * With paddingTop 8dp, itemHeight 41dp and no scroll, y = 70dp gives (70 - 8) / 41 = 1.5,
     * truncated to 1, the first item. The cast truncates toward zero, so any y from 0 to the
     * bottom of the title row gives 0.
     */
    protected int getItemIndex(float x, float y) {
        return (int) ((y - paddingTop - scrollOffset) / itemHeight);
    }

    protected void initPaints() {
        //set the layer type to meet the dropShadow;
        setLayerType(View.LAYER_TYPE_SOFTWARE, backgroundPaint);
        // An empty array lets measuring, drawing and touch run before setTextList, showing only
        // the title row.
        textList = new String[0];
        title = MainApplication.getInstance().getString(R.string.heating_add_device);
        itemHeight = DensityUtil.dp2px(getContext(), 41f);
        textSize = DensityUtil.dp2px(getContext(), 16f);
        paddingTop = DensityUtil.dp2px(getContext(), 8f);
        paddingX = DensityUtil.dp2px(getContext(), 26f);
        lineInset = DensityUtil.dp2px(getContext(), 15f);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_pop_chooser_bg));
        backgroundPaint.setShadowLayer(DensityUtil.dp2px(getContext(), 8f), 0, DensityUtil.dp2px(getContext(), 2f), 0x300561D2);
        backgroundPaint.setAlpha(255 - 13);
        backgroundPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0x80C0C4CC);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAlpha(127);
        linePaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1f));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_black_3));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(MainApplication.defaultTypeface);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        miscPaint = new Paint();
        miscPaint.setAntiAlias(true);

        iconBounds = new Rect(0, 0, scanIcon.getWidth(), scanIcon.getHeight());
        backgroundRect = new RectF();
        iconRect = new RectF();
        clipRect = new RectF();
    }

    public String[] getTextList() {
        return textList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrow(canvas);
        // Rows are clipped to the panel's vertical span so that scrolled rows vanish at its edges;
        // the arrow and panel are drawn before the clip.
        canvas.save();
        canvas.clipRect(clipRect);
        drawLines(canvas);
        drawItems(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These rectangles are set only here and in the move handler, so a change to centerX,
        // contentWidth or popupHeight shows only after a new layout.
        backgroundRect.set(centerX - popupWidth / 2f + paddingTop, paddingTop, centerX + popupWidth / 2f - paddingTop, popupHeight - paddingTop);
        iconRect.set(centerX - contentWidth / 2f, paddingTop + DensityUtil.dp2px(getContext(), 11f) + scrollOffset, centerX - contentWidth / 2f + DensityUtil.dp2px(getContext(), 19f), paddingTop + DensityUtil.dp2px(getContext(), 30f) + scrollOffset);
        clipRect.set(0, paddingTop, getWidth(), popupHeight - paddingTop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example at density 2 (28dp = 56px, paddingX 52px, paddingTop 16px): an 80px title gives
        // contentWidth 136px, and with a widest item of 150px the width is popupWidth = 150 + 104
        // + 32 = 286px.
        float tempTextWidth = textPaint.measureText(title) + DensityUtil.dp2px(getContext(), 28f), textWidth = 0;
        contentWidth = tempTextWidth;
        for (int i = 0; i < textList.length; i ++) {
            if (textList[i] != null) {
                if (textPaint.measureText(textList[i]) > textWidth) {
                    textWidth = textPaint.measureText(textList[i]);
                }
            }
        }
        textWidth = textWidth > tempTextWidth ? textWidth : tempTextWidth;

        popupWidth = (int) (textWidth + paddingX * 2 + paddingTop * 2);
        // Only AT_MOST takes the computed size; other specs keep theirs, and the panel is still
        // drawn popupWidth wide around the center.
        if (mWidthMode == MeasureSpec.AT_MOST) width = popupWidth;
        // With 8 items there are 9 rows but 5.5 are visible, so the rows may move up 9 - 5.5 = 3.5
        // rows, which is -itemHeight * (8 - 5 + 0.5). Fewer items show every row, so 3 items give
        // 4 rows plus the padding.
        if (textList.length >= 5) {
            popupHeight = (int) (itemHeight * 5.5 + paddingTop * 2);
            minScrollOffset = -itemHeight * (textList.length - 5 + 0.5f);
        }
        else popupHeight = (int)(itemHeight * (textList.length + 1) + paddingTop * 2);

        if (mHeightMode == MeasureSpec.AT_MOST) height = popupHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float sy, ey, sx, ex;
        // Consuming every action keeps the move and up events of the gesture coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                sx = touchDownX;
                sy = touchDownY;
                ex = touchX;
                ey = touchY;
                // If the last move point lies 6px or more from the down point on either axis, the
                // gesture is a drag and nothing is chosen. If no move arrived, touchX and touchY
                // are still 0 and the gesture counts as a tap.
                if ((Math.abs(sx - ex) >= 6 || Math.abs(sy - ey) >= 6) && !(touchX == 0 && touchY == 0));
                else {
                    // With no listener set, a tap does nothing, and the view is not hidden.
                    if (itemChosenListener != null) {
                        // A tap outside the popup hides the view. Inside it, rows 1..n map to
                        // positions 0..n-1, and an index past the last item also hides the view.
                        if (event.getX() >= centerX - popupWidth / 2f && event.getX() <= centerX + popupWidth / 2f && event.getY() >= 0 && event.getY() <= popupHeight) {
                            int index = getItemIndex(event.getX(), event.getY());
                            if (index > 0 && index <= textList.length) itemChosenListener.onItemChosen(index - 1);
                            else if (index == 0) itemChosenListener.onTitleClick();
                            else setVisibility(View.GONE);
                        } else {
                            setVisibility(View.GONE);
                        }
                    }
                }
                // Cleared so that the next gesture counts as a tap unless it moves.
                touchY = 0;
                touchX = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // Each move sets the offset from this base plus the total drag distance, not by
                // adding deltas.
                scrollOffsetAtDown = scrollOffset;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                float distance = touchY - touchDownY;
                // Dragging down past the top stays at 0, and dragging up stops once the last row
                // reaches the bottom.
                if (scrollOffsetAtDown + distance > 0) scrollOffset = 0;
                else if (scrollOffsetAtDown + distance < minScrollOffset) scrollOffset = minScrollOffset;
                else scrollOffset = scrollOffsetAtDown + distance;
                // Moved here because the icon would not otherwise follow the scroll until the next
                // layout.
                iconRect.top = paddingTop + DensityUtil.dp2px(getContext(), 11f) + scrollOffset;
                iconRect.bottom = paddingTop + DensityUtil.dp2px(getContext(), 30f) + scrollOffset;
                postInvalidate();
                break;
        }
        return true;
    }

    public void setOnItemChosenListener(OnItemChosenListener listener) {
        this.itemChosenListener = listener;
    }

    public void setTextList(String[] textList) {
        // requestLayout makes onMeasure recompute the size and the scroll limit; the array is
        // stored as given.
        this.textList = textList;
        requestLayout();
    }

    public interface OnItemChosenListener {
        void onItemChosen(int position);
        void onTitleClick();
    }
}
