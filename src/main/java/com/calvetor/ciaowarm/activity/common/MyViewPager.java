/*
 * A ViewPager that never intercepts touches, so its children always see events first. It pages by
 * swipe only when allowScroll is true; that flag starts false, which disables swiping until it is
 * set.
 */
package com.calvetor.ciaowarm.activity.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    boolean allowScroll;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAllowScroll() {
        return allowScroll;
    }

    public void setAllowScroll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
       return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With allowScroll false every touch returns false unhandled, so only code can change the
        // page.
        return allowScroll && super.onTouchEvent(ev);
    }
}
