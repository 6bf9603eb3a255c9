/*
 * A swipeable schedule row for hot water: the inflated row content can be dragged or animated left
 * to reveal edit and delete buttons, which are drawn on this layout's own canvas to the right of
 * the content, with a schedule icon drawn behind it. Touches flow through onTouchEvent, which
 * moves the content with dragContent or starts one of two scrollers. computeScroll then re-lays
 * the content each frame, and onDraw places the buttons from the content's current right edge. The
 * setters change labels, icon and alpha only when a value differs, and report taps, edits, deletes
 * and switch toggles to the registered listener.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import util.DensityUtil;
import utils.ScheduleTextUtil;

public class DHWItem extends FrameLayout {

    /**
     * Layout reference width: menuWidth is this many dp, and the other sizes are fractions of it.
     * For example, 15/143 of menuWidth is 15 dp converted to pixels.
     */
    protected int designUnit = 143;
    protected boolean enabled = false;

    public DHWItem(Context context) {
        this(context, null);
    }

    public DHWItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The content fills this layout; onLayout later places it at (0,0) at full measured size.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_dhw, null);
        FrameLayout.LayoutParams temp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(temp);
        addView(contentView);

        menuWidth = DensityUtil.dp2px(context, designUnit);

        // A ViewGroup normally skips onDraw, so this is needed for the icon and the buttons to be
        // painted.
        setWillNotDraw(false);
        contentInset = 15f / designUnit * menuWidth;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        editBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.edit)).getBitmap();
        deleteBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.delete)).getBitmap();
        // The static bitmaps are already decoded when the class is initialised, so the icon's
        // source rect can be sized here.
        iconBitmap = scheduleOnBitmap;

        editSrcRect = new Rect();
        editSrcRect.set(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
        iconSrcRect = new Rect();
        iconSrcRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());

        editRect = new RectF();
        deleteRect = new RectF();
        contentRect = new RectF();

        touchRadius = 30f / designUnit * menuWidth;

        closed = true;
        openScroller = ScrollerCompat.create(getContext());
        closeScroller = ScrollerCompat.create(getContext());

        // A left swipe must pass 60 dp to toggle the menu. Shorter swipes close it on release.
        swipeThreshold = 60f / designUnit * menuWidth;
        editPressed = false;
        deletePressed = false;
        tapPending = false;

        switchView = contentView.findViewById(R.id.switchView);
        timeText = contentView.findViewById(R.id.tvTime);
        repeatDayText = contentView.findViewById(R.id.tvRepeatDay);
        waterTempText = contentView.findViewById(R.id.tvWaterTemp);
        dividerView = contentView.findViewById(R.id.divider);

        switchView.setColor(0xFF93DAFF, 0xFF93DAFF, 0xFF1DABF5, 0xFF1DABF5);
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView switchView) {
                if (listener != null)
                    listener.onToggled(true);
                setModeAndEnable(mode, true);
            }

            @Override
            public void onClosed(SwitchView switchView) {
                if (listener != null)
                    listener.onToggled(false);
                setModeAndEnable(mode, false);
            }
        });

        // repeatDay is still 0 here, so 128 counts as a change and setRepeatDay hides the row
        // until a value below 128 is set.
        setTimeRepeatAndEnable(510, 1080, 3, 128, true);
    }

    /**
     * Decoded once per class load through the application instance and shared by every row, so
     * that instance must exist before this class is first used.
     */
    protected static Bitmap scheduleOnBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.schedule_dhw_on, null);
    protected static Bitmap scheduleOffBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.schedule_dhw_off, null);
    protected static Bitmap scheduleHeatingBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.schedule_dhw, null);

    protected int startTime;
    protected int endTime;
    protected int mode;
    protected int repeatDay;
    protected boolean opened;

    protected View contentView;

    protected int menuWidth;

    protected float contentInset;

    protected Paint paint;
    protected Bitmap editBitmap;
    protected Bitmap deleteBitmap;
    protected Bitmap iconBitmap;
    protected Rect editSrcRect; // whole
    protected Rect iconSrcRect; // whole
    protected RectF editRect;
    protected RectF deleteRect;
    protected RectF contentRect;
    protected float editX;
    protected float deleteX;
    protected float centerX;
    protected float centerY;
    protected float touchRadius;

    protected int downX;
    protected int downY;

    protected boolean closed;
    private ScrollerCompat openScroller;
    private ScrollerCompat closeScroller;

    protected float swipeThreshold;
    protected boolean editPressed;
    protected boolean deletePressed;
    protected boolean tapPending;

    protected int positionInList;

    private ScheduleItemListener listener;

    protected SwitchView switchView;
    protected TextView timeText;
    protected TextView repeatDayText;
    protected TextView waterTempText;
    protected View dividerView;

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    /**
     * Runs before the children draw, so the icon sits under the content and the buttons fill the
     * strip the content uncovers. With touchRadius r and menuWidth m, edit is centred r past the
     * content's right edge and delete 3r + 8m/143 past it. At 143 units that is 4·30 + 8 = 128
     * units of the 143-unit menu.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("DHWItem", "onDraw-------");
        contentRect.set(contentView.getLeft() + contentInset,
                contentView.getTop(),
                contentView.getRight() - contentInset,
                contentView.getBottom());
        canvas.drawBitmap(iconBitmap, iconSrcRect, contentRect, paint);
        this.editX = contentView.getRight()+touchRadius;
        this.deleteX = contentView.getRight()+3*touchRadius+menuWidth*8f/designUnit;
        editRect.set(editX-touchRadius, centerY-touchRadius, editX+touchRadius, centerY+touchRadius);
        canvas.drawBitmap(editBitmap, editSrcRect, editRect, paint);
        deleteRect.set(deleteX-touchRadius, centerY-touchRadius, deleteX+touchRadius, centerY+touchRadius);
        // The delete bitmap is scaled using the edit bitmap's source rect.
        canvas.drawBitmap(deleteBitmap, editSrcRect, deleteRect, paint);
    }

    /**
     * The content's right edge moves as it slides, so everything left of it counts as content and
     * the uncovered strip to the right is the menu.
     */
    protected boolean isOnContent(float x) {
        return x <= contentView.getRight();
    }

    /**
     * Hit-testing uses a square of side 2·touchRadius around the button centre, the same square it
     * is drawn into.
     */
    protected boolean isOnDeleteButton(float x, float y) {
        return Math.abs(x-deleteX)<=touchRadius && Math.abs(y-centerY)<=touchRadius;
    }

    protected boolean isOnEditButton(float x, float y) {
        return Math.abs(x-editX)<=touchRadius && Math.abs(y-centerY)<=touchRadius;
    }

    /**
     * Every action returns true, so after a down this view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                Log.d("DHWItem", "touch down" + downX);
                // The pressed bitmap is swapped in at once. The pressed flags let a later up fire
                // only when down and up land on the same button.
                if (isOnEditButton(event.getX(), event.getY())) {
                    editPressed = true;
                    editBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.edit_click)).getBitmap();
                    postInvalidate();
                } else if (isOnDeleteButton(event.getX(), event.getY())) {
                    deletePressed = true;
                    deleteBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.delete_click)).getBitmap();
                    postInvalidate();
                } else if (isOnContent(event.getX())) {
                    tapPending = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("DHWItem", "touch move X" + event.getX());
                int dx = (int)(event.getX() - downX);
                int dy = (int)(event.getY() - downY);
                Log.d("DHWItem", "touch move dis" + dx);
                // Only leftward drags that are more horizontal than vertical move the content. The
                // parent is told not to intercept, so a list cannot claim the gesture as a
                // vertical scroll.
                if (isOnContent(event.getX()) && dx<0 && Math.abs(dx)>Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragContent(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("DHWItem", "touch up");
                if(isOnContent(event.getX())) {
                    // downX - x is the leftward distance. Example: with a threshold of 180 px, a
                    // 200 px left swipe opens a closed menu or closes an open one. A 100 px swipe
                    // always closes.
                    if (downX - event.getX() > swipeThreshold) {
                        if (closed)
                            smoothOpenMenu();
                        else
                            smoothCloseMenu();
                    } else {
                        smoothCloseMenu();
                    }
                    // A tap needs a down on the content and less than 5 px of movement on each
                    // axis.
                    if (tapPending && (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5)) {
                        if (listener != null)
                            listener.onClick();
                        tapPending = false;
                    }
                } else if(isOnEditButton(event.getX(), event.getY()) && editPressed && event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("DHWItem", "EDIT Clicked");
                    if (listener != null)
                        listener.onEdit();
                } else if(isOnDeleteButton(event.getX(), event.getY()) && deletePressed && event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("DHWItem", "DELETE Clicked");
                    if (listener != null)
                        listener.onDelete();
                }
                // Restores the normal button images after any press, whether or not a click fired.
                if(editPressed || deletePressed) {
                    editBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.edit)).getBitmap();
                    deleteBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.delete)).getBitmap();
                    postInvalidate();
                    deletePressed = false;
                    editPressed = false;
                }
                return true;

        }

        return true;
    }

    private void dragContent(int dis) {
        // Applies only while closed and for a drag shorter than the menu. For example, dis = -100
        // lays the content out from -100 to width-100, so 100 px of menu show.
        if(dis<0 && dis>-menuWidth && closed) {
            contentView.layout(dis,
                    contentView.getTop(),
                    contentView.getWidth()+dis,
                    contentView.getBottom());
        } else if(dis>0 && dis<menuWidth && !closed) {
            contentView.layout(-menuWidth+dis,
                    contentView.getTop(),
                    contentView.getWidth()+dis-menuWidth,
                    contentView.getBottom());
        }

    }

    /**
     * A scroller's x is how far the content is shifted left, so the content's left edge is -currX.
     * The closed flag chooses which scroller drives the frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(!closed) {
            if(openScroller.computeScrollOffset()) {
                Log.i("DHWItem", "computeOpenScroll"+openScroller.getCurrX());
                contentView.layout(-openScroller.getCurrX(),
                        contentView.getTop(),
                        -openScroller.getCurrX()+contentView.getWidth(),
                        contentView.getBottom());
                // Schedules another frame until the scroller finishes.
                postInvalidate();
            }
        } else {
            if(closeScroller.computeScrollOffset()) {
                Log.i("DHWItem", "computeCloseScroll"+openScroller.getCurrX());
                contentView.layout(-closeScroller.getCurrX(),
                        contentView.getTop(),
                        -closeScroller.getCurrX()+contentView.getWidth(),
                        contentView.getBottom());
                postInvalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("DHWItem", "onLayout---------");
        // centerY is the vertical centre used by the buttons' drawing and hit tests.
        centerX = getWidth()/2f;
        centerY = getHeight()/2f;
        Log.d("DHWItem", "MH:"+getMeasuredHeight()+" MW:"+getMeasuredWidth());
        // Any layout pass puts the content back at its unshifted position.
        contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void smoothCloseMenu() {
        closed = true;
        Log.d("DHWItem", "SmoothCloseMenu");
        // Scrolls from the current shift back to 0. For example, with left = -100 it starts at 100
        // and moves by -100 over 350 ms.
        closeScroller.startScroll(-contentView.getLeft(), 0, contentView.getLeft(), 0, 350);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        closed = false;
        Log.d("DHWItem", "SmoothOpenMenu");
        Log.d("DHWItem", "sx:"+(-contentView.getLeft()));
        Log.d("DHWItem", "dx:"+(menuWidth+contentView.getLeft()));
        // Scrolls to a full menuWidth shift from wherever a drag left the content. For example,
        // with left = -100 and menuWidth 429 it starts at 100 and moves by 329, ending at 429.
        openScroller.startScroll(-contentView.getLeft(), 0, menuWidth+contentView.getLeft(), 0, 350);
        postInvalidate();
    }

    public void setData(int startTime, int endTime, int mode, int repeatDay, boolean opened, boolean enabled) {
        setTime(startTime, endTime);
        setRepeatDay(repeatDay);
        setModeAndEnable(mode, opened, enabled);
    }

    /**
     * Keeps the current enabled flag.
     */
    public void setModeAndEnable(int mode, boolean opened) {
        setModeAndEnable(mode, opened, enabled);
    }

    public void setRepeatDay(int repeatDay) {
        if (this.repeatDay != repeatDay) {
            this.repeatDay = repeatDay;
            repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
            // A value of 128 or more hides the whole row, and a lower value shows it again.
            if (repeatDay >= 128)
                setVisibility(View.GONE);
            else
                setVisibility(View.VISIBLE);
        }
    }

    public void setModeAndEnable(int mode, boolean opened, boolean enabled) {
        // Skips all view updates when nothing changed. Because mode starts at 0, a first call with
        // mode 0 and both flags false does nothing.
        if (this.mode != mode  || this.opened != opened || this.enabled != enabled) {
            this.mode = mode;
            this.opened = opened;
            this.enabled = enabled;
            switchView.setOpened(opened);
            waterTempText.setText(mode+"°C");
            if (opened) {
                // When enabled, the heating icon is shown whatever the switch state. Otherwise the
                // icon follows the switch.
                iconBitmap = enabled ? scheduleHeatingBitmap:scheduleOnBitmap;
                waterTempText.setAlpha(1f);
                repeatDayText.setAlpha(1f);
                timeText.setAlpha(1f);
                switchView.setAlpha(1f);
            } else {
                iconBitmap = enabled ? scheduleHeatingBitmap:scheduleOffBitmap;
                waterTempText.setAlpha(0.7f);
                repeatDayText.setAlpha(0.7f);
                timeText.setAlpha(0.7f);
                switchView.setAlpha(0.7f);
            }

            // Enabled rows get grey switch colours, and the others get the blue set used at
            // construction.
            if (enabled) {
                switchView.setColor(0xFFE3E3E3, 0xFFBFBFBF, 0xFFE3E3E3, 0xFFBFBFBF);
            } else {
                switchView.setColor(0xFF93DAFF, 0xFF93DAFF, 0xFF1DABF5, 0xFF1DABF5);
            }
            postInvalidate();
        }
    }

    public void setOnSchItemListener(ScheduleItemListener listener) {
        this.listener = listener;
    }

    public void setTime(int startTime, int endTime) {
        if (this.startTime!=startTime || this.endTime!=endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            String start = ScheduleTextUtil.getTimeText(startTime);
            String end = ScheduleTextUtil.getTimeText(endTime);
            // An end time of 0 is shown as 24:00, so a schedule ending at 0 reads as running to
            // the end of the day.
            if (endTime == 0) {
                end = "24:00";
            }
            timeText.setText(start + " ~ " + end);
        }
    }

    /**
     * Shows or hides the water temperature label together with its divider.
     */
    public void setDHWPreheatWaterTrgTempSupport(boolean support) {
        if (support) {
            waterTempText.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
        } else {
            waterTempText.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        }
    }

    public void setTimeRepeatAndEnable(int startTime, int endTime, int mode, int repeatDay, boolean enabled) {
        setTime(startTime, endTime);
        setRepeatDay(repeatDay);
        // Ignores the mode argument and passes -1 with the last argument as the switch's opened
        // state. Since no real mode is -1, the first such call always refreshes.
        setModeAndEnable(-1, enabled);
    }



}
