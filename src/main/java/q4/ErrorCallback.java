package q4;

/** Results of holiday-mode commands: enabling/disabling, and setting its start/end times. */
public interface ErrorCallback {
    void onSetHolidaySuccess();

    void onSetHolidayTimeSuccess();

    void onSetHolidayFailed(int errorCode, boolean flag);

    void onSetHolidayTimeFailed(int errorCode, boolean flag);
}
