package w4;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.AdvertisingApi;
import com.calvetor.ciaowarm.activity.ad.AdDetailActivity;

/**
 * Reports how long an ad was shown: the banner display time and the detail page time of one ad.
 */
public class AdPresenter {
    private final AdDetailActivity view;

    public AdPresenter(AdDetailActivity view) {
        this.view = view;
    }

    public void addAdDisplayTimeSpend(int userId, int adId, int displayTimeSpend, int detailTimeSpend) {
        AdvertisingApi.addTimeSpend(userId, adId, displayTimeSpend, detailTimeSpend, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onAddAdDisplayTimeSpendFailed(code, flag);
            }

            @Override
            public void onOk(String response) {
                view.onAddAdDisplayTimeSpendSuccess();
            }
        });
    }
}
