/*
 * A lined-paper view: onDraw strokes rowCount+1 dashed horizontal rules, then copies an offscreen
 * bitmap of text over them. setContents renders the given cells into that bitmap through
 * drawContents, placing each cell by its row and column index. onSizeChanged derives the line
 * spacing and text size from the height, so setContents gives the intended layout only after the
 * view has been sized. The content bitmap is not rebuilt when the size changes later.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;

import java.util.List;

public class Letter extends View {
    /**
     * One piece of text at a row and column index; highlighted selects the highlight paint when
     * the cell is drawn.
     */
    public static class Cell{
        private boolean highlighted;
        private int row;
        private int column;
        private String text;

        public Cell(boolean highlighted, int row, int column, String text) {
            this.highlighted = highlighted;
            this.row = row;
            this.column = column;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }
    }
    private int paddingTop;
    private int paddingLeft;
    private int rowHeight;
    private float lineSpacing;
    private Paint gridPaint, bitmapPaint;
    private TextPaint textPaint, highlightTextPaint;
    private PathEffect effect;
    private Path gridPath;
    private List<Cell> cells;
    private static Typeface typeface;
    private float highlightTextSize;
    private int greyLightColor, greyDarkColor, greenColor;

    private Bitmap contentBitmap, backgroundBitmap;
    private int rowCount;
    private PorterDuffXfermode clearXfermode;

    public Letter(Context context) {
        super(context);
        initPaints();
    }

    public Letter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public Letter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The paddings, rowHeight and the initial lineSpacing are raw pixels, and onSizeChanged
     * replaces lineSpacing. Each instance loads the typeface from assets into a static field that
     * all instances share.
     */
    private void initPaints() {
        paddingLeft = 30;
        paddingTop = 30;
        rowHeight = 30;
        lineSpacing = 30;
        rowCount = 15;
        greyLightColor = this.getResources().getColor(R.color.ciaowarm_grey_light);
        greyDarkColor = this.getResources().getColor(R.color.ciaowarm_grey_dark);
        greenColor = this.getResources().getColor(R.color.ciaowarm_green);
        typeface = Typeface.createFromAsset(getResources().getAssets(),"fonts/QianTuBiFengShouXieTi-2.ttf");
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(greyLightColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(greyDarkColor);
        textPaint.setTypeface(typeface);

        highlightTextPaint = new TextPaint();
        highlightTextPaint.setAntiAlias(true);
        highlightTextPaint.setTextAlign(Paint.Align.LEFT);
        highlightTextPaint.setColor(greenColor);
        highlightTextPaint.setTypeface(typeface);

        // Dashes are 5 px on and 5 px off, starting at phase 0.
        effect = new DashPathEffect(new float[]{5, 5}, 0);
        gridPaint.setPathEffect(effect);
        gridPath = new Path();
        // 使用软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    }
    /**
     * Returns a w by h bitmap filled with one solid colour; onSizeChanged keeps it in
     * backgroundBitmap.
     */
    private static Bitmap createBackground(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xff66aaff);
        canvas.drawRect(0,0,w,h,fillPaint);
        return bitmap;
    }
    /**
     * Works as a cursor over the cells. At each (row, column) it scans the whole list, draws the
     * first match and advances x by its width. If the row has cells but none at this column, it
     * moves to the next row at x 0; if no cell is in the row, it stops. Rows and columns must
     * therefore run from 0 without gaps. Cells A at (0,0), B at (0,1) and C at (1,0) are all
     * drawn, but a row 2 after a missing row 1 is never reached.
     */
    private Bitmap drawContents(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (cells != null && cells.size() > 0) {
            int currentRow = 0, currentColumn = 0;
            int x = 0;
            boolean finished = false;
            // Added to the row's top so that the baseline sits 0.7 of a line below it, with the
            // text half a line high.
            float textHorizontalOffset = lineSpacing * 0.7f;
            // 按行、列顺序逐个绘制文字，当前行找不到下一列时换行，找不到当前行时结束
            while (!finished) {
                boolean itemInRow = false;
                boolean itemExists = false;
                for (Cell cell : cells) {
                    if (cell.getRow() == currentRow) {
                        itemInRow = true;
                    }
                    if (cell.getRow() == currentRow && cell.getColumn() == currentColumn) {
                        canvas.drawText(cell.getText(), paddingLeft + x, paddingTop + currentRow * lineSpacing + textHorizontalOffset, cell.highlighted?highlightTextPaint:textPaint);
                        // Width is measured with textPaint even for highlighted cells; both paints
                        // share the typeface and size, so the advance is the same.
                        x = (int) (x + textPaint.measureText(cell.getText()));
                        currentColumn++;
                        itemExists = true;
                        break;
                    }
                }

                if (itemInRow && !itemExists) {
                    currentRow++;
                    currentColumn = 0;
                    x = 0;
                }
                if (!itemInRow) {
                    currentColumn = 0;
                    currentRow = 0;
                    finished = true;
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs rowCount+1 times, giving 16 rules for 15 rows. Once onSizeChanged has set
        // lineSpacing, the rules run from paddingTop to the height minus paddingTop and are inset
        // by paddingLeft on both sides.
        for (int i = 0; i <= rowCount; i++) {
            gridPath.moveTo(paddingLeft, paddingTop + i * lineSpacing);
            gridPath.lineTo(getWidth()-paddingLeft, paddingTop + i * lineSpacing);
        }
        canvas.drawPath(gridPath, gridPaint);
        if (contentBitmap != null) {
            canvas.drawBitmap(contentBitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Width is taken as given. Under AT_MOST the height becomes rowHeight*rowCount = 30*15 = 450
     * px; otherwise it is the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int autoWidthSize;
        int autoHeightSize;
        autoWidthSize = width;
        if (heightMode == MeasureSpec.AT_MOST) {
            autoHeightSize = rowHeight * rowCount;
        } else {
            autoHeightSize = height;
        }
        setMeasuredDimension(autoWidthSize, autoHeightSize);
    }

    /**
     * Fits rowCount rows between the top and bottom padding: for h 450, lineSpacing is (450-60)/15
     * = 26 and the text size is 13.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineSpacing = 1.0f * (h - paddingTop * 2)/rowCount;
        highlightTextSize = lineSpacing * 0.5f;
        textPaint.setTextSize(highlightTextSize);
        highlightTextPaint.setTextSize(highlightTextSize);
        backgroundBitmap = createBackground(w, h);
    }

    /**
     * Renders at the current size, so it must be called after layout, because Bitmap.createBitmap
     * throws for a zero width or height. Cells are drawn only here, so later changes to the list
     * appear only after another call.
     */
    public void setContents(List<Cell> cells) {
        this.cells = cells;
        contentBitmap = drawContents(getWidth(), getHeight());
        postInvalidate();
    }
}
