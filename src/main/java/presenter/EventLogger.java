/*
 * Asks ProductApi for the latest manual of the given product code and passes the resulting page
 * address, which ProductUrlCallback may leave null, to the smart-assistant activity. Any request
 * error goes to the same activity as its code and flag.
 */
package presenter;

import com.calvetor.api.biz.ProductApi;
import com.calvetor.ciaowarm.activity.settings.SmartAssistantActivity;

/**
 * Address of the smart-assistant page (product code "0008").
 */
public class EventLogger {
    private final SmartAssistantActivity view;

    public EventLogger(SmartAssistantActivity view) {
        this.view = view;
    }

    public void requestUrl(int userId, String productCode) {
        ProductApi.getLatestManual(userId, productCode, new ProductUrlCallback() {
            @Override
            public void onUrl(String url) {
                view.onUrlReady(url);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestResult(code, flag);
            }
        });
    }
}
