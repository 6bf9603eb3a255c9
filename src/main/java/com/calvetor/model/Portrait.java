/*
 * Holds an int id, a portrait string, its name, a string in portrait_md5 and a java.util.Date add
 * time, all behind plain accessors.
 */
package com.calvetor.model;

import java.util.Date;

public class Portrait {
    private int id;
    private String portrait;
    private String portrait_name;
    private String portrait_md5;
    private Date add_time;

    public Date getAdd_time() {
        return add_time;
    }

    public int getId() {
        return id;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPortrait_md5() {
        return portrait_md5;
    }

    public String getPortrait_name() {
        return portrait_name;
    }

    /**
     * Stores the Date reference itself. Date is mutable, so changing the object that was passed
     * in, or the one getAdd_time returns, also changes this field.
     */
    public void setAdd_time(Date add_time) {
        this.add_time = add_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setPortrait_md5(String portrait_md5) {
        this.portrait_md5 = portrait_md5;
    }

    public void setPortrait_name(String portrait_name) {
        this.portrait_name = portrait_name;
    }
}
