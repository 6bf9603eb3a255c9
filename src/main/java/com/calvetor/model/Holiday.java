/*
 * Holds an enable flag with a start time and an end time, and checks all three against the current
 * clock.
 */
package com.calvetor.model;

public class Holiday {
    private long end_time;
    private boolean enable;
    private long start_time;

    public long getEnd_time() {
        return end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public boolean isEnable() {
        return enable;
    }

    // Start and end times are in seconds
    public boolean isRealEnable(){
        // True only when enabled and the current time lies strictly inside the window. With start
        // 1000 and end 2000, a current time of 1500 gives true, but 1000 or 2000 gives false. The
        // clock is read twice.
        return enable && end_time> System.currentTimeMillis()/1000 && start_time<System.currentTimeMillis()/1000;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }
}
