package request;

import presenters.ManualUrl;
import view.ManualView;

/**
 * Fetches the page URL of a product manual (ProductApi product code) for a ManualView.
 */
public class ManualRequest {
    private final ManualView view;

    public ManualRequest(ManualView view) {
        this.view = view;
    }

    public void requestManual(int userId, String productCode) {
        ManualUrl.request(userId, productCode, new ManualUrl.Result() {
            @Override
            public void onUrl(String url) {
                view.showUrl(url);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRequestError(code, isTimeout);
            }
        });
    }
}
