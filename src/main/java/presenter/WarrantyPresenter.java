/*
 * Fetches a product code's page address through ProductApi.getLatestManual for the warranty
 * screen; ProductUrlCallback parses the answer into a URL, and failures reach the screen as a code
 * and flag.
 */
package presenter;

import com.calvetor.api.biz.ProductApi;
import com.calvetor.ciaowarm.activity.settings.WarrantyStatusActivity;

/**
 * Address of the boiler warranty page (product code "0011").
 */
public class WarrantyPresenter {
    private final WarrantyStatusActivity view;

    public WarrantyPresenter(WarrantyStatusActivity view) {
        this.view = view;
    }

    public void requestPageUrl(int userId, String productCode) {
        ProductApi.getLatestManual(userId, productCode, new ProductUrlCallback() {
            @Override
            public void onUrl(String url) {
                // url is null when the answer is empty or not a JSON object.
                view.onUrlReceived(url);
            }

            @Override
            public void onError(int code, boolean flag) {
                // flag is true only for a transport failure (code NETWORK_ERROR), false for the
                // server's own code.
                view.onRequestDone(code, flag);
            }
        });
    }
}
