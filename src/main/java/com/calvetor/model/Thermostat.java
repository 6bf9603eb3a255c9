/*
 * Holds one thermostat's identity, radio details, battery reading, per-mode targets, hysteresis
 * values and schedule, and adds a few derived views on top of the plain accessors. The constructor
 * creates a ThermostatRF and a Sch_data, which callers reach through getRf and getSch_data.
 * getBatteryPercent maps battery_status onto 0 to 100, and getRoomTempCalibrated adds the scaled
 * sensor offset to room_temp. setModeTargetTemp routes a mode number to one of three per-mode
 * target fields. compareTo puts the SUB_INDEX_SELF entry first, then orders the rest by radio id
 * and then thermostat id.
 */
package com.calvetor.model;

import com.google.gson.annotations.SerializedName;

public class Thermostat implements Comparable<Thermostat> {
    /**
     * The sub_index value that compareTo places ahead of every other thermostat.
     */
    public static final int SUB_INDEX_SELF = 99;
    /**
     * Mode numbers matched by setModeTargetTemp, which ignores any other number; getDemoThermostat
     * passes them as the literals 0, 1 and 2.
     */
    public static final int MODE_LEAVE = 0;
    public static final int MODE_HOME = 1;
    public static final int MODE_SLEEP = 2;
    /**
     * Names for the two states of the boolean sch_work_way field.
     */
    public static final boolean SCH_WORK_WAY_START_TIME = false;
    public static final boolean SCH_WORK_WAY_REACHED_TIME = true;

    /**
     * Creates rf and sch_data up front so getRf and getSch_data return objects from the start; the
     * other fields keep their Java defaults of 0, false or null.
     */
    public Thermostat() {
        rf = new ThermostatRF();
        sch_data = new Sch_data();
    }

    /**
     * Room mark values for the int mark field, running 0 to 13 without gaps; setMark stores any
     * int without checking it against them.
     */
    public static final int MARK_UNDEFINED = 0;
    public static final int MARK_BEDROOM = 1;
    public static final int MARK_MASTER_BEDROOM = 2;
    public static final int MARK_SEC_BEDROOM = 3;
    public static final int MARK_BABY_ROOM = 4;
    public static final int MARK_ELDER_ROOM = 5;
    public static final int MARK_NANNY_ROOM = 6;
    public static final int MARK_STUDY_ROOM = 7;
    public static final int MARK_LIVING_ROOM = 8;
    public static final int MARK_DINING_ROOM = 9;
    public static final int MARK_TOILET = 10;
    public static final int MARK_MASTER_TOILET = 11;
    public static final int MARK_SEC_TOILET = 12;
    public static final int MARK_KITCHEN = 13;
    /**
     * Three sets of off/on pairs (plain, _NEW and _EU), each with radiator and floor values. In
     * every pair the on value is below zero and the off value is zero or above. Nothing in this
     * class copies them into hys_on or hys_off.
     */
    public static final float HYS_OFF_RADIATOR_DEFAULT_NEW = 0.4f;
    public static final float HYS_ON_RADIATOR_DEFAULT_NEW = -0.8f;
    public static final float HYS_OFF_FLOOR_DEFAULT_NEW = 0.0f;
    public static final float HYS_ON_FLOOR_DEFAULT_NEW = -0.4f;

    public static final float HYS_OFF_RADIATOR_DEFAULT = 0.6f;
    public static final float HYS_ON_RADIATOR_DEFAULT = -0.6f;
    public static final float HYS_OFF_FLOOR_DEFAULT = 0.2f;
    public static final float HYS_ON_FLOOR_DEFAULT = -0.2f;
    public static final float HYS_OFF_RADIATOR_DEFAULT_EU = 1.0f;
    public static final float HYS_ON_RADIATOR_DEFAULT_EU = -1.0f;
    public static final float HYS_OFF_FLOOR_DEFAULT_EU = 0.2f;
    public static final float HYS_ON_FLOOR_DEFAULT_EU = -0.2f;

