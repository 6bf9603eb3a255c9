/*
 * Asks ProductApi for the news page address and tells NewsApi to mark all news read. Both requests
 * report to NewsActivity.
 */
package presenter;

import com.calvetor.api.biz.NewsApi;
import com.calvetor.api.biz.ProductApi;
import com.calvetor.ciaowarm.activity.settings.NewsActivity;

/**
 * Address of the news list page (product code "0006") and "mark all news read".
 */
public class NewsPresenter {
    private final NewsActivity view;

    public NewsPresenter(NewsActivity view) {
        this.view = view;
    }

    public void requestNewsUrl(int userId, String productCode) {
        ProductApi.getLatestManual(userId, productCode, new ProductUrlCallback() {
            @Override
            public void onUrl(String url) {
                // A null address is dropped here. The view then gets neither a URL nor an error,
                // so whatever it already shows stays.
                if (url != null) {
                    view.onUrlReceived(url);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestDone(code, flag);
            }
        });
    }

    public void readAll(int userId) {
        NewsApi.updateReadStates(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Reloading the web view lets the page show the new read states.
                view.reloadWebView();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onNewsLoadFailed(code, flag);
            }
        });
    }
}
