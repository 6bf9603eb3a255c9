package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告. The app came with no request for its ads, so these paths are inferred.
 */
public class AdvertisingApi {
    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/advertising/";

    /** The ads of a gateway's banner, a list of AdImage. */
    public static void getAdList(int userId, int gatewayId, String language, CallBackUtil callBackUtil) {
        String url = baseUrl + "list?user_id=" + userId + "&gateway_id=" + gatewayId + "&language=" + language;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void addAdClick(int userId, int adId, CallBackUtil callBackUtil) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("advertising_id", "" + adId);
        OKHttpUtil.okHttpPut(baseUrl + "click", params, callBackUtil);
    }

    /** How long one ad was shown on the banner and on its detail page, in milliseconds. */
    public static void addTimeSpend(int userId, int adId, int displayTimeSpend, int detailTimeSpend, CallBackUtil callBackUtil) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("advertising_id", "" + adId);
        params.put("display_time_spend", "" + displayTimeSpend);
        params.put("detail_time_spend", "" + detailTimeSpend);
        OKHttpUtil.okHttpPut(baseUrl + "timeSpend", params, callBackUtil);
    }
}
