/*
 * Data holder for one dhw_water count row, keyed by boiler_id and gateway_id. add_time is kept as
 * an unparsed String, so any date parsing or formatting is left to the caller.
 */
package com.calvetor.model;

public class DhwCount {
    private String add_time;
    private int boiler_id;
    private float dhw_water;
    private int gateway_id;

    public String getAdd_time() {
        return add_time;
    }

    public int getBoiler_id() {
        return boiler_id;
    }

    public float getDhw_water() {
        return dhw_water;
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

    public void setDhw_water(float dhw_water) {
        this.dhw_water = dhw_water;
    }

    public void setGateway_id(int gateway_id) {
        this.gateway_id = gateway_id;
    }
}
