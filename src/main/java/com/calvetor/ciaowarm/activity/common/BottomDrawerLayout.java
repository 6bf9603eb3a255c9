/*
 * A vertical two-page drawer where the header page sits at scroll 0 and the footer page at scroll
 * headerHeight. Touch drags move the content live. On release, a Scroller animates to whichever
 * page the release point picks, driven by computeScroll. A separate ValueAnimator reports a 0 to 1
 * progress to ProgressListener. setHeaderFooter must be called before any drag or expand/collapse
 * call, since it supplies the views and headerHeight they use.
 */
package com.calvetor.ciaowarm.activity.common;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 底部抽屉
 */
public class BottomDrawerLayout extends LinearLayout {
    private static String TAG = "Drawer";
    private Scroller scroller;
    private int lastY;
    private int lastX;
    private int downY;
    private int touchSlop = 0;
    /**
     * Set from outside through setCurrentSchScrollTop; a downward swipe on the footer page is
     * taken by the drawer only while this is true.
     */
    private boolean scrollAtTop = false;
    private View headerView;
    private View footerView;
    private int headerHeight;
    /**
     * 滚动的状态 (11: header, 12: footer)
     */
    private int screen = 11;
    /**
     * 上面页面滚动设置
     */
    private boolean allowScroll = true;

    private ProgressListener progressListener;
    private ScreenListener screenListener;

    public BottomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomDrawerLayout(Context context) {
        super(context);
        init();
    }

