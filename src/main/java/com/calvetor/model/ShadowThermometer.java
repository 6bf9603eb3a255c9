/*
 * Public mutable fields with defaults: offline, battery 1000, and lowBattery as a boxed Boolean
 * set to false, which unlike the primitives can also be set to null.
 */
package com.calvetor.model;

public class ShadowThermometer {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_BLE_XIAOMI_1 = 0;
    public static final int TYPE_BLE_XIAOMI_2 = 0;
    public static final int TYPE_LORA_THERMOSTAT = 0;

    public int type = TYPE_DEFAULT;
    public int id;
    public int temperature;
    public int humidity;
    public boolean online = false;
    public int battery = 1000;
    public Boolean lowBattery = false;
}
