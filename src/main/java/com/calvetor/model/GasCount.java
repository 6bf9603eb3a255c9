/*
 * Data holder for one count row that pairs gas and energy floats with boiler_id and gateway_id. It
 * has the same shape as ElectricCount, with gas in place of electric. add_time is an unparsed
 * String, and no setter checks its input.
 */
package com.calvetor.model;

public class GasCount {
    private String add_time;
    private int boiler_id;
    private float energy;
    private float gas;
    private int gateway_id;

    public String getAdd_time() {
        return add_time;
    }

    public int getBoiler_id() {
        return boiler_id;
    }

    public float getEnergy() {
        return energy;
    }

    public float getGas() {
        return gas;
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

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public void setGas(float gas) {
        this.gas = gas;
    }

    public void setGateway_id(int gateway_id) {
        this.gateway_id = gateway_id;
    }
}
