package q4;

/** Error callbacks of the sub-user / apply presenters, one per request kind of SubUserView. */
public interface ErrorView {
    void onGetAppliesError(int errorCode, boolean flag);

    void onHandleApplyError(int errorCode, boolean flag);

    void onUpdateApplyError(int errorCode, boolean flag);
}
