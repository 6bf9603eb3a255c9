/*
 * Plain mutable holder for one MixValve's values: a project id, a work mode, a fault code, two
 * work status values, three step counts (max_step, crt_step and trg_step), run_mark, water_temp,
 * an online flag and software_ver. Every getter returns its field and every setter overwrites it.
 * There are no derived values and no validation. Instances share no state apart from the two
 * static step constants.
 */
package com.calvetor.model;

public class MixValve {
    private int project_id;
    private int work_mode;
    private int fault_code;
    private int work_status;
    private int work_status_2;
    /**
     * No setter in this class clamps or checks its argument, so max_step, crt_step and trg_step
     * keep whatever int is passed, including values outside MIN_STEPS..MAX_STEPS.
     */
    private int max_step;
    private int crt_step;
    private int trg_step;
    private int run_mark;
    private int water_temp;
    /**
     * Starts false, like every field here starts at its Java default (0 or false), until a setter
     * runs.
     */
    private boolean online;
    private int software_ver;
    /**
     * Declared as short but widened to int when compared with the int step fields; 3000 and 30
     * both fit in a short.
     */
    public static final short MAX_STEPS = 3000;
    public static final short MIN_STEPS = 30;

    public int getCrt_step() {
        return crt_step;
    }

    public int getFault_code() {
        return fault_code;
    }

    public int getMax_step() {
        return max_step;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getRun_mark() {
        return run_mark;
    }

    public int getSoftware_ver() {
        return software_ver;
    }

    public int getTrg_step() {
        return trg_step;
    }

    public int getWater_temp() {
        return water_temp;
    }

    public int getWork_mode() {
        return work_mode;
    }

    public int getWork_status() {
        return work_status;
    }

    public int getWork_status_2() {
        return work_status_2;
    }

    public boolean isOnline() {
        return online;
    }

    public void setCrt_step(int crt_step) {
        this.crt_step = crt_step;
    }

    public void setFault_code(int fault_code) {
        this.fault_code = fault_code;
    }

    public void setMax_step(int max_step) {
        this.max_step = max_step;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setRun_mark(int run_mark) {
        this.run_mark = run_mark;
    }

    public void setSoftware_ver(int software_ver) {
        this.software_ver = software_ver;
    }

    public void setTrg_step(int trg_step) {
        this.trg_step = trg_step;
    }

    public void setWater_temp(int water_temp) {
        this.water_temp = water_temp;
    }

    public void setWork_mode(int work_mode) {
        this.work_mode = work_mode;

    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    public void setWork_status_2(int work_status_2) {
        this.work_status_2 = work_status_2;
    }
}
