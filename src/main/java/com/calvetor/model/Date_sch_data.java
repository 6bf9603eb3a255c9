/*
 * Groups an enable flag with an array of Date_data points. The array starts as 10 null slots, and
 * setData stores whatever array it is given, of any length, as the same reference.
 */
package com.calvetor.model;

public class Date_sch_data {
    private boolean enable;
    private Date_data[] data = new Date_data[10];

    public Date_data[] getData() {
        return data;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setData(Date_data[] data) {
        this.data = data;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
