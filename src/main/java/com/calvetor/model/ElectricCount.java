/*
 * Data holder for one count row with electric and energy float values, keyed by boiler_id and
 * gateway_id. add_time is kept as an unparsed String. The setters do no range checks, so negative
 * or NaN floats are stored unchanged.
 */
package com.calvetor.model;

public class ElectricCount {
    private String add_time;
    private int boiler_id;
    private float electric;
    private float energy;
    private int gateway_id;

    public String getAdd_time() {
        return add_time;
    }

    public int getBoiler_id() {
        return boiler_id;
    }

    public float getElectric() {
        return electric;
    }

    public float getEnergy() {
        return energy;
    }

    public int getGateway_id() {
        return gateway_id;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setBoiler_id(int boiler_id) {
        this.boiler_id = boiler_id;
    }

    public void setElectric(float electric) {
        this.electric = electric;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public void setGateway_id(int gateway_id) {
        this.gateway_id = gateway_id;
    }
}
