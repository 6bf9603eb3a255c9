/*
 * Holds a status flag, a start time and a duration in seconds. Only setDuration checks its input;
 * the other setters store any value.
 */
package com.calvetor.model;

public class Dhw_preheat {
    private int duration;
    private long start_time;
    private boolean status;

    public static Dhw_preheat getDemoDhwPreheat(){
        Dhw_preheat dhw_preheat1 = new Dhw_preheat();
        dhw_preheat1.setStatus(false);
        dhw_preheat1.setStart_time(0L);
        // 30*60 = 1800 seconds passes setDuration's range check, so the demo object really stores
        // 1800. A value below 30 would be dropped and duration would stay at its initial 0.
        dhw_preheat1.setDuration(30*60);
        return dhw_preheat1;
    }

    public int getDuration() {
        return duration;
    }

    public long getStart_time() {
        return start_time;
    }

    public boolean isStatus() {
        return status;
    }

    // Values outside 30..5400 seconds are ignored
    public void setDuration(int duration) {
        if (duration<30){
            return;
        }
        if (duration>90*60){
            return;
        }
        this.duration = duration;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
