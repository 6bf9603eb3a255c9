package q4;

/** Result of saving a hot-water schedule. */
public interface ScheduleCallback {
    void onSaveSuccess();

    void onSaveFailed(int errorCode, boolean flag);
}
