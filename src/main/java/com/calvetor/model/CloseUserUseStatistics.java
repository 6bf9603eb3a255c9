/*
 * Data holder for one statistics record: a long add_time plus four int counters, each with a plain
 * getter and setter that store any value without checks.
 */
package com.calvetor.model;

public class CloseUserUseStatistics {
    /**
     * The fields are package-private, so other classes in com.calvetor.model can read and write
     * them directly and bypass the setters. Gson maps them to JSON keys spelled exactly like the
     * field names.
     */
    long add_time;
    int energy_report_num;
    int set_room_temp_num;
    int set_sch_data_num;
    int set_work_mode_num;

    public long getAdd_time() {
        return add_time;
    }

    public int getEnergy_report_num() {
        return energy_report_num;
    }

    public int getSet_room_temp_num() {
        return set_room_temp_num;
    }

    public int getSet_sch_data_num() {
        return set_sch_data_num;
    }

    public int getSet_work_mode_num() {
        return set_work_mode_num;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setEnergy_report_num(int energy_report_num) {
        this.energy_report_num = energy_report_num;
    }

    public void setSet_room_temp_num(int set_room_temp_num) {
        this.set_room_temp_num = set_room_temp_num;
    }

    public void setSet_sch_data_num(int set_sch_data_num) {
        this.set_sch_data_num = set_sch_data_num;
    }

    public void setSet_work_mode_num(int set_work_mode_num) {
        this.set_work_mode_num = set_work_mode_num;
    }
}
