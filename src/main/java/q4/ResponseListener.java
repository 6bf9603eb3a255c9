package q4;

/** Result of saving a tank schedule. */
public interface ResponseListener {
    void onSuccess();

    void onError(int errorCode, boolean flag);
}
