/*
 * Draws a small popup-style chooser: a rounded, shadowed panel with an upward pointer, holding
 * year cells laid out two per row, and reports the year a user taps. onSizeChanged derives every
 * cell size and offset from the view width. cellX and cellY turn an index into a cell center that
 * both drawing and hit testing use. A release on a cell selects it, redraws it highlighted and
 * passes its parsed year to the listener.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import util.DateUtil;
import util.DensityUtil;

public class TableYearChooser extends View {

    /**
     * Receives the tapped cell's text parsed as an int; it is called only when the release lands
     * on a cell.
     */
    public interface OnYearChangedListener {
        void onYearChanged(int year);
    }

    protected Paint fillPaint;
    protected Paint selectPaint;
    protected Paint textPaint;
    protected RectF backgroundRect;
    protected float cellWidth, cellHeight, cellGap;  // gap is row space and column space
    protected float topOffset;
    protected float leftOffset;
    protected float textSize;

    /**
     * Index of the highlighted cell; a value outside itemTexts highlights nothing, since drawItems
     * compares it with each index.
     */
    protected int currentIndex;
    protected float defaultWidth;
    protected final int defaultHeight = 141;

    /**
     * Cell labels, placed in row-major order two per row; they must parse as integers, because a
     * tap passes them through Integer.parseInt.
     */
    protected String[] itemTexts;

    protected OnYearChangedListener yearListener;

    public TableYearChooser(Context context) {
        super(context);
        initPaints();
    }

    public TableYearChooser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TableYearChooser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Puts the background panel and a 14dp-wide triangle into one path, so a single fill gives
     * both the same color and shadow. The triangle starts on the panel's top edge four fifths
     * across the inner width, rises 7dp to an apex and returns along the edge.
     */
    protected void drawArrow(Canvas canvas){
        Path path = new Path();
        path.addRoundRect(backgroundRect, 5, 5, Path.Direction.CCW);
        path.moveTo(leftOffset+(getWidth()-leftOffset*2)*4.0f/5.0f, topOffset);
        path.rLineTo(- DensityUtil.dp2px(getContext(),7), -DensityUtil.dp2px(getContext(),7));
        path.rLineTo(- DensityUtil.dp2px(getContext(),7), DensityUtil.dp2px(getContext(),7));
        path.rLineTo(DensityUtil.dp2px(getContext(),14), 0);
        canvas.drawPath(path, fillPaint);
    }
    protected void drawItems(Canvas canvas){
        for(int i = 0; i<itemTexts.length;i++){
            float x = cellX(i);
            float y = cellY(i);

            // textPaint is shared by all cells, so its color is set again for every cell, white on
            // the selected one.
            if(i == currentIndex){
                textPaint.setColor(Color.WHITE);
                RectF rectF = new RectF(x-cellWidth/2, y-cellHeight/2, x+cellWidth/2, y+cellHeight/2);
                Path path = new Path();
                path.addRoundRect(rectF, 5, 5, Path.Direction.CCW);
                canvas.drawPath(path, selectPaint);
            }else{
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_pop_chooser_text));
            }
            // CENTER alignment centers the text horizontally; moving the baseline down by 0.35 of
            // the text size puts the glyphs near the cell's vertical middle.
            canvas.drawText(itemTexts[i], x, y+textSize*.35f, textPaint);
        }
    }

    /**
     * The column is index % 2, and each column step is one cell plus one gap. With w = 282
     * (cellWidth 80, gap 30, leftOffset 16), index 0 centers at 86 and index 1 at 196.
     */
    protected float cellX(int index){
        return leftOffset + (index%2)*(cellWidth+cellGap) + cellWidth/2 + cellGap;
    }

    protected float cellY(int index){
        return topOffset + (index/2)*(cellHeight+cellGap) + cellHeight/2 + cellGap;
    }

    /**
     * Each hit area reaches half a gap beyond its cell on every side, so neighbouring areas meet
     * without overlapping; returns -1 when the point misses every cell.
     */
    protected int indexAt(float x, float y){
        for(int i=0; i<itemTexts.length;i++){
            float thisX = cellX(i);
            float thisY = cellY(i);
            if(Math.abs(thisX - x) < (cellWidth+cellGap)/2
                    && Math.abs(thisY - y) <(cellHeight+cellGap)/2){
                return i;
            }
        }
        return -1;
    }

    protected void initPaints(){
        // A software layer lets the shadow layer set on fillPaint show on the panel.
        setLayerType(LAYER_TYPE_SOFTWARE, fillPaint);

        defaultWidth = DensityUtil.dp2px(getContext(), 141);

        itemTexts = new String[]{""+(DateUtil.getCurrentYear()-1), ""+DateUtil.getCurrentYear()};

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_pop_chooser_bg));
        fillPaint.setShadowLayer(DensityUtil.dp2px(getContext(),8), 0, DensityUtil.dp2px(getContext(),2), ContextCompat.getColor(getContext(), R.color.ciaowarm_pop_chooser_bg_shadow));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(MainApplication.defaultTypeface);
        textPaint.setTextAlign(Paint.Align.CENTER);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(0xFF1DABF5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrow(canvas);
        drawItems(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the width becomes the 141dp default and the height 74/141 of the width
        // (0.5248227), matching the ratios in onSizeChanged; other modes keep the given size.
        if(widthMode == MeasureSpec.AT_MOST){
            widthSize = (int)defaultWidth;
        }
        if(heightMode == MeasureSpec.AT_MOST){
            heightSize = (int)(widthSize* 0.5248227f);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All sizes are fractions of the width on a 141-unit design: cell 40 by 22, gap 15, left
        // margin 8, top margin 11. For w = 282 that gives 80 by 44 cells and a 30 gap.
        cellWidth = 0.28368795f * w;
        cellHeight = 0.15602838f * w;
        cellGap = 0.10638298f * w;
        leftOffset = 0.056737587f * w;
        topOffset = 0.07801419f * w;
        // The text size equals the gap, so labels scale with the view.
        textSize = cellGap;
        textPaint.setTextSize(textSize);

        // The panel is inset by the margins on all sides; the strip above topOffset holds the
        // pointer from drawArrow.
        backgroundRect = new RectF(leftOffset, topOffset, w-leftOffset, h-topOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is acted on; returning true for every event keeps the gesture in this
        // view, so the ACTION_UP arrives.
        if(event.getAction() == MotionEvent.ACTION_UP){
            int index = indexAt(event.getX(), event.getY());
            if(index>=0 && index<itemTexts.length){
                currentIndex = index;
                invalidate();
                if(yearListener != null){
                    yearListener.onYearChanged(Integer.parseInt(itemTexts[currentIndex]));
                }
            }
        }
        return true;
    }

    /**
     * No range check is made; postInvalidate allows the call from a thread other than the UI
     * thread.
     */
    public void setCurrentIndex(int index){
        currentIndex = index;
        postInvalidate();
    }

    public void setItemTexts(String[] itemTexts) {
        this.itemTexts = itemTexts;
        postInvalidate();
    }

    public void setOnYearChangedListener(OnYearChangedListener listener){
        this.yearListener = listener;
    }
}
