/*
 * A swipeable schedule row: a FrameLayout holds an inflated content layout that the user drags
 * left to show edit and delete icons, which onDraw paints to the right of it. onTouchEvent records
 * the press and slides the content through moveContent while dragging. On release it either
 * animates the menu open or closed with smoothOpenMenu or smoothCloseMenu, which start two
 * ScrollerCompat instances that computeScroll polls, or it reports click, edit or delete to the
 * ScheduleItemListener. The setters change labels, switch colours, alpha and the background bitmap
 * only when a value differs from the stored fields.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import util.DensityUtil;
import utils.ScheduleTextUtil;

public class HeatingItem
        extends FrameLayout {

    /**
     * These are shared by every item and loaded once, when the class initialises, through the
     * application instance. MainApplication.getInstance() must therefore already return the
     * running application at that point. setModeAndEnable picks one of these six as modeBitmap.
     */
    protected static Bitmap sleepOnBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_sleep_on)).getBitmap();
    protected static Bitmap sleepOffBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_sleep_off)).getBitmap();
    protected static Bitmap sleepBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_sleep)).getBitmap();
    protected static Bitmap leaveOnBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_leave_on)).getBitmap();
    protected static Bitmap leaveOffBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_leave_off)).getBitmap();
    protected static Bitmap leaveBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_leave)).getBitmap();

    protected View contentView;
    protected Paint paint;
    protected Rect srcRect;
    protected Rect dstRect;
    protected RectF editRect;
    protected RectF deleteRect;
    protected RectF bgRect;

    protected TextView timeText;
    protected TextView modeText;
    protected TextView repeatText;
    protected SwitchView switchView;

    protected int downX;
    protected int downY;

    /**
     * Half the side of the square edit and delete icons and of their hit boxes, scaled from 30
     * units of the 143-dp design width.
     */
    protected float touchSlop;
    protected boolean highlighted = false;
    private ScheduleItemListener schListener;
    private ScrollerCompat openScroller;
    private ScrollerCompat closeScroller;
    protected Bitmap editBitmap;
    protected Bitmap deleteBitmap;
    protected Bitmap modeBitmap;
    protected float centerX;
    protected float centerY;
    protected float editX;
    protected float deleteX;
    /**
     * Leftward drag distance beyond which a release toggles the menu instead of closing it.
     */
    protected float swipeThreshold;
    /**
     * Set before each animation starts. computeScroll reads it to choose which scroller to poll,
     * and moveContent only allows drags in the direction it permits.
     */
    protected boolean menuClosed;
    /**
     * Width in pixels of the revealed area, which is also the full open offset of the content.
     */
    protected int menuWidth;
    protected int positionInList;
    protected float iconPadding;
    protected boolean editPressed;
    protected boolean deletePressed;
    protected boolean itemPressed;


    /**
     * Stored so the setters can skip work when a value is unchanged. All start at zero or false,
     * so a first call that passes those defaults changes nothing on screen.
     */
    protected int startTime;
    protected int endTime;
    protected int repeatDay;
    protected int mode;
    protected boolean enabled;
    /**
     * Reference width in dp of the menu. menuWidth is this value in pixels, and the padding, slop
     * and threshold are fixed fractions of it.
     */
    protected int designWidth = 143; //dp

    public HeatingItem(Context context) {
        this(context, null);
    }

    public HeatingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and given MATCH_PARENT params so that it fills the item;
        // onLayout and moveContent then position it directly.
        contentView=LayoutInflater.from(context).inflate(R.layout.item_heating,null);

        FrameLayout.LayoutParams params=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.setLayoutParams(params);
        this.addView(contentView);
        menuWidth=DensityUtil.dp2px(context,designWidth);
        //FrameLayout 默认不会执行 onDraw，调用下面这句代码让它执行onDraw
        setWillNotDraw(false);
        // For example, if dp2px yields 429 px, iconPadding is 15/143*429 = 45 px, touchSlop is 90
        // px and swipeThreshold is 180 px.
        iconPadding=1.0f*15/designWidth*menuWidth;//上下左右的15距离转换成相对屏幕的

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);//防抖动
        editBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.edit)).getBitmap();
        deleteBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.delete)).getBitmap();
        // Starts as the sleep-off image. dstRect is sized from it and then reused as the source
        // rectangle for whichever modeBitmap is drawn later.
        modeBitmap=sleepOffBitmap;
        srcRect = new Rect();
        // srcRect is sized from the edit bitmap and serves as the source rectangle for both the
        // edit and the delete icon in onDraw.
        srcRect.set(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
        dstRect = new Rect();
        dstRect.set(0,0,modeBitmap.getWidth(),modeBitmap.getHeight());
        editRect = new RectF();
        deleteRect = new RectF();
        bgRect = new RectF();

        touchSlop = 30/ (float)designWidth * menuWidth;
        menuClosed = true;
        openScroller = ScrollerCompat.create(getContext());
        closeScroller = ScrollerCompat.create(getContext());

        swipeThreshold = 60/ (float)designWidth * menuWidth;

        editPressed = false;
        deletePressed = false;
        itemPressed = false;

        switchView = contentView.findViewById(R.id.switchView);
        timeText = contentView.findViewById(R.id.tvTime);
        modeText = contentView.findViewById(R.id.tvMode);
        repeatText = contentView.findViewById(R.id.tvRepeatDay);

        // Forwards a toggle to the listener, then re-applies the current mode with the new enabled
        // flag so that alpha and the background bitmap follow the switch.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView switchView) {
                if (schListener != null) {
                    schListener.onToggled(true);
                }
                setModeAndEnable(mode, true);
            }

            @Override
            public void onClosed(SwitchView switchView) {
                if (schListener != null) {
                    schListener.onToggled(false);
                }
                setModeAndEnable(mode, false);
            }
        });
        // Initial content: the times are 8*60+30 = 510 and 18*60 = 1080. repeatDay 0x80 differs
        // from the zero field and is at least 0x80, so setRepeatDay hides the item until real data
        // arrives.
        setLeaveData(8 * 60 + 30, 18 * 60, 0, 0x80, true);
    }
    /**
     * Follows a drag offset dis, the finger x minus the down x. Leftward moves apply only while
     * the menu is closed and smaller than menuWidth; with menuWidth 429, dis -100 places the
     * content from -100 to width-100. Rightward moves apply only while the menu is open and shift
     * the content back from -menuWidth.
     */
    private void moveContent(int dis) {
        if (dis < 0 && dis > -menuWidth && menuClosed) {//向左移动
            contentView.layout(dis, contentView.getTop(), contentView.getWidth() + dis, contentView.getBottom());
        } else if (dis > 0 && dis < menuWidth && !menuClosed) {//向右移动
            contentView.layout(-menuWidth + dis, contentView.getTop(), contentView.getWidth() + dis - menuWidth, contentView.getBottom());
        }
    }

    /**
     * True when x is at or left of the content's current right edge, that is, on the row rather
     * than on the revealed icons.
     */
    protected boolean isXInContent(float x) {
        return x <= contentView.getRight();
    }

    /**
     * Tests a square hit box of half-side touchSlop around the delete icon's centre. deleteX comes
     * from the last onDraw and centerY from the last onLayout.
     */
    protected boolean isDeleteHit(float x, float y) {
        return Math.abs(x - deleteX) <= touchSlop && Math.abs(y - centerY) <= touchSlop;
    }
    /**
     * Called during drawing. It advances whichever scroller matches menuClosed and moves the
     * content so that its left edge is the negative of the scroller's x. postInvalidate causes
     * another draw, and so another call, until computeScrollOffset returns false at the end of the
     * animation.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!menuClosed) {//判断菜单是否关闭
            if (openScroller.computeScrollOffset()) {
                Log.i("HeatingItem","computeOpenScroll"+openScroller.getCurrX());
                contentView.layout(-openScroller.getCurrX(), contentView.getTop(), -openScroller.getCurrX() + contentView.getWidth(), contentView.getBottom());

                postInvalidate();
            }
        } else {
            if (closeScroller.computeScrollOffset()) {
                Log.i("HeatingItem","computeCloseScroll"+openScroller.getCurrX());
                contentView.layout(-closeScroller.getCurrX(), contentView.getTop(), -closeScroller.getCurrX() + contentView.getWidth(), contentView.getBottom());
                postInvalidate();
            }
        }
    }
    /**
     * The same square test as isDeleteHit, centred on editX.
     */
    protected boolean isEditHit(float x, float y) {
        return Math.abs(x - editX) <= touchSlop && Math.abs(y - centerY) <= touchSlop;
    }
    /**
     * Sends -1 to setModeAndEnable. -1 matches no case of its switch, so the mode label, switch
     * colours, alpha and modeBitmap stay as they were; only the enabled state and the switch are
     * updated.
     */
    public void setLeaveData(int startTime, int endTime, int mode, int repeatDay, boolean enabled) {
        setTime(startTime, endTime);
        setModeAndEnable(-1,
                enabled);
        setRepeatDay(repeatDay);
    }
    /**
     * Animates the content from its current left edge back to 0, with start = -left and delta =
     * left; from left -429 the scroller runs from 429 to 0 over 350 ms. menuClosed is set first so
     * that computeScroll polls closeScroller.
     */
    public void smoothCloseMenu() {
        menuClosed = true;
        Log.d("HeatingItem","SmoothCloseMenu");
        closeScroller.startScroll(-contentView.getLeft(), 0, +contentView.getLeft(), 0, 350);
        postInvalidate();
    }

    /**
     * Animates the content to left = -menuWidth, with start = -left and delta = menuWidth + left.
     * A drag that left the content at -100, with menuWidth 429, runs from 100 to 429.
     */
    public void smoothOpenMenu() {
        menuClosed = false;
        Log.d("HeatingItem","SmoothOpenMenu");
        Log.d("HeatingItem","sx:"+(-contentView.getLeft()));
        Log.d("HeatingItem","dx:"+(menuWidth+contentView.getLeft()));
        openScroller.startScroll(-contentView.getLeft(), 0, menuWidth+contentView.getLeft(), 0, 350);
        postInvalidate();
    }//在computeScroll结合起来使用可以实现平滑效果

    public int getPositionInList() {
        return positionInList;
    }

    /**
     * Children are drawn after onDraw, so the mode bitmap painted here sits behind the content. It
     * is stretched to the content's bounds, inset by iconPadding on each side, and moves with the
     * content. The icons are squares of side 2*touchSlop to the right of the content's right edge
     * and appear only once the content slides left.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("HeatingItem","onDraw-------");
        bgRect.set(contentView.getLeft() + iconPadding, contentView.getTop(),
                contentView.getRight() - iconPadding, contentView.getBottom());
        canvas.drawBitmap(modeBitmap, dstRect, bgRect, paint);

        // The icon centres are recomputed on every draw from the content's current position, and
        // the hit tests reuse them. With touchSlop 90 and menuWidth 429, editX = right + 90 and
        // deleteX = right + 270 + 24 = right + 294.
        editX = contentView.getRight() + touchSlop;
        deleteX = contentView.getRight() + touchSlop * 3 + 8.0f * menuWidth / designWidth;

        editRect.set(editX - touchSlop, centerY - touchSlop, editX + touchSlop, centerY + touchSlop);
        canvas.drawBitmap(editBitmap, srcRect, editRect, paint);

        deleteRect.set(deleteX - touchSlop, centerY - touchSlop, deleteX + touchSlop, centerY + touchSlop);
        canvas.drawBitmap(deleteBitmap, srcRect, deleteRect, paint);


    }

    /**
     * Records the centre used to align the icons, then places the content at full size at the left
     * edge, so each layout pass replaces any slide offset.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("HeatingItem","onLayout---------");
        centerX = getWidth()/ 2.0f;
        centerY = getHeight()/ 2.0f;
        Log.d("HeatingItem","MH:"+getMeasuredHeight()+" MW:"+getMeasuredWidth());
        contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
    /**
     * Returns true for every event, so this view keeps receiving the rest of the gesture after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                /*
                 * 关键点
                 * 滑动时请求父布局不拦截touch事件，使得列表的滚动不再处理touch事件。
                 * **/

                Log.d("HeatingItem","touch move X" + event.getX());
                // Both offsets are measured from the ACTION_DOWN point, so the content follows the
                // total drag rather than per-event steps.
                int dis = (int) (event.getX() - downX);
                int disY = (int) (event.getY() - downY);
                Log.d("HeatingItem","touch move dis" + dis);
                if (isXInContent(event.getX())) {
                    // Only leftward drags that are more horizontal than vertical slide the row.
                    if (dis < 0 && Math.abs(dis) > Math.abs(disY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveContent(dis);

                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("HeatingItem","touch up");
                // On a release over the content, a leftward drag longer than swipeThreshold
                // toggles the menu. A shorter or rightward drag, or a tap, closes it.
                if (isXInContent(event.getX())) {
                    if (downX - event.getX() > swipeThreshold) {
                        if (menuClosed)
                            smoothOpenMenu();
                        else
                            smoothCloseMenu();
                    } else {
                        smoothCloseMenu();
                    }
                    // A tap is a press that started on the content and moved less than 5 px on
                    // both axes. itemPressed is cleared only when such a tap is reported.
                    if (itemPressed && Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
                        if (schListener != null) {
                            schListener.onClick();
                        }
                        itemPressed = false;
                    }
                } else if (isEditHit(event.getX(), event.getY()) && editPressed && event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("HeatingItem","EDIT Clicked");
                    if (schListener != null) {
                        schListener.onEdit();
                    }
                } else if (isDeleteHit(event.getX(), event.getY()) && deletePressed && event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("HeatingItem","DELETE Clicked");
                    if (schListener != null) {
                        schListener.onDelete();
                    }
                }
                // Restores the unpressed icon images that ACTION_DOWN replaced.
                if (editPressed || deletePressed) {
                    editBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.edit)).getBitmap();
                    deleteBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.delete)).getBitmap();
                    postInvalidate();
                    deletePressed = false;
                    editPressed = false;
                }

                break;

            // The edit and delete boxes are tested before the content, and a pressed icon image
            // appears immediately.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                Log.d("HeatingItem","touch down" + downX);
                if (isEditHit(event.getX(), event.getY())) {
                    editPressed = true;
                    editBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.edit_click)).getBitmap();
                    postInvalidate();
                } else if (isDeleteHit(event.getX(), event.getY())) {
                    deletePressed = true;
                    deleteBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.delete_click)).getBitmap();
                    postInvalidate();
                } else if (isXInContent(event.getX())) {
                    itemPressed = true;
                }
                break;

        }
        return true;
    }
    /**
     * Applies every value while keeping the current highlighted state; each setter skips values
     * that are unchanged.
     */
    public void setData(int startTime, int endTime, int mode, int repeatDay, boolean enabled) {
        setTime(startTime, endTime);
        setModeAndEnable(mode, enabled);
        setRepeatDay(repeatDay);
    }

    public void setModeAndEnable(int mode, boolean enabled) {
        setModeAndEnable(mode, enabled, highlighted);
    }

    public void setOnSchItemListener(ScheduleItemListener schItemListener) {
        this.schListener = schItemListener;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    /**
     * Acts only when the value changes. Values of 0x80 or more hide the whole item with GONE and
     * lower values show it, so 0x80 hides it and 0x7f shows it.
     */
    public void setRepeatDay(int repeatDay) {
        if (this.repeatDay != repeatDay) {
            this.repeatDay = repeatDay;
            repeatText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
            if (repeatDay >= 0x80) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the label only when either bound changes. An endTime of 0 is shown as 24:00 instead
     * of its formatted text.
     */
    public void setTime(int startTime, int endTime) {
        if (this.startTime != startTime || this.endTime != endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            String startTimeString = ScheduleTextUtil.getTimeText(startTime);
            String endTimeString = ScheduleTextUtil.getTimeText(endTime);
            if (endTime == 0) {
                endTimeString = "24:00";
            }
            timeText.setText(startTimeString + " ~ " +endTimeString);
        }
    }
    /**
     * Does nothing unless mode, enabled or highlighted differs from the stored value. Mode 0
     * selects the leave label, bitmaps and switch colours, and modes 1 and 2 share the sleep ones;
     * any other mode changes none of these. When enabled, the labels and switch are drawn at full
     * alpha; when disabled, at 0.7.
     */
    public void setModeAndEnable(int mode, boolean enabled, boolean highlighted) {
        if (this.mode != mode || this.enabled != enabled || this.highlighted != highlighted) {
            this.mode = mode;
            this.enabled = enabled;
            this.highlighted = highlighted;
            switchView.setOpened(enabled);
            switch (mode) {
                case 0:
                    modeText.setText(getContext().getString(R.string.heating_mode_leave));
                    switchView.setColor(0xffd0f27d, 0xffd0f27d, 0xff89b61c, 0xff89b61c);
                    if (enabled) {
                        // When highlighted, the plain leave image is used whatever the enabled
                        // state.
                        modeBitmap = highlighted? leaveBitmap: leaveOnBitmap;
                        modeText.setAlpha(1.0f);
                        repeatText.setAlpha(1.0f);
                        timeText.setAlpha(1.0f);
                        switchView.setAlpha(1.0f);
                    } else {
                        modeBitmap = highlighted? leaveBitmap: leaveOffBitmap;
                        modeText.setAlpha(0.7f);
                        repeatText.setAlpha(0.7f);
                        timeText.setAlpha(0.7f);
                        switchView.setAlpha(0.7f);
                    }
                    break;
                case 1:
                case 2:
                    modeText.setText(getContext().getString(R.string.heating_mode_sleep));
                    switchView.setColor(0xff93daff, 0xff93daff, 0xff1dabf5, 0xff1dabf5);
                    if (enabled) {
                        modeBitmap = highlighted? sleepBitmap: sleepOnBitmap;
                        modeText.setAlpha(1.0f);
                        repeatText.setAlpha(1.0f);
                        timeText.setAlpha(1.0f);
                        switchView.setAlpha(1.0f);
                    } else {
                        modeBitmap = highlighted? sleepBitmap: sleepOffBitmap;
                        modeText.setAlpha(0.7f);
                        repeatText.setAlpha(0.7f);
                        timeText.setAlpha(0.7f);
                        switchView.setAlpha(0.7f);                    }
                    break;

            }
            // Applied after the mode branch, so it replaces that branch's switch colours.
            if (highlighted) {
                switchView.setColor(0xffe3e3e3, 0xffbfbfbf, 0xffe3e3e3, 0xffbfbfbf);
            }
            // modeBitmap is read only in onDraw, so the new image appears only after a redraw.
            postInvalidate();
        }
    }
    /**
     * Like the five-argument setData, but it also sets highlighted.
     */
    public void setData(int startTime, int endTime, int mode, int repeatDay, boolean enabled, boolean highlighted) {
        setTime(startTime, endTime);
        setModeAndEnable(mode, enabled, highlighted);
        setRepeatDay(repeatDay);
    }
}
