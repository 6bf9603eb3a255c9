/*
 * Data holder for one fault record, an int code and a long time. Gson fills it from JSON and
 * accepts two key names for each field.
 */
package com.calvetor.model;

import com.google.gson.annotations.SerializedName;

public class BoilerHistoryFault {
    /**
     * Gson reads code or fault_code into this field and time or add_time into the next; it writes
     * them back as code and time.
     */
    @SerializedName(alternate = "fault_code",value = "code")
    private int code;
    @SerializedName(alternate = "add_time",value = "time")
    private long time;

    /**
     * Each call returns a new record with fixed code 20 and a fixed time value.
     */
    public static  BoilerHistoryFault getDemoHisFault(){
        BoilerHistoryFault boilerHistoryFault = new BoilerHistoryFault();
        boilerHistoryFault.setTime(1538729944);
        boilerHistoryFault.setCode(20);
        return boilerHistoryFault;
    }

    public int getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
