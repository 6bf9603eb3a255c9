package w4;

import presenter.JsonResultCallback;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;
import com.calvetor.ciaowarm.activity.ad.AdDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how long an ad was shown. No api/biz method exists for the ads, so the requests are
 * built here (path inferred): PUT android/v1/advertising/timeSpend with the banner display time
 * and the detail page time of one ad, in milliseconds.
 */
public class AdPresenter {
    static final String AD_URL = ConstParameter.BASE_URL + "android/v1/advertising/";

    private final AdDetailActivity view;

    public AdPresenter(AdDetailActivity view) {
        this.view = view;
    }

    static void sendTimeSpend(int userId, int adId, int displayTimeSpend, int detailTimeSpend, CallBackUtil callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("advertising_id", "" + adId);
        params.put("display_time_spend", "" + displayTimeSpend);
        params.put("detail_time_spend", "" + detailTimeSpend);
        OKHttpUtil.okHttpPut(AD_URL + "timeSpend", params, callBack);
    }

    public void addAdDisplayTimeSpend(int userId, int adId, int displayTimeSpend, int detailTimeSpend) {
        sendTimeSpend(userId, adId, displayTimeSpend, detailTimeSpend, new JsonResultCallback() {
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
