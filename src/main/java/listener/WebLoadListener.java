package listener;

/** Web screen told the URL to load, or the request result when it failed. */
public interface WebLoadListener {
    void onUrlReady(String url);

    void onRequestResult(int errorCode, boolean flag);
}
