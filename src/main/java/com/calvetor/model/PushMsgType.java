/*
 * Enum of push message kinds; reordering the constants changes their ordinal() values and their
 * natural ordering.
 */
package com.calvetor.model;

public enum PushMsgType {
    ADD,
    APPLY_JOIN_FAMILY,
    BOILER_ERROR,
    GEOFENCE,
    SYS_PRESSURE_TOO_LOW,
    LEAK,
    STATISTIC_REPORT,
    DHW_SCH_ADVICE,
    COMMERCIAL_CENTER_CTRL_FAULT,
    NEWS,
    P42_BOILER_ERROR;
}
