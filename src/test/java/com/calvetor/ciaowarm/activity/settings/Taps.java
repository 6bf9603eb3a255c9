package com.calvetor.ciaowarm.activity.settings;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvetor.ciaowarm.widget.MyToolBar;

/** Taps as a person makes them on views that take touches only. */
class Taps {

    /** Taps the right end of the screen's toolbar (its "save" text or icon). */
    static void toolbarRight(MyToolBar bar) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 2, bar.getHeight() / 2f, 0));
    }
}
