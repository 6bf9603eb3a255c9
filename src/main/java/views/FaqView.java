package views;

/** Screen that shows a page whose URL a presenter fetches. */
public interface FaqView {
    void onUrlReceived(String url);

    void onRequestDone(int errorCode, boolean flag);
}
