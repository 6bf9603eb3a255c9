/*
 * Pairs one Week_sch_data with one Date_sch_data, with plain accessors for each.
 */
package com.calvetor.model;

public class Sch_data {
    /**
     * Fills both parts with fresh objects so getWeek and getDate start non-null; the two-argument
     * constructor instead stores whatever is passed, null included.
     */
    public Sch_data() {
        week = new Week_sch_data();
        date = new Date_sch_data();
    }

    private Week_sch_data week;
    private Date_sch_data date;

    /**
     * Replaces only the week part with the demo week; the date part stays as the fresh default
     * from the no-argument constructor.
     */
    public static Sch_data getDemoSchData(){
        Sch_data sch_data = new Sch_data();
        sch_data.setWeek(Week_sch_data.getDemoWeekSchData());
        return sch_data;
    }

    public Date_sch_data getDate() {
        return date;
    }

    public Week_sch_data getWeek() {
        return week;
    }

    public void setDate(Date_sch_data date_sch_datas) {
        this.date = date_sch_datas;
    }

    public void setWeek(Week_sch_data week_sch_datas) {
        this.week = week_sch_datas;
    }

    public Sch_data(Week_sch_data week, Date_sch_data date) {
        this.week = week;
        this.date = date;
    }
}
