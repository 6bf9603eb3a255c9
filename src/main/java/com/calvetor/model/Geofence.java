/*
 * Holds two independent boolean flags, enable and status, both false until set. Nothing here ties
 * one flag to the other.
 */
package com.calvetor.model;

public class Geofence {
    private boolean enable;
    private boolean status;

    public boolean isEnable() {
        return enable;
    }

    public boolean isStatus() {
        return status;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
