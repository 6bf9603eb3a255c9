/*
 * Shows one hot-water schedule row that can be swiped left to reveal edit and delete buttons drawn
 * behind it. The inflated content view fills this FrameLayout. onDraw paints a background image,
 * plus the two buttons just right of the content's right edge, so the buttons appear only as the
 * content slides left. A leftward drag moves the content, and a release animates the menu open or
 * closed through two scrollers advanced in computeScroll. Taps on the content or the buttons go to
 * a ScheduleItemListener, and bindSchedule and setData push times, repeat days, temperature and
 * switch state into the child views, changing only values that differ.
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

public class TankItem extends FrameLayout {

    /**
     * Shared by every item and decoded once when the class loads, which needs the application
     * instance to exist first.
     */
    protected static Bitmap dhwOnBitmap;
    protected static Bitmap dhwOffBitmap;
    protected static Bitmap dhwBitmap;

    static {
        dhwOnBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_dhw_on)).getBitmap();
        dhwOffBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_dhw_off)).getBitmap();
        dhwBitmap = ((BitmapDrawable) MainApplication.getInstance().getResources().getDrawable(R.drawable.schedule_dhw)).getBitmap();
    }

    private ScrollerCompat openScroller;
    private ScrollerCompat closeScroller;
    protected View contentView;

    protected float swipeThreshold; //滑动多少像素需要展开或收起drop menu

    protected float centerX, centerY;
    protected float editCenterX; //编辑按钮的中心位置
    protected float deleteCenterX; //删除按钮的中心位置
    protected float buttonRadius, contentInset;
    /**
     * Menu width in dp; the other sizes are menuWidth scaled by a fraction of this value.
     */
    protected int baseDp = 143;
    protected int menuWidth;

    /**
     * computeScroll reads this flag to pick a scroller, so openMenu and closeMenu set it before
     * starting their animation.
     */
    protected boolean closed = false; //是否已经收起或展开
    protected boolean editPressed, deletePressed, contentPressed; //是否选中编辑、删除、内容按钮

    protected int position; //当前列表中的位置

    protected Paint paint;
    protected Bitmap editBitmap;    //编辑按钮背景
    protected Bitmap deleteBitmap;
    protected Bitmap bitmap;
    protected RectF editRect, deleteRect, contentRect;
    protected Rect editSrcRect, bitmapSrcRect;

    /**
     * Touch-down point, used to measure drag distance and to tell a tap from a swipe on release.
     */
    protected int downX;
    protected int downY;
    private ScheduleItemListener listener;

    //schedule item
    protected SwitchView switchView;
    protected TextView timeText;
    protected TextView repeatDayText;
    protected TextView waterTempText;

    protected int startTime;
    protected int endTime;
    protected int temperature;
    protected int repeatDay;
    protected boolean opened;
    protected boolean enabled = false;

    public TankItem(Context context) {
        this(context, null);
    }

    public TankItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and given MATCH_PARENT params so it fills this item; onLayout
        // places it at the origin.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_tank, null);;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        addView(contentView);

        menuWidth = DensityUtil.dp2px(context, baseDp);

        // FrameLayout skips onDraw by default, and the background and buttons are drawn there.
        setWillNotDraw(false);
        // Sizes here are menuWidth times n/143, which is about n dp: inset 15, button radius 30,
        // swipe threshold 60. At density 3, menuWidth is 429 px and the radius is 90 px.
        contentInset = menuWidth * 15f / baseDp;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        editBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.edit)).getBitmap();
        deleteBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.delete)).getBitmap();

        // bitmapSrcRect is sized from this first image and reused for whichever image later
        // replaces it.
        bitmap = dhwOnBitmap;
        editSrcRect = new Rect();
        editSrcRect.set(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
        bitmapSrcRect = new Rect();
        bitmapSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        editRect = new RectF();
        deleteRect = new RectF();
        contentRect = new RectF();
        buttonRadius = menuWidth * 30f / baseDp;
        closed = true;

        openScroller = ScrollerCompat.create(getContext());
        closeScroller = ScrollerCompat.create(getContext());
        swipeThreshold = menuWidth * 60f / baseDp;
        editPressed = false;
        deletePressed = false;
        contentPressed = false;


        switchView = contentView.findViewById(R.id.switchView);
        timeText = contentView.findViewById(R.id.tvTime);
        repeatDayText = contentView.findViewById(R.id.tvRepeatDay);
        waterTempText = contentView.findViewById(R.id.tvWaterTemp);

        // A switch change goes to the listener first, then restyles the item with the new state
        // while keeping its temperature and enabled flag.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                if(listener != null){
                    listener.onToggled(true);
                }
                setModeAndEnable(temperature, true);
            }

            @Override
            public void onClosed(SwitchView view) {
                if(listener != null){
                    listener.onToggled(false);
                }
                setModeAndEnable(temperature, false);
            }
        });

        //同时设置时间和生效日期
        bindSchedule(510, 1080, 30, 0X00000080, true);
    }


    /**
     * While closed, a negative offset between 0 and -menuWidth pulls the content left. While open,
     * a positive offset under menuWidth moves it back from the fully open place. Other offsets are
     * ignored, so the content never passes the menu width or moves right of its origin.
     */
    private void moveContent(int offset) {
        if (offset < 0 && offset > -menuWidth && closed) {
            //close时只能拉出
            contentView.layout(offset, contentView.getTop(),
                    contentView.getWidth() + offset,
                    contentView.getBottom());
        } else if (offset > 0 && offset < menuWidth && !closed) {
            //打开时只能拉回去
            contentView.layout(-menuWidth + offset, contentView.getTop(),
                    contentView.getWidth() + offset - menuWidth,
                    contentView.getBottom());
        }
    }

    /**
     * Only x matters: any point left of the content's current right edge counts, wherever the
     * content has been shifted.
     */
    protected boolean isInContentArea(float downX) {
        return downX <= contentView.getRight();
    }

    /**
     * A square hit box of side 2*buttonRadius around the centers computed in the last onDraw.
     */
    protected boolean isOnDeleteButton(float eventX, float eventY){
        return Math.abs(eventX - deleteCenterX) <= buttonRadius
                && Math.abs(eventY - centerY) <= buttonRadius;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // A scroller's current x is how far the content is shifted left, so the content is laid
        // out at -currX; each invalidate brings another call until the animation ends.
        if(!closed){
            if (openScroller.computeScrollOffset()) {
                Log.i("TankItem", "computeOpenScroll" + openScroller.getCurrX());
                contentView.layout(-openScroller.getCurrX(), contentView.getTop(),
                        -openScroller.getCurrX() + contentView.getWidth(),
                        contentView.getBottom());
                postInvalidate();
            }
        }else{
            if (closeScroller.computeScrollOffset()) {
                Log.i("TankItem", "computeCloseScroll" + closeScroller.getCurrX());
                contentView.layout(-closeScroller.getCurrX(), contentView.getTop(),
                        -closeScroller.getCurrX() + contentView.getWidth(),
                        contentView.getBottom());
                postInvalidate();
            }
        }
    }

    protected boolean isOnEditButton(float eventX, float eventY){
        return Math.abs(eventX - editCenterX) <= buttonRadius
                && Math.abs(eventY - centerY) <= buttonRadius;
    }

    public void bindSchedule(int startTime, int endTime, int temperature, int repeatDay, boolean opened) {
        setTime(startTime, endTime);
        setRepeatDay(repeatDay);
        setModeAndEnable(temperature, opened);
    }

    public void closeMenu(){
        closed = true;
        Log.d("TankItem", "SmoothCloseMenu");
        // Animates from the current leftward shift back to zero over 350 ms: content at left -100
        // gives start 100 and dx -100.
        closeScroller.startScroll(-contentView.getLeft(), 0, contentView.getLeft(), 0, 350);
        postInvalidate();
    }

    public void openMenu(){
        closed = false;
        Log.d("TankItem", "SmoothOpenMenu");
        Log.d("TankItem", "sx:"+(-contentView.getLeft()));
        Log.d("TankItem", "dx:"+(menuWidth+contentView.getLeft()));
        // Animates from the current shift to a full menuWidth: with menuWidth 429 and the content
        // at left -50, the start is 50 and dx is 379, ending at left -429.
        openScroller.startScroll(-contentView.getLeft(), 0, menuWidth+contentView.getLeft(), 0, 350);
        postInvalidate();
    }

    public int getPositionInList(){
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("TankItem", "onDraw-------");

        // The background image fills the content's bounds less contentInset on each side and moves
        // with the content.
        contentRect.set(contentView.getLeft() + contentInset, contentView.getTop(),
                contentView.getRight() - contentInset,
                contentView.getBottom());
        canvas.drawBitmap(bitmap, bitmapSrcRect, contentRect, paint);
        // draw edit button
        editCenterX = contentView.getRight() + buttonRadius;
        deleteCenterX = contentView.getRight() + 3 * buttonRadius + 8f * menuWidth / baseDp;
        editRect.set(editCenterX - buttonRadius, centerY - buttonRadius, editCenterX
                + buttonRadius, centerY + buttonRadius);
        canvas.drawBitmap(editBitmap, editSrcRect, editRect, paint);
        deleteRect.set(deleteCenterX - buttonRadius, centerY - buttonRadius, deleteCenterX
                + buttonRadius, centerY + buttonRadius);
        canvas.drawBitmap(deleteBitmap, editSrcRect, deleteRect, paint);

    }

    /**
     * Lays out the single child itself at the origin with the full measured size; centerY from
     * here gives the vertical middle for the buttons.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("TankItem", "onLayout---------");

        centerX = getWidth() / 2.0f;
        centerY = getHeight() / 2.0f;

        Log.d("TankItem", "MH:"+getMeasuredHeight()+" MW:"+getMeasuredWidth());

        contentView.layout(0, 0,
                getMeasuredWidth(), getMeasuredHeight());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                Log.d("TankItem", "touch down"+downX);

                // The button checks come first because the buttons lie right of the content's edge
                // and are reachable only once it is shifted; a press swaps in the pressed image.
                if (isOnEditButton(event.getX(), event.getY())) {
                    // 编辑按钮
                    editPressed = true;
                    editBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.edit_click)).getBitmap();
                    postInvalidate();
                } else if (isOnDeleteButton(event.getX(), event.getY())) {
                    // 删除按钮
                    deletePressed = true;
                    deleteBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.delete_click)).getBitmap();
                    postInvalidate();
                } else if(isInContentArea(event.getX())){
                    contentPressed = true;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("TankItem", "touch up");

                // A release left of the content's edge after leftward travel beyond swipeThreshold
                // toggles the menu; any other release there closes it.
                if(isInContentArea(event.getX())){
                    // content被放开了
                    if (downX - event.getX() > swipeThreshold) {
                        if (closed) {
                            openMenu();
                        } else {
                            closeMenu();
                        }
                    }else{
                        closeMenu();
                    }

                    // A tap is a release within 5 px of the down point on both axes, after a down
                    // on the content; onClick fires after closeMenu has started.
                    if(contentPressed
                            && Math.abs(downX-event.getX())<5
                            && Math.abs(downY-event.getY())<5
                    ){
                        //点击了子项目，去编辑计划
                        //通知上级去进入schedule详细页面
                        if(listener != null){
                            listener.onClick();
                        }
                        contentPressed = false;
                    }

                }else if(isOnEditButton(event.getX(), event.getY())
                        && editPressed
                        && action == MotionEvent.ACTION_UP
                ){
                    // 编辑按钮放开了
                    Log.d("TankItem", "EDIT Clicked");
                    //通知上级去进入schedule详细页面
                    if (listener != null) {
                        // Edit and delete fire only on ACTION_UP, never on CANCEL, and only when
                        // the press began on that same button.
                        listener.onEdit();
                    }

                } else if(isOnDeleteButton(event.getX(), event.getY())
                        && deletePressed
                        && action == MotionEvent.ACTION_UP
                ){
                    // 删除按钮放开了
                    Log.d("TankItem", "DELETE Clicked");
                    if (listener != null) {
                        listener.onDelete();
                    }

                }
                // Whatever the outcome, a release restores the normal button images and clears
                // both press flags.
                if(editPressed || deletePressed){
                    editBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.edit)).getBitmap();
                    deleteBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.delete)).getBitmap();
                    postInvalidate();

                    deletePressed = false;
                    editPressed = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("TankItem", "touch move X"+event.getX());
                // dis is horizontal travel from the down point (negative when dragging left) and
                // hmove is the vertical travel. Only a leftward drag larger than its vertical
                // travel moves the content, and the parent is then told not to intercept, so an
                // enclosing list does not take the gesture as a scroll.
                int dis = (int) (event.getX() - downX);
                int hmove = (int) (event.getY() - downY);
                Log.d("TankItem", "touch move dis"+dis);
                if (isInContentArea(event.getX())) {
                    if (dis < 0 && Math.abs(dis) > Math.abs(hmove)) {
                        getParent().requestDisallowInterceptTouchEvent(true);

                        moveContent(dis);
                    }
                }
                break;
        }
        return true;
    }

    public void setData(int startTime, int endTime, int temperature, int repeatDay, boolean opened, boolean enabled){
        setTime(startTime, endTime);
        setRepeatDay(repeatDay);
        setModeAndEnable(temperature, opened, enabled);
    }

    /**
     * Passes its boolean as the opened state and keeps the current enabled flag; the switch
     * listener calls it.
     */
    public void setModeAndEnable(int temperature, boolean enabled){
        setModeAndEnable(temperature, enabled, this.enabled);
    }

    public void setOnSchItemListener(ScheduleItemListener listener) {
        this.listener = listener;
    }

    public void setPositionInList(int position){
        this.position = position;
    }

    /**
     * Text and visibility change only when the value differs. A value of 128 or more hides the
     * whole item with GONE; a smaller value shows it.
     */
    public void setRepeatDay(int repeatDay) {
        if(this.repeatDay != repeatDay) {
            this.repeatDay = repeatDay;
            repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(this.repeatDay));

            if(repeatDay >= 128) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTime(int startTime, int endTime) {
        if(this.startTime != startTime || this.endTime != endTime) {
            this.startTime = startTime;
            this.endTime = endTime;

            String startTimeStr = ScheduleTextUtil.getTimeText(startTime);
            String endTimeStr = ScheduleTextUtil.getTimeText(endTime);
            // An end time of 0 is shown as 24:00, so a range ending at midnight reads as the end
            // of the day.
            if(endTime == 0) endTimeStr = "24:00";
            timeText.setText(startTimeStr + " ~ " + endTimeStr);
        }

    }

    public void setModeAndEnable(int temperature, boolean opened, boolean enabled) {
        // Does nothing when temperature, opened and enabled all equal the stored values.
        if(this.temperature != temperature || this.opened != opened || this.enabled != enabled) {
            this.temperature = temperature;
            this.opened = opened;
            this.enabled = enabled;

            switchView.setOpened(this.opened);
            waterTempText.setText(temperature + "°C");

            // Enabled always shows dhwBitmap; otherwise the image follows opened. An item that is
            // not opened has its texts and switch dimmed to 70% alpha.
            if (opened) {
                bitmap = enabled ? dhwBitmap : dhwOnBitmap;
                repeatDayText.setAlpha(1.0f);
                timeText.setAlpha(1.0f);
                waterTempText.setAlpha(1.0f);
                switchView.setAlpha(1.0f);
            } else {
                bitmap = enabled ? dhwBitmap : dhwOffBitmap;
                repeatDayText.setAlpha(0.7f);
                timeText.setAlpha(0.7f);
                waterTempText.setAlpha(0.7f);
                switchView.setAlpha(0.7f);
            }

            // Enabled items get a gray switch palette, others a blue one.
            if (enabled) {
                switchView.setColor(0xFFE3E3E3, 0xFFBFBFBF, 0xFFE3E3E3, 0xFFBFBFBF);
            } else {
                switchView.setColor(0xFF93DAFF, 0xFF93DAFF, 0xFF1DABF5, 0xFF1DABF5);
            }

            postInvalidate();
        }
    }
}