    @SuppressLint("NewApi")
    public BottomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The touch slop is the distance a finger must move before a move counts as a swipe rather
     * than a tap.
     */
    private void init(){
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private ValueAnimator animator;

    /**
     * 展开底部页面
     */
    public void expandDrawer(){
        // Any running progress animation is cancelled first so two animators never report progress
        // at once.
        if(animator != null) animator.cancel();
        int startY = scroller.getCurrY();
        // The scroll starts from the Scroller's current Y, so an expand during a running collapse
        // continues from where the content is.
        scroller.startScroll(0, startY, 0, headerHeight - startY, 1000);
        screen = 12;

        if(screenListener != null){
            screenListener.onScreenChanged(screen);
        }
        if(progressListener != null){
            // Progress runs from startY to the full view height, so the last report is 1.
            animator = ValueAnimator.ofInt(startY, getHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offset = (Integer)animation.getAnimatedValue() * 1.0f / getHeight();
                    progressListener.onProgress(offset);
                }
            });
            animator.setDuration(1000);
            animator.start();
        }
        invalidate();
    }

    /**
     * 收起底部页面
     */
    public void collapseDrawer(){
        if(animator != null) animator.cancel();
        // dstY = 0-scrollY
        int startY = scroller.getCurrY();
        // Scrolling by -startY always ends at 0, the header page.
        scroller.startScroll(0, startY, 0, -startY, 1000);
        screen = 11;

        if(screenListener != null){
            screenListener.onScreenChanged(screen);
        }
        if(progressListener != null){
            animator = ValueAnimator.ofInt(startY, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offset = (Integer)animation.getAnimatedValue() * 1.0f / getHeight();
                    progressListener.onProgress(offset);
                }
            });
            animator.setDuration(1000);
            animator.start();
        }

        invalidate();
    }


    @Override
    public void computeScroll() {
        // The scroll advances and redraws only while the Scroller is still running; when it
        // finishes, the content stays at the last position.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public int getScreen() {
        return screen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_DOWN is always seen here first, so lastX, lastY and downY are set before any
        // move.
        int y = (int) event.getY();
        int action = event.getAction();
        boolean intercept = false;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                downY = lastY;
                lastX = (int)event.getX();
                Log.d(TAG, "mLastX:"+lastX+" mLastY:"+lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                if(allowScroll){ // scroll onMove
                    // dy is measured from the down point, not from the previous move, so the slop
                    // test uses the total travel.
                    int dy = y - downY;
                    if(dy > touchSlop && screen == 12){ // swipe down
                        float dx = Math.abs(event.getX()-lastX);
                        float dY = Math.abs(event.getY()-lastY);
                        // The drawer takes the gesture only when it is more vertical than
                        // horizontal, which leaves sideways swipes to the children.
                        if(dx < dY){
                            Log.d("FooterScrollY", ""+footerView.getScrollY());
                            Log.d(TAG, "dx:"+Math.abs(event.getX()-lastX)+" dy:"+Math.abs(event.getY()-lastY));
                            // On the footer page a downward pull is taken only when the outside
                            // flag says the footer content is at its top.
                            if(scrollAtTop)
                                intercept = true;
                            Log.d(TAG, "omMoveIntercept pull down");
                        }
                    }
                    else if(dy < -touchSlop && screen == 11){   // swipe up
                        float dx = Math.abs(event.getX()-lastX);
                        float dY = Math.abs(event.getY()-lastY);
                        if(dx < dY){
                            // On the header page an upward pull is taken only when the header view
                            // itself is not scrolled.
                            if(headerView.getScrollY() == 0)
                                intercept = true;
                            Log.d(TAG, "omMoveIntercept pull up");
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(allowScroll){
                    downY = 0;
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onDown");
                break;
            case MotionEvent.ACTION_MOVE:
                if(allowScroll){
                    scroller.abortAnimation();
                    if(animator != null) animator.cancel();
                    // lastY is not updated during moves, so dy is the total drag from the down
                    // point.
                    int dy = y - lastY;
                    switch (screen){
                        case 11:
                            // Example: on the header page with height 1200, dragging up 300 gives
                            // tempY 300, scroll 300 and progress 0.25; the value is clamped to 0
                            // through height.
                            int tempY = -dy;
                            if(tempY < 0)
                                tempY = 0;
                            else if(tempY > getHeight())
                                tempY = getHeight();
                            scrollTo(0, tempY);
                            if(progressListener != null){
                                float offset = (float)tempY/(float)getHeight();
                                progressListener.onProgress(offset);
                            }
                            break;
                        case 12:
                            // Upward drags are ignored on the footer page. Example: headerHeight
                            // 1000, height 1200, dragging down 200 scrolls to 800 and reports 1 -
                            // 200/1200, about 0.83.
                            dy = Math.max(dy, 0);
                            int curY = headerHeight-dy;
                            scrollTo(0, curY);
                            if(progressListener != null){
                                float offset = (float)dy/(float)getHeight();
                                progressListener.onProgress(1-offset);
                            }
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(allowScroll){
                    // The threshold depends on the starting page. With headerHeight 600 it is 100
                    // from the header and 500 from the footer, so a drag past one sixth switches
                    // pages either way.
                    int trigger = 0;
                    switch (screen) {
                        case 11:
                            trigger = headerHeight / 6;
                            break;
                        case 12:
                            trigger = headerHeight * 5 / 6;
                            break;
                    }
                    int curScrollY = getScrollY();
                    if(animator != null) animator.cancel();
                    // A release past the threshold snaps to the footer; for example a scroll of
                    // 150 against a threshold of 100 ends on the footer, while 80 returns to the
                    // header.
                    if (curScrollY > trigger) { // go to footer screen
                        scroller.startScroll(0, curScrollY, 0, headerHeight - curScrollY, 1000);
                        screen = 12;
                        if(screenListener != null){
                            screenListener.onScreenChanged(screen);
                        }
                        if(progressListener != null){
                            animator = ValueAnimator.ofInt(curScrollY, getHeight());
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float offset = (Integer)animation.getAnimatedValue() * 1.0f / getHeight();
                                    progressListener.onProgress(offset);
                                }
                            });
                            animator.setDuration(1000);
                            animator.start();
                        }
                    }
                    else { // go to header screen
                        scroller.startScroll(0, curScrollY, 0, -curScrollY, 1000);
                        screen = 11;
                        if(screenListener != null){
                            screenListener.onScreenChanged(screen);
                        }
                        if(progressListener != null){
                            animator = ValueAnimator.ofInt(curScrollY, 0);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float offset = (Integer)animation.getAnimatedValue() * 1.0f / getHeight();
                                    progressListener.onProgress(offset);
                                }
                            });
                            animator.setDuration(1000);
                            animator.start();
                        }
                    }
                    invalidate();
                    // lastY is reset only when scrolling is allowed, matching the move handling.
                    lastY = 0;
                }
                break;
        }
        return true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * controller scroll of main and footer
     * @param allowScroll
     */
    public void setAllowScroll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    public void setCurrentSchScrollTop(boolean scrollTop){
            this.scrollAtTop = scrollTop;
    }

    /**
     * Both child views are given the same height, headerHeight, which is also the footer page's
     * scroll offset. findViewById returns null for ids missing from this layout, so both ids must
     * be children here.
     */
    public void setHeaderFooter(int headerId, int footerId, int headerHeight){
        headerView = findViewById(headerId);
        footerView = findViewById(footerId);

        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = headerHeight;
        this.headerHeight = headerHeight;
        headerView.setLayoutParams(lp);

        lp = footerView.getLayoutParams();
        lp.height = headerHeight;
        footerView.setLayoutParams(lp);
    }

    public void setOnPageChangeListener(ScreenListener listener){
        this.screenListener = listener;
    }

    public void setOnFooterProgressListener(ProgressListener listener){
        this.progressListener = listener;
    }

    /**
     * Receives 11 when the drawer moves to the header page and 12 when it moves to the footer
     * page, each time a snap or an expand/collapse call starts.
     */
    public interface ScreenListener{
        void onScreenChanged(int screen);
    }

    public interface ProgressListener{
        void onProgress(float progress); // downy progress
    }
    
}
