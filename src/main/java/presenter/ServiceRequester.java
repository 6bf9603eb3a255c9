package presenter;

import presenters.ManualUrl;
import views.FaqView;

/**
 * Fetches the page URL of a manual or video (ProductApi product code) for the customer-service
 * screen.
 */
public class ServiceRequester {
    private final FaqView view;

    public ServiceRequester(FaqView view) {
        this.view = view;
    }

    public void requestUrl(int userId, String productCode) {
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
