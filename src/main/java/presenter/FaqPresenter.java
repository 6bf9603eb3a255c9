package presenter;

import presenters.ManualUrl;
import views.FaqView;

/**
 * Fetches the page URL of the feedback FAQ (ProductApi product code) for the feedback FAQ
 * screen.
 */
public class FaqPresenter {
    private final FaqView view;

    public FaqPresenter(FaqView view) {
        this.view = view;
    }

    public void getFaqUrl(int userId, String productCode) {
        ManualUrl.request(userId, productCode, new ManualUrl.Result() {
            @Override
            public void onUrl(String url) {
                view.onUrlReceived(url);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRequestDone(code, isTimeout);
            }
        });
    }
}
