package q4;

/** Screen told by a presenter when its request is done or failed. */
public interface ActivityView {
    void onRequestDone();

    void onRequestError(int errorCode, boolean flag);
}
