/*
 * Shows the twelve months as a tappable grid of four columns and three rows, built on the fields
 * and drawing of TableYearChooser. onSizeChanged derives the offsets, gap, cell size and text size
 * from the view's size, and cellX and cellY turn an index into the cell centre that drawItems
 * paints around. A finger lift on a cell up to maxValidIndex sets the current index, redraws and
 * tells the listener; cells past that index ignore taps.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;

import util.DensityUtil;

/**
 * Month picker popup (root of pop_month_table): the month counterpart of TableYearChooser, with
 * the twelve months 0..11 in a grid of four columns and three rows. Cells above the maximum valid
 * index are drawn grey and cannot be chosen.
 */
public class TableChooser extends TableYearChooser {

    public interface OnCurrentItemChangedListener {
        void onCurrentItemChanged(int index);
    }

    private static final int COLUMNS = 4;

    protected int maxValidIndex = 11;
    protected OnCurrentItemChangedListener itemListener;

    public TableChooser(Context context) {
        super(context);
        initMonths();
    }

    public TableChooser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMonths();
    }

    public TableChooser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMonths();
    }

    private void initMonths() {
        itemTexts = new String[12];
        for (int i = 0; i < 12; i++) {
            itemTexts[i] = String.valueOf(i + 1);
        }
        defaultWidth = DensityUtil.dp2px(getContext(), 240);
    }

    @Override
    protected float cellX(int index) {
        // The column is index % 4, and the extra cellGap is the gap left of the first column. With
        // w = 1000 the offset and gap are 40 and a cell is 180 wide, so index 5 (column 1) is
        // centred at 40 + 220 + 90 + 40 = 390.
        return leftOffset + (index % COLUMNS) * (cellWidth + cellGap) + cellWidth / 2 + cellGap;
    }

    @Override
    protected float cellY(int index) {
        return topOffset + (index / COLUMNS) * (cellHeight + cellGap) + cellHeight / 2 + cellGap;
    }

    @Override
    protected void drawItems(Canvas canvas) {
        for (int i = 0; i < itemTexts.length; i++) {
            float x = cellX(i);
            float y = cellY(i);
            // The selected cell gets a rounded background from selectPaint and white text over it.
            if (i == currentIndex) {
                textPaint.setColor(Color.WHITE);
                Path path = new Path();
                path.addRoundRect(new RectF(x - cellWidth / 2, y - cellHeight / 2, x + cellWidth / 2, y + cellHeight / 2),
                        5, 5, Path.Direction.CCW);
                canvas.drawPath(path, selectPaint);
            } else if (i > maxValidIndex) {
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_grey_light));
            } else {
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_pop_chooser_text));
            }
            // Shifting the baseline down by about a third of the text size puts the digits near
            // the vertical middle of the cell.
            canvas.drawText(itemTexts[i], x, y + textSize * .35f, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Any width not fixed by the parent falls back to the 240 dp set in initMonths.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthSize = (int) defaultWidth;
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Three rows of the same cells as the width gives four columns.
            heightSize = (int) (widthSize * 0.6f);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        leftOffset = 0.04f * w;
        topOffset = 0.06f * w;
        cellGap = 0.04f * w;
        cellWidth = (w - 2 * leftOffset - (COLUMNS + 1) * cellGap) / COLUMNS;
        // Three rows share the height left after the top and bottom offsets and four gaps: for
        // 1000 by 600 that is (600 - 120 - 160) / 3, about 106.7, and the text size is 0.45 of the
        // smaller cell side, 48.
        cellHeight = (h - 2 * topOffset - 4 * cellGap) / 3;
        textSize = Math.min(cellHeight, cellWidth) * 0.45f;
        textPaint.setTextSize(textSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            if (index >= 0 && index <= maxValidIndex) {
                currentIndex = index;
                invalidate();
                if (itemListener != null) {
                    itemListener.onCurrentItemChanged(index);
                }
            }
        }
        // True for every event, ACTION_DOWN included, which is what makes the view receive the
        // later ACTION_UP.
        return true;
    }

    public void setMaxValidIndex(int maxValidIndex) {
        this.maxValidIndex = maxValidIndex;
        postInvalidate();
    }

    public void setOnCurrentItemChangedListener(OnCurrentItemChangedListener listener) {
        this.itemListener = listener;
    }
}
