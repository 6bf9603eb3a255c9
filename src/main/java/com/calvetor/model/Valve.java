/*
 * Carries the state of one valve as plain fields: ids, an online flag, status, mode, fault and run
 * values, three step positions and a return water temperature. Each field has a getter and setter
 * that store any value unchanged. The two step constants are declared here but nothing in this
 * class reads them. No setter clamps crt_step, trg_step or max_step to MIN_STEPS or to a maximum.
 */
package com.calvetor.model;

public  class Valve {
    /**
     * A short constant, so it widens to int wherever it is compared with the int step fields.
     */
    public final static short MIN_STEPS = 30;
    public final static short MAX_STEPS_DEFAULT = 2885;
    private int valve_id;
    private int valve_net_id;
    private int project_id;
    private boolean online;
    private int work_status;
    private int work_status_2;
    private int run_mark;
    private int work_mode;
    private int crt_step;
    private int max_step;
    private int trg_step;
    private int fault_code;
    private int return_water_temp;


    /**
     * Starts at -1, while every other int field starts at 0, so a valve whose thId was never set
     * reads as -1.
     */
    private int thId = -1;

    public int getCrt_step () {
        return crt_step;
    }

    public int getFault_code () {
        return fault_code;
    }

    public int getMax_step () {
        return max_step;
    }

    public int getProject_id () {
        return project_id;
    }

    public int getReturn_water_temp () {
        return return_water_temp;
    }

    public int getRun_mark () {
        return run_mark;
    }

    public int getThId () {
        return thId;
    }

    public int getTrg_step () {
        return trg_step;
    }

    public int getValve_id () {
        return valve_id;
    }

    public int getValve_net_id () {
        return valve_net_id;
    }

    public int getWork_mode () {
        return work_mode;
    }

    public int getWork_status () {
        return work_status;
    }

    public int getWork_status_2 () {
        return work_status_2;
    }

    public boolean isOnline () {
        return online;
    }

    /**
     * Any int is accepted; nothing keeps crt_step between MIN_STEPS and max_step.
     */
    public void setCrt_step (int crt_step) {
        this.crt_step = crt_step;
    }

    public void setFault_code (int fault_code) {
        this.fault_code = fault_code;
    }

    public void setMax_step (int max_step) {
        this.max_step = max_step;
    }

    public void setOnline (boolean online) {
        this.online = online;
    }

    public void setProject_id (int project_id) {
        this.project_id = project_id;
    }

    public void setReturn_water_temp (int return_water_temp) {
        this.return_water_temp = return_water_temp;
    }

    public void setRun_mark (int run_mark) {
        this.run_mark = run_mark;
    }

    public void setThId (int thId) {
        this.thId = thId;
    }

    /**
     * Stored as given, with no check against max_step or MIN_STEPS.
     */
    public void setTrg_step (int trg_step) {
        this.trg_step = trg_step;
    }

    public void setValve_id (int valve_id) {
        this.valve_id = valve_id;
    }

    public void setValve_net_id (int valve_net_id) {
        this.valve_net_id = valve_net_id;
    }

    public void setWork_mode (int work_mode) {
        this.work_mode = work_mode;
    }

    public void setWork_status (int work_status) {
        this.work_status = work_status;
    }

    public void setWork_status_2 (int work_status_2) {
        this.work_status_2 = work_status_2;
    }
}
