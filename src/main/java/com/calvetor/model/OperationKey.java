/*
 * A flat table of int codes, one per named setting, with no methods. Callers pass these around as
 * plain ints, so the compiler cannot catch a mix-up with some other int. Each value must stay
 * unique, and all the values shown are distinct.
 */
package com.calvetor.model;

public class OperationKey {
    /**
     * Codes 1 through 36 run without gaps up to SET_EU_BI; the values after it are scattered, with
     * unused numbers between them.
     */
    public static final int SET_GEROFENCE_ENABLE = 1;
    public static final int SET_GEROFENCE_POSITION = 2;
    public static final int SET_GEROFENCE_RANGE = 3;
    public static final int SET_GEROFENCE_ACCOUNT_STATE = 4;
    public static final int SET_HOLIDAY_ENABLE = 5;
    public static final int SET_HOLIDAY_END_TIME = 6;
    public static final int SET_DHW_TEMP = 7;
    public static final int SET_DHW_SCHEDULE_ENABLE = 8;
    public static final int SET_DHW_SCHEDULE_DATA = 9;
    public static final int SET_PREHEAT_SWITCH = 10;
    public static final int SET_PREHEAT_DURATION = 11;
    public static final int SET_HEATING_ENABLE = 12;
    public static final int SET_BOILER_RESET = 13;
    public static final int SET_LEAVE_TEMP = 14;
    public static final int SET_HOME_TEMP = 15;
    public static final int SET_SLEEP_TEMP = 16;
    public static final int SET_WORK_MODE = 17;
    public static final int SET_HEATING_WEEK_SCHEDULE_ENABLE = 18;
    public static final int SET_HEATING_DAY_SCHEDULE_ENABLE = 19;
    public static final int SET_HEATING_WEEK_SCHEDULE_DATA = 20;
    public static final int SET_HEATING_DAY_SCHEDULE_DATA = 21;
    public static final int SET_BOILER_SEASON = 22;
    public static final int SET_BOILER_SWITCH = 23;
    public static final int SET_HOME_CITY = 24;
    public static final int SET_HOLIDAY_START_TIME = 25;
    public static final int SET_PAIR_DEVICE = 26;
    public static final int SET_AUTO_CTRL = 27;
    public static final int SET_DHW_PREHEAT_MODE = 28;
    public static final int SET_HYS_ON = 29;
    public static final int SET_HYS_OFF = 30;
    public static final int SET_SENSOR_CALIBRATION = 31;
    public static final int SET_SCH_WORK_WAY = 32;
    public static final int SET_HEATING_TRG_TEMP = 33;
    public static final int SET_AI_CTRL = 34;
    public static final int SET_EU_KT_INDEX = 35;
    public static final int SET_EU_BI = 36;

    /**
     * Stands alone; no constant here uses the values 37 to 76.
     */
    public static final int SET_VALVE_TRG_STEP = 77;

    public static final int SET_BIND_TH_WITH_VALVE = 106;

    /**
     * Value 125 is skipped between this preheat pair and the tank schedule pair.
     */
    public static final int SET_DHW_PREHEAT_WATER_CTRL = 123;
    public static final int SET_DHW_PREHEAT_ENABLE = 124;
    public static final int SET_TANK_SCHEDULE_ENABLE = 126;
    public static final int SET_TANK_SCHEDULE_DATA = 127;

    public static final int SET_DHW_PREHEAT_ONCE_TEMP = 131;

    public static final int SET_STERILIZATION_TEMP = 132;

    public static final int SET_THERMOSTAT_NAME = 133;
    public static final int SET_MANIFOLD_NAME = 134;
    public static final int SET_DHW_CTRL = 135;

    /**
     * Declared ahead of SET_HEAT_SOURCE although its value is larger; only the numbers matter, and
     * declaration order has no effect on them.
     */
    public static final int SET_THERMOSTAT_TEMP_CTRL_ENABLE = 142;
    public static final int SET_HEAT_SOURCE = 141;

    public static final int SET_MAX_HEATING_TRG_TEMP = 153;
    public static final int SET_STERILIZATION_START_TIME = 154;
    public static final int SET_STERILIZATION_STOP_TIME = 155;

    public static final int SET_STARLINK_AUTO_CTRL = 157;
    public static final int SET_STARLINK_HEATING_ENABLE = 160;
    public static final int SET_STARLINK_DHW_ENABLE = 161;
    public static final int SET_STARLINK_HEATING_TRG_TEMP = 162;
    public static final int SET_STARLINK_DHW_TRG_TEMP = 163;

    /**
     * Declared last but numbered 101 to 103, so numerically they sit between SET_VALVE_TRG_STEP
     * and SET_BIND_TH_WITH_VALVE. Check a new code against the whole list, not just the highest
     * value.
     */
    public static final int SET_ROOM_MARK = 101;
    public static final int SET_MANIFOLD_REMOVE = 102;
    public static final int SET_ROOM_REMOVE = 103;
    public static final int SET_INSTALL_WAY = 173;
    public static final int SET_STARLINK_BOILER_BRAND = 174;
}
