/*
 * A ScrollView that, on each move event, tells the nearest BottomDrawerLayout above it whether its
 * content is scrolled to the top. That ancestor is looked up on each size change, so nothing is
 * reported before the first one.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.calvetor.ciaowarm.activity.common.BottomDrawerLayout;

public class MyScrollView extends ScrollView {
    private ViewParent scrollParent;
    private int overScrollRange;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void findDrawerParent() {
        scrollParent = MyScrollView.this;
        // The walk stops at a BottomDrawerLayout or at the topmost parent; in the second case the
        // instanceof check in dispatchTouchEvent skips it.
        while (!(scrollParent instanceof BottomDrawerLayout) && scrollParent.getParent() != null) {
            scrollParent = scrollParent.getParent();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollParent != null && scrollParent instanceof BottomDrawerLayout) {
            // This runs before the scroll view handles the event, so it reports the position left
            // by the previous event.
            if (getScrollY() > 0) ((BottomDrawerLayout)scrollParent).setCurrentSchScrollTop(false);
            else ((BottomDrawerLayout)scrollParent).setCurrentSchScrollTop(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Expects a child; the difference is how far the content extends past the viewport.
        View childInMyScrollView = getChildAt(0);
        int childHeight = childInMyScrollView.getMeasuredHeight();
        int myScrollViewHeight = getMeasuredHeight();
        overScrollRange = childHeight - myScrollViewHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        findDrawerParent();
    }
}