    /**
     * With Gson, this field is read from the JSON key thermostat_id or the key id, and is always
     * written back under thermostat_id.
     */
    @SerializedName(value = "thermostat_id", alternate = "id")
    private int thermostat_id;
    private int project_id;
    private int hardware_ver;
    private int software_ver;
    private int battery_low;
    private int battery_status;
    private String name;
    private boolean heating_req;
    private boolean heating_enable;
    /**
     * Marked transient, so Gson skips it by default when writing and reading, and Java
     * serialization drops it; it is false again after deserialization.
     */
    private transient boolean chosen;
    private ThermostatRF rf;
    private int mark;
    private int work_mode;
    private int trg_temp;
    private int climatic_curve;
    private int sub_index;
    private boolean online;
    private Sch_data sch_data;
    private int room_temp;
    /**
     * A float offset that getRoomTempCalibrated multiplies by 10 before adding it to the int
     * room_temp.
     */
    private float sensor_calibrate;
    private float hys_on;
    private float hys_off;
    private int trg_temp_home;
    private int trg_temp_leave;
    private boolean tempCtrlEnable;
    private boolean sch_work_way;
    private int trg_temp_sleep;

    /**
     * Bounds compared directly with battery_status in getBatteryPercent.
     */
    private static final int MAX_VOLTAGE = 410;
    private static final int MIN_VOLTAGE = 340;

    /**
     * Readings at or above 410 give 100 and readings at or below 340 give 0. Values in between
     * scale linearly and are truncated by the int cast. For example, 375 gives 35*100/70 = 50, and
     * 409 gives 98.57, which becomes 98.
     */
    public int getBatteryPercent(){
        if(battery_status >= MAX_VOLTAGE){
            return 100;
        }else if(battery_status <= MIN_VOLTAGE){
            return 0;
        }else{
            return (int)((battery_status - MIN_VOLTAGE) * 100.0f / (MAX_VOLTAGE - MIN_VOLTAGE));
        }
    }

    public int getBattery_low() {
        return battery_low;
    }

    public int getBattery_status() {
        return battery_status;
    }

    /**
     * Builds a sample in mode 0 with leave 20, home 15 and sleep 25 (passed as mode literals 0, 1
     * and 2), trg_temp 22, room_temp 16, online, and the demo schedule. battery_status is 0, so
     * getBatteryPercent reports 0.
     */
    public static Thermostat getDemoThermostat(){
        Thermostat thermostat = new Thermostat();
        thermostat.setWork_mode(0);
        thermostat.setModeTargetTemp(0, 20);
        thermostat.setModeTargetTemp(1, 15);
        thermostat.setModeTargetTemp(2, 25);
        thermostat.setTrg_temp(22);
        thermostat.setBattery_status(0);
        thermostat.setRoom_temp(16);
        thermostat.setOnline(true);
        thermostat.setSch_data(Sch_data.getDemoSchData());
        return thermostat;
    }

    public int getClimatic_curve() {
        return climatic_curve;
    }

    public int getHardware_ver() {
        return hardware_ver;
    }

    public float getHys_off() {
        return hys_off;
    }

    public float getHys_on() {
        return hys_on;
    }

    public int getMark() {
        return mark;
    }

    public String getName() {
        return name;
    }

    public int getProject_id() {
        return project_id;
    }

    public ThermostatRF getRf() {
        return rf;
    }

    /**
     * The offset is scaled by 10 and truncated toward zero. For example, room_temp 215 with
     * sensor_calibrate 0.5 gives 220, and with -0.35 gives 215 - 3 = 212.
     */
    public int getRoomTempCalibrated(){
        return room_temp + (int)(sensor_calibrate * 10);
    }

    public int getRoom_temp() {
        return room_temp;
    }

    public Sch_data getSch_data() {
        return sch_data;
    }

    public float getSensor_calibrate() {
        return sensor_calibrate;
    }

    public int getSoftware_ver() {
        return software_ver;
    }

    public int getSub_index() {
        return sub_index;
    }

    public int getThermostat_id() {
        return thermostat_id;
    }

    public int getTrg_temp() {
        return trg_temp;
    }

    public int getTrg_temp_home() {
        return trg_temp_home;
    }

    public int getTrg_temp_leave() {
        return trg_temp_leave;
    }

    public int getTrg_temp_sleep() {
        return trg_temp_sleep;
    }

