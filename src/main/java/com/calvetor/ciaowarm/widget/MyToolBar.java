/*
 * Draws a one-row toolbar as one custom View and turns taps into left, middle or right callbacks.
 * Left is an icon, text and dot from the left margin; middle is text plus a small unfold icon,
 * centered as one block; right is an icon at the right margin and right-aligned text with a dot.
 * Constructors run initDefaults, onSizeChanged sets the center and dp-based sizes, and onDraw
 * paints left, middle, right with one shared textPaint whose size and alignment each step sets.
 * The hit tests measure widths the same way drawing does.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import util.DensityUtil;

public class MyToolBar extends View {
    /**
     * Decoded while the instance is built, after super(context) has run, so getContext() is usable
     * here; left and right both start with the same menu icon.
     */
    protected Bitmap leftIconBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_menu,null);
    protected Bitmap rightIconBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_menu,null);
    protected Bitmap unfoldIconBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_unfold,null);
    protected String leftText;
    protected String rightText;
    protected String middleText;
    protected int leftTextColor;
    protected int rightTextColor;
    protected int defaultTextColor;
    protected Paint bitmapPaint;
    protected Paint textPaint;
    protected Paint dotPaint;

    //内边距
    protected float sideMargin;
    //中间部分文字大小
    protected float middleTextSize;
    //两边部分文字大小
    protected float sideTextSize;
    /**
     * Source rectangle covering the whole unfold bitmap, so drawBitmap scales all of it into
     * middleIconRect.
     */
    protected Rect unfoldIconSrcRect;
    protected float centerX;
    protected float centerY;
    /**
     * Side length of the square unfold icon; it is also the icon's share of the middle block's
     * width and part of the right text's offset.
     */
    protected float iconGap ;
    protected float iconSize;
    /**
     * Destination rectangles are allocated once and only reset with set() on each draw.
     */
    protected RectF leftIconRect;
    protected RectF rightIconRect;
    protected RectF middleIconRect;

    /**
     * Which parts of each item are drawn and hit-tested; initDefaults sets most of them, and flags
     * it leaves untouched, such as middleTextVisible and the dots, start false.
     */
    protected boolean rightIconVisible;
    protected boolean rightTextVisible;
    protected boolean rightDotVisible;
    protected boolean leftIconVisible;
    protected boolean leftTextVisible;
    protected boolean leftDotVisible;
    protected boolean middleIconVisible;
    protected boolean middleTextVisible;
    protected OnItemChosenListener itemChosenListener;
    /**
     * Resource id of the current left icon, returned by getLeftIcon; setRightIcon keeps no such
     * id.
     */
    protected int leftIconRes = R.drawable.icon_menu;

    public MyToolBar(Context context) {
        super(context);
        initDefaults();
    }

    protected void drawLeftItem(Canvas canvas){
        //文字相对于左边距的偏移
        float iconNodeX = 0;
        if(leftIconVisible){
            leftIconRect.set(sideMargin,centerY - iconSize / 2,sideMargin + iconSize,centerY + iconSize / 2);
            canvas.drawBitmap(leftIconBitmap,null,leftIconRect,bitmapPaint);
            // Text starts 7dp after the icon; with the icon hidden it starts right at sideMargin.
            iconNodeX = iconSize + DensityUtil.dp2px(getContext(),7);
        }
        if(leftTextVisible && leftText != null){
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(sideTextSize);
            textPaint.setColor(leftTextColor);
            // The baseline sits 0.4 × text size below centerY, e.g. 19.2px for a 48px font, so the
            // glyph bodies fall around the vertical center.
            canvas.drawText(leftText,sideMargin + iconNodeX,centerY + 0.4f * sideTextSize,textPaint);
            // Restores the default color, since drawMiddleItem draws with textPaint without
            // setting a color of its own.
            textPaint.setColor(defaultTextColor);
        }
        if(leftDotVisible){
            // The dot's center sits 3.5dp in from the bottom-right corner of the icon square and
            // its radius is 3.5dp, so it fills that corner; it is drawn whether or not the icon is
            // visible.
            canvas.drawCircle(sideMargin + iconSize - DensityUtil.dp2px(getContext(),3.5f),centerY + iconSize / 2 - DensityUtil.dp2px(getContext(),3.5f),DensityUtil.dp2px(getContext(),3.5f),dotPaint);
        }
    }

    protected void drawMiddleItem(Canvas canvas){
        if(middleText != null){
            textPaint.setTextSize(middleTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            String shownText = middleText;
            float textWidth = textPaint.measureText(shownText);
            // The 180dp cap is the same limit hitMiddleArea applies when it measures the middle
            // area.
            float maxLength = DensityUtil.dp2px(MainApplication.getAppContext(),180);
            if(textWidth > maxLength){
                if(middleText.length() > 0){
                    //截取字符串
                    float ellipsisWidth = textPaint.measureText("...");
                    // The cut assumes every character has the same width. For example, 20 chars
                    // measuring 400px, with a 360px limit and a 30px ellipsis, keep 20 × 330 / 400
                    // = 16 chars plus "...". The result is kept in shownText, so middleText keeps
                    // the full string.
                    shownText = middleText.substring(0, (int)(middleText.length() * (maxLength - ellipsisWidth) / textWidth)) + "...";
                    // Re-measured so the icon is placed against the shortened text rather than the
                    // original width.
                    textWidth = textPaint.measureText(shownText);
                }
            }
            float textOffset = 0;
            if(middleIconVisible){
                float iconOffset = 0;
                if(middleTextVisible){
                    // With text visible the block is text, a 7dp gap, then the icon: for textWidth
                    // 100px, iconGap 36px and 7dp = 21px, iconOffset is 157 and textOffset 28.5,
                    // so the text spans centerX-78.5 to centerX+21.5 and the icon centerX+42.5 to
                    // centerX+78.5.
                    iconOffset = textWidth + iconGap  + DensityUtil.dp2px(getContext(),7);
                    textOffset = (iconOffset - textWidth) / 2;
                }else{
                    // With text hidden the icon's right edge sits on centerX.
                    iconOffset = 0;
                }
                // The icon is a vertically centered square iconGap wide whose right edge is the
                // block's right edge, centerX + iconOffset/2.
                middleIconRect.set(centerX + iconOffset/2 - iconGap, centerY - iconGap / 2, centerX + iconOffset/2, centerY + iconGap / 2);
                canvas.drawBitmap(unfoldIconBitmap,unfoldIconSrcRect,middleIconRect,bitmapPaint);
            }
            if(middleTextVisible){
                // Center-aligned text is shifted left by textOffset so text and icon stay centered
                // as a pair; it uses defaultTextColor, left there by drawLeftItem.
                canvas.drawText(shownText,centerX - textOffset,centerY + 0.4f * middleTextSize,textPaint);
            }
        }
    }

    protected void drawRightItem(Canvas canvas){
        if(rightIconVisible){
            // The right icon square ends at the right margin.
            rightIconRect.set(getWidth() - sideMargin - iconSize,centerY - iconSize / 2,getWidth() - sideMargin,centerY + iconSize / 2);
            canvas.drawBitmap(rightIconBitmap,null,rightIconRect,bitmapPaint);
        }
        // The right text is measured at sideTextSize and limited to 80dp.
        textPaint.setTextSize(sideTextSize);
        float textWidth = textPaint.measureText(rightText);
        float maxLength = DensityUtil.dp2px(MainApplication.getAppContext(),80);
        if(textWidth > maxLength){
            if(rightText.length() > 0){
                //文字过长时
                float ellipsisWidth = textPaint.measureText("...");
                // The shortened string is written back into rightText, so later draws and
                // hitRightArea work with it; e.g. 10 chars at 300px with a 240px cap and a 30px
                // ellipsis keep 10 × 210 / 300 = 7 chars plus "...".
                rightText = rightText.substring(0, (int)(rightText.length() * (maxLength - ellipsisWidth) / textWidth)) + "...";
                textWidth = textPaint.measureText(rightText);
            }
        }
        if(rightTextVisible && rightText != null){
            // textWidth cancels out, so the offset is (iconGap + 7dp) / 2, e.g. (36 + 21) / 2 =
            // 28.5px, and the right-aligned text ends that far inside the margin.
            float textOffset = (iconGap + textWidth + DensityUtil.dp2px(getContext(),7) - textWidth)/2;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(rightTextColor);
            canvas.drawText(rightText,getWidth() - sideMargin - textOffset ,centerY + 0.4f * sideTextSize,textPaint);
            textPaint.setColor(defaultTextColor);
            if(rightDotVisible){
                // The dot sits on the right margin line, 0.4 × text size above centerY, and is
                // drawn only together with the right text.
                canvas.drawCircle(getWidth() - sideMargin,centerY - 0.4f * sideTextSize,DensityUtil.dp2px(getContext(),3.5f),dotPaint);
            }
        }
    }

    public void setLeftDotVisible(boolean visible){
        leftDotVisible = visible;
        invalidateView();
    }

    public void setRightDotVisible(boolean visible){
        rightDotVisible = visible;
        invalidateView();
    }

    /**
     * @param visible 可见性
     */
    public void setRightTextVisible(boolean visible){
        // Only stores the flag; the change shows on the next redraw, which this setter does not
        // request.
        rightTextVisible = visible;
    }

    /**
     * 判断是否按下左侧区域
     * @param x 点击的x坐标位置
     * @param y 点击的y坐标位置
     * @return 是否按下
     */
    protected boolean hitLeftArea(float x,float y){
        float length = 0;
        if(leftIconVisible){
            length = iconSize + DensityUtil.dp2px(getContext(),7);
        }
        if(leftTextVisible){
            textPaint.setTextSize(sideTextSize);
            length = length + textPaint.measureText(leftText);
        }
        // The left area runs from x = 0 to the end of the unshortened left text, laid out as
        // drawLeftItem places it; y is not checked.
        return x < sideMargin + length;
    }

    /**
     * 判断是否按下中间区域
     * @param x 点击的x坐标位置
     * @param y 点击的y坐标位置
     * @return 是否按下
     */
    protected boolean hitMiddleArea(float x,float y){
        float length = 0;
        if(middleIconVisible){
            length = length + iconGap + DensityUtil.dp2px(getContext(),7);
        }
        this.textPaint.setTextSize(this.middleTextSize);
        // The middle area is symmetric around centerX and is as wide as the icon gap plus the
        // text as drawn, which onDraw shortens to 180dp.
        length = length + Math.min(this.textPaint.measureText(middleText == null ? "" : middleText), DensityUtil.dp2px(getContext(),180));
        // Only x is tested; the area is centered on centerX and excludes its exact edges.
        return x < centerX + length/2 && x > centerX - length/2;
    }

    /**
     * 判断是否按下右侧区域
     * @param x 点击的x坐标位置
     * @param y 点击的y坐标位置
     * @return 是否按下
     */
    protected boolean hitRightArea(float x,float y){
        float length = 0;
        if(rightIconVisible){
            length = iconSize + DensityUtil.dp2px(getContext(),7);
        }
        if(rightTextVisible){
            textPaint.setTextSize(sideTextSize);
            length = length + textPaint.measureText(rightText);
        }
        // The right area starts where the right icon and the current right text begin; y is
        // ignored.
        return x > getWidth() - sideMargin - length;
    }

    /**
     * Runs from each constructor after the field initializers have decoded the bitmaps; sizes are
     * not set here but in onSizeChanged, so drawing and hit tests see zero sizes until the first
     * layout.
     */
    protected void initDefaults() {
        //默认文字
        leftText = "Test";
        middleText = "";
        rightText = "";

        // One color resource serves the left, right and default text colors.
        leftTextColor = defaultTextColor = rightTextColor = ContextCompat.getColor(getContext(),R.color.ciaowarm_black_3);
        rightTextVisible = true;
        leftIconVisible = middleIconVisible = true;
        rightIconVisible = leftTextVisible = false;

        //绘制图片的基本工具
        bitmapPaint = new Paint();
        //抗锯齿
        bitmapPaint.setAntiAlias(true);
        //图片抗锯齿
        bitmapPaint.setFilterBitmap(true);

        //绘制文字基本工具
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(defaultTextColor);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFFFF6C6C);

        // Needs unfoldIconBitmap, which its field initializer decoded before this method runs.
        unfoldIconSrcRect = new Rect(0,0,unfoldIconBitmap.getWidth(),unfoldIconBitmap.getHeight());

        leftIconRect = new RectF();
        middleIconRect = new RectF();
        rightIconRect = new RectF();
    }

    public void invalidateView() {
        // postInvalidate may be called off the UI thread; the redraw then runs on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLeftItem(canvas);
        drawMiddleItem(canvas);
        drawRightItem(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width is always the spec size; with AT_MOST, as for wrap_content, the height is 44dp,
        // otherwise the spec height.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.AT_MOST ? DensityUtil.dp2px(getContext(), 44) : heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers are recomputed on each resize, so the middle block and right item follow the new
        // width.
        centerX = w/2f;
        centerY = h/2f;
        sideMargin = DensityUtil.dp2px(getContext(),15);
        iconSize = DensityUtil.dp2px(getContext(),20);
        iconGap = DensityUtil.dp2px(getContext(),12);
        middleTextSize = DensityUtil.dp2px(getContext(),18);
        sideTextSize = DensityUtil.dp2px(getContext(),16);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP fires a callback, and only with a listener set; left is tested first,
        // then right, then middle, so where areas overlap the earlier test wins, and a tap in none
        // of them does nothing.
        if(ev.getAction() == MotionEvent.ACTION_UP)
            if(itemChosenListener != null){
                if(hitLeftArea(ev.getX(),ev.getY()))
                    itemChosenListener.onLeftClick();
                else if(hitRightArea(ev.getX(),ev.getY()))
                    itemChosenListener.onRightClick();
                else if(hitMiddleArea(ev.getX(),ev.getY()))
                    itemChosenListener.onMiddleClick();
            }
        // Returning true for every event, ACTION_DOWN included, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }

    /**
     * Only stores the six flags; nothing is redrawn until a setter that calls invalidateView or
     * some other redraw.
     */
    public void setAllShow(boolean leftIconVisible, boolean leftTextVisible,
            boolean middleIconVisible, boolean middleTextVisible,
            boolean rightIconVisible, boolean rightTextVisible) {
        this.leftIconVisible = leftIconVisible;
        this.leftTextVisible = leftTextVisible;
        this.middleIconVisible = middleIconVisible;
        this.middleTextVisible = middleTextVisible;
        this.rightIconVisible = rightIconVisible;
        this.rightTextVisible = rightTextVisible;
    }

    public void setLeftIcon(int resId){
        this.leftIconRes = resId;
        // loadIcon also handles drawables that BitmapFactory cannot decode, such as vector XML.
        this.leftIconBitmap = loadIcon(resId);
        invalidateView();
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        invalidateView();
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
        invalidateView();
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
        invalidateView();
    }

    public void setOnItemChosenListener(OnItemChosenListener itemChosenListener) {
        // Replaces any listener set before, including ones wrapped by the other overloads.
        this.itemChosenListener = itemChosenListener;
    }

    public void setRightIcon(int resId){
        this.rightIconBitmap = loadIcon(resId);
        invalidateView();
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        invalidateView();
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        invalidateView();
    }

    public MyToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public MyToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    /**
     * The form stored in itemChosenListener and called by onTouchEvent; the other interfaces are
     * adapted to it.
     */
    public interface OnItemChosenListener{
        void onLeftClick();
        void onRightClick();
        void onMiddleClick();
    }

    /** Same events as OnItemChosenListener. */
    public interface ToolbarItemListener extends OnItemChosenListener {
    }

    /** The left item reported as "back". */
    public interface ItemChosenListener {
        void onBackClick();
        void onRightClick();
        void onMiddleClick();
    }

    /**
     * Same three events under other method names, adapted by the overload further down.
     */
    public interface ToolBarListener {
        void onLeftItemChosen();
        void onMiddleItemChosen();
        void onRightItemChosen();
    }

    public void setOnItemChosenListener(ItemChosenListener listener) {
        // Wraps the listener so onBackClick receives left-area taps; only one listener is stored,
        // so this replaces any earlier one.
        setOnItemChosenListener(new OnItemChosenListener() {
            @Override public void onLeftClick() { listener.onBackClick(); }
            @Override public void onRightClick() { listener.onRightClick(); }
            @Override public void onMiddleClick() { listener.onMiddleClick(); }
        });
    }

    public void setOnItemChosenListener(ToolBarListener listener) {
        setOnItemChosenListener(new OnItemChosenListener() {
            @Override public void onLeftClick() { listener.onLeftItemChosen(); }
            @Override public void onRightClick() { listener.onRightItemChosen(); }
            @Override public void onMiddleClick() { listener.onMiddleItemChosen(); }
        });
    }

    public int getLeftIcon() {
        // Returns the id last passed to setLeftIcon, or icon_menu if none was.
        return leftIconRes;
    }

    public String getMiddleText() {
        return middleText;
    }

    /** Decodes an icon; a drawable that is no bitmap (XML) is drawn into one. */
    protected Bitmap loadIcon(int resId) {
        // BitmapFactory returns null for resources it cannot decode as an image, and those are
        // rendered through their Drawable instead.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, null);
        if (bitmap == null) {
            android.graphics.drawable.Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            // Intrinsic sizes are -1 for drawables without one, so they are raised to 1 and then
            // replaced by 64×64; a sizeless shape and a 24×1 drawable both end up 64×64.
            int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
            if (w <= 1 || h <= 1) { w = 64; h = 64; }
            // The drawable is drawn into a new ARGB_8888 bitmap of that size.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
