/*
 * Holds a receiver's signal strength, online and auto-control flags, project id, hardware version
 * and software version, with plain getters and setters and no logic.
 */
package com.calvetor.model;

public class Receiver {
    private int signal_strength;
    private boolean online;
    private boolean auto_ctrl;
    private int project_id;
    private int hardware_ver;
    private int software_ver;

    public int getHardware_ver() {
        return hardware_ver;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getSignal_strength() {
        return signal_strength;
    }

    public int getSoftware_ver() {
        return software_ver;
    }

    /**
     * The accessors are named AutoCtrl while the field is auto_ctrl. A JavaBeans-style reader sees
     * a property called autoCtrl, but field-based reflection sees auto_ctrl.
     */
    public boolean isAutoCtrl() {
        return auto_ctrl;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAutoCtrl(boolean auto_ctrl) {
        this.auto_ctrl = auto_ctrl;
    }

    public void setHardware_ver(int hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setSignal_strength(int signal_strength) {
        this.signal_strength = signal_strength;
    }

    public void setSoftware_ver(int software_ver) {
        this.software_ver = software_ver;
    }
}
