/*
 * Reads and updates a user's message read status on the same read/status URL, with GET to read and
 * PUT to update.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

/**
 * 消息中心
 */
public class NewsApi {

    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/news/";

    public static void getReadStates(int userId, CallBackUtil callBackUtil) {
        String url = baseUrl + "read/status?user_id=" + userId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void updateReadStates(int userId, CallBackUtil callBackUtil) {
        String url = baseUrl + "read/status?user_id=" + userId;
        // This PUT overload takes no form map; the user id travels only in the query string.
        OKHttpUtil.okHttpPut(url, callBackUtil);
    }
}
