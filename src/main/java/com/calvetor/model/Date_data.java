/*
 * Holds one temperature point with its time. getTemp widens the stored int to float, so a stored
 * 21 reads back as 21.0.
 */
package com.calvetor.model;

public class Date_data {
    private int temp;
    private long time;

    public float getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
