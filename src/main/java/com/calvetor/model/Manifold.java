/*
 * Describes one manifold: id, name, online flag, versions, water_in_temp, pump_ctrl, its valves
 * and a mix valve. Gson fills it from JSON. valves and mixValve start as fresh objects, so they
 * are non-null unless the JSON or a setter puts null in.
 */
package com.calvetor.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manifold {
    /**
     * Because it is static, Gson does not map this constant to JSON; the transient modifier
     * changes nothing for a static field.
     */
    public final static transient int PROJECT_ID = 19;
    private int manifold_id;
    private String name;
    private boolean online;
    private int hardware_ver;
    private int project_id;
    private int software_ver;
    private int water_in_temp;
    private List<Valve> valves = new ArrayList<>();
    private int pump_ctrl;
    private MixValve mixValve = new MixValve();
    private boolean autoCtrlValves;

    public int getHardware_ver() {
        return hardware_ver;
    }

    public int getManifold_id() {
        return manifold_id;
    }

    public MixValve getMixValve() {
        return mixValve;
    }

    public String getName() {
        return name;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getPump_ctrl() {
        return pump_ctrl;
    }

    public int getSoftware_ver() {
        return software_ver;
    }

    public List<Valve> getValves() {
        return valves;
    }

    public int getWater_in_temp() {
        return water_in_temp;
    }

    public boolean isAutoCtrlValves() {
        return autoCtrlValves;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAutoCtrlValves(boolean autoCtrlValves) {
        this.autoCtrlValves = autoCtrlValves;
    }

    public void setHardware_ver(int hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public void setManifold_id(int manifold_id) {
        this.manifold_id = manifold_id;
    }

    public void setMixValve(MixValve mixValve) {
        this.mixValve = mixValve;
    }

    public void setName(String name) {
        // Compares references with != rather than equals. An equal but distinct String is still
        // logged and assigned, while passing the very same String object does nothing; either way
        // the stored name ends up equal to the argument. Log.d comes from android.util, so plain
        // JVM unit tests that call this need Log stubbed.
        if (this.name!=name){
            Log.d("Manifold","集分水器ID："+this.manifold_id+"命名为"+name);
            this.name = name;
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setPump_ctrl(int pump_ctrl) {
        this.pump_ctrl = pump_ctrl;
    }

    public void setSoftware_ver(int software_ver) {
        this.software_ver = software_ver;
    }

    public void setValves(List<Valve> valves) {
        this.valves = valves;
    }

    public void setWater_in_temp(int water_in_temp) {
        this.water_in_temp = water_in_temp;
    }
}
