package presenters;

import presenter.ProductUrlCallback;

import com.calvetor.api.biz.ProductApi;


/**
 * Product code to page URL: ProductApi.getLatestManual's instruction_url, shared by the
 * URL-fetch presenters of the settings screens.
 */
public final class ManualUrl {
    public interface Result {
        void onUrl(String url);

        void onError(int code, boolean isTimeout);
    }

    private ManualUrl() {
    }

    public static void request(int userId, String productCode, Result result) {
        ProductApi.getLatestManual(userId, productCode, new ProductUrlCallback() {
            @Override
            public void onUrl(String url) {
                result.onUrl(url);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                result.onError(code, isTimeout);
            }
        });
    }
}
