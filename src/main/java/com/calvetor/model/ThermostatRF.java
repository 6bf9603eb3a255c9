/*
 * Holds seven int radio values for a thermostat behind plain accessors. Thermostat.compareTo reads
 * rf_id from the instance each Thermostat holds, so changing rf_id changes how thermostats sort.
 */
package com.calvetor.model;

public class ThermostatRF {
    private int trg_address;
    private int address;
    private int local_id;
    /**
     * The first sort key in Thermostat.compareTo; the thermostat id is used only when two rf_id
     * values are equal.
     */
    private int rf_id;
    private int rf_channel;
    private int ambient_noise;
    private int signal_strength;

    public int getAddress() {
        return address;
    }

    public int getAmbient_noise() {
        return ambient_noise;
    }

    public int getLocal_id() {
        return local_id;
    }

    public int getRf_channel() {
        return rf_channel;
    }

    public int getRf_id() {
        return rf_id;
    }

    public int getSignal_strength() {
        return signal_strength;
    }

    public int getTrg_address() {
        return trg_address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setAmbient_noise(int ambient_noise) {
        this.ambient_noise = ambient_noise;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public void setRf_channel(int rf_channel) {
        this.rf_channel = rf_channel;
    }

    public void setRf_id(int rf_id) {
        this.rf_id = rf_id;
    }

    public void setSignal_strength(int signal_strength) {
        this.signal_strength = signal_strength;
    }

    public void setTrg_address(int trg_address) {
        this.trg_address = trg_address;
    }
}