    public int getWork_mode() {
        return work_mode;
    }

    public boolean isChosen() {
        return chosen;
    }

    public boolean isHeating_enable() {
        return heating_enable;
    }

    public boolean isHeating_req() {
        return heating_req;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isSch_work_way() {
        return sch_work_way;
    }

    public boolean isTempCtrlEnable() {
        return tempCtrlEnable;
    }

    public void setBattery_low(int battery_low) {
        this.battery_low = battery_low;
    }

    public void setBattery_status(int battery_status) {
        this.battery_status = battery_status;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public void setClimatic_curve(int climatic_curve) {
        this.climatic_curve = climatic_curve;
    }

    public void setHardware_ver(int hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public void setHeating_enable(boolean heating_enable) {
        this.heating_enable = heating_enable;
    }

    public void setHeating_req(boolean heating_req) {
        this.heating_req = heating_req;
    }

    public void setHys_off(float hys_off) {
        this.hys_off = hys_off;
    }

    public void setHys_on(float hys_on) {
        this.hys_on = hys_on;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Picks the target field by mode number; a mode other than 0, 1 or 2 matches no case and
     * changes nothing.
     */
    public void setModeTargetTemp(int mode, int temp){
        switch (mode){
            case MODE_HOME:
                setTrg_temp_home(temp);
                break;
            case MODE_LEAVE:
                setTrg_temp_leave(temp);
                break;
            case MODE_SLEEP:
                setTrg_temp_sleep(temp);
                break;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setRf(ThermostatRF rf) {
        this.rf = rf;
    }

    public void setRoom_temp(int room_temp) {
        this.room_temp = room_temp;
    }

    public void setSch_data(Sch_data sch_data) {
        this.sch_data = sch_data;
    }

    public void setSch_work_way(boolean sch_work_way) {
        this.sch_work_way = sch_work_way;
    }

    public void setSensor_calibrate(float sensor_calibrate) {
        this.sensor_calibrate = sensor_calibrate;
    }

    public void setSoftware_ver(int software_ver) {
        this.software_ver = software_ver;
    }

    public void setSub_index(int sub_index) {
        this.sub_index = sub_index;
    }

    public void setTempCtrlEnable(boolean tempCtrlEnable) {
        this.tempCtrlEnable = tempCtrlEnable;
    }

    public void setThermostat_id(int thermostat_id) {
        this.thermostat_id = thermostat_id;
    }

    public void setTrg_temp(int trg_temp) {
        this.trg_temp = trg_temp;
    }

    public void setTrg_temp_home(int trg_temp_home) {
        this.trg_temp_home = trg_temp_home;
    }

    public void setTrg_temp_leave(int trg_temp_leave) {
        this.trg_temp_leave = trg_temp_leave;
    }

    public void setTrg_temp_sleep(int trg_temp_sleep) {
        this.trg_temp_sleep = trg_temp_sleep;
    }

    public void setWork_mode(int work_mode) {
        this.work_mode = work_mode;
    }

    @Override
    public int compareTo(Thermostat other) {
        // Checked before anything else, so an instance whose sub_index is SUB_INDEX_SELF returns
        // -1 whatever it is compared with.
        if (sub_index == SUB_INDEX_SELF) {
            return -1;
        }

        if (other != null && other.sub_index == SUB_INDEX_SELF) {
            return 1;
        }else{
            // When both radio objects exist, compares rf_id first and falls back to thermostat_id
            // only on a tie, returning the difference. For example, rf_id 5 against 8 gives -3, so
            // this sorts first; equal rf_id with thermostat ids 12 and 4 gives 8.
            if (rf != null && other != null && other.getRf() != null) {
                int address_1;
                int address_2;
                if(rf.getRf_id() != other.getRf().getRf_id()){
                    address_1 = rf.getRf_id();
                    address_2 = other.getRf().getRf_id();
                }else{
                    address_1 = thermostat_id;
                    address_2 = other.getThermostat_id();
                }
                return address_1 - address_2;
            }else{
                // If other is null or either side lacks an rf, returns 1, which places this
                // instance after the other.
                return 1;
            }
        }
    }
}
