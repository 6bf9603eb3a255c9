/*
 * Plain record of one option entry: five device id strings, an int option_key, the option value as
 * a String, a user id and an add_time held as a long. Getters and setters only copy fields, so any
 * of the string ids may be null or set in any combination. Nothing here checks that a device is
 * named or that the value parses.
 */
package com.calvetor.model;

public class OptionHis {
    private String manifold_id;
    private String gateway_id;
    private String boiler_id;
    private String valve_id;
    private String thermostat_id;
    /**
     * Kept as a bare int while option_value is text, so a numeric setting has to be turned into a
     * String by the caller before setOption_value.
     */
    private int option_key;
    private String option_value;
    private int user_id;
    private long add_time;

    public long getAdd_time() {
        return add_time;
    }

    public String getBoiler_id() {
        return boiler_id;
    }

    public String getGateway_id() {
        return gateway_id;
    }

    public String getManifold_id() {
        return manifold_id;
    }

    public int getOption_key() {
        return option_key;
    }

    public String getOption_value() {
        return option_value;
    }

    public String getThermostat_id() {
        return thermostat_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getValve_id() {
        return valve_id;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setBoiler_id(String boiler_id) {
        this.boiler_id = boiler_id;
    }

    public void setGateway_id(String gateway_id) {
        this.gateway_id = gateway_id;
    }

    public void setManifold_id(String manifold_id) {
        this.manifold_id = manifold_id;
    }

    public void setOption_key(int option_key) {
        this.option_key = option_key;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public void setThermostat_id(String thermostat_id) {
        this.thermostat_id = thermostat_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setValve_id(String valve_id) {
        this.valve_id = valve_id;
    }
}
