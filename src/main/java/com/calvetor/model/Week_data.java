/*
 * One weekly schedule entry: a day bitmask, where bits 0 to 6 are days and values of 0b10000000 or
 * more mark the slot unused, plus start and end minutes, a mode and an enable flag.
 */
package com.calvetor.model;

public  class Week_data implements Cloneable{
    private int day;
    private boolean enable;
    private int end_time;
    private int mode;
    private int start_time;

    /**
     * Returns an entry with only bit 7 set, which Week_sch_data treats as an unused slot; it is
     * used to fill null slots when cloning.
     */
    public static Week_data initWeekData () {

        Week_data data = new Week_data();
        data.setDay ( 0b10000000 );
        return data;
    }

    /**
     * Every field is a primitive, so the shallow copy from super.clone is already independent of
     * the original.
     */
    @Override
    protected Object clone () throws CloneNotSupportedException {
        return super.clone ();
    }

    public int getDay () {
        return day;
    }

    public int getEnd_time () {
        return end_time;
    }

    public int getMode () {
        return mode;
    }

    public int getStart_time () {
        return start_time;
    }

    public boolean isEnable () {
        return enable;
    }

    public void setDay (int day) {
        this.day = day;
    }

    public void setEnable (boolean enable) {
        this.enable = enable;
    }

    public void setEnd_time (int end_time) {
        this.end_time = end_time;
    }

    public void setMode (int mode) {
        this.mode = mode;
    }

    public void setStart_time (int start_time) {
        this.start_time = start_time;
    }
}
