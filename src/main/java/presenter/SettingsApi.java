/*
 * Asks ProductApi for the page address of a product code and passes it to VideoReferenceActivity.
 * Request errors are passed on as a code and flag.
 */
package presenter;

import com.calvetor.api.biz.ProductApi;
import com.calvetor.ciaowarm.activity.settings.VideoReferenceActivity;

/**
 * Address of the video reference page (product code "0004").
 */
public class SettingsApi {
    private final VideoReferenceActivity view;

    public SettingsApi(VideoReferenceActivity view) {
        this.view = view;
    }

    public void requestUrl(int userId, String productCode) {
        ProductApi.getLatestManual(userId, productCode, new ProductUrlCallback() {
            @Override
            public void onUrl(String url) {
                // A null address is dropped without calling the view, so neither showUrl nor the
                // error path runs.
                if (url != null) {
                    view.showUrl(url);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestError(code, flag);
            }
        });
    }
}
