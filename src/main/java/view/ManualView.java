package view;

/** Manual / video screen told the URL of its page, or an error. */
public interface ManualView {
    void showUrl(String url);

    void onRequestError(int errorCode, boolean flag);
}
