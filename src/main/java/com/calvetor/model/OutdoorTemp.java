/*
 * Holds a region id, a temperature and a weather status, all as Strings behind plain accessors;
 * the temperature is not numeric here, so callers must parse it.
 */
package com.calvetor.model;

public class OutdoorTemp {
    private String regionId;
    private String temp;
    private String weatherStatus;

    public String getRegionId() {
        return regionId;
    }

    public String getTemp() {
        return temp;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }
}
