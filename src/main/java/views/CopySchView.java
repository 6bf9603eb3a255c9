package views;

/** Result of saving (copying) a heating week schedule. */
public interface CopySchView {
    void onSaveSuccess();

    void onError(int errorCode, boolean flag);
}
