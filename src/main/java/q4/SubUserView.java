package q4;

/** Success callbacks of the sub-user / apply presenters (the caller re-reads the model). */
public interface SubUserView {
    void onGetAppliesSuccess();

    void onHandleApplySuccess();

    void onUpdateApplySuccess();
}
