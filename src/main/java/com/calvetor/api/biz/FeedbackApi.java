/*
 * Builds after-sales feedback requests on ConstParameter.BASE_URL plus "android/v1/" and hands
 * them to OKHttpUtil. No method returns a value, so a response reaches the caller only through the
 * CallBackUtil it passes in. Lookups of error types, common problems per error type and a user's
 * feedback history are GETs with their values in the query string. Writes put each value into a
 * string map sent as form parameters. Image upload is a separate POST, and the image ids that
 * editFeedback and submitFeedback list go one key per index.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 售后反馈
 */
public class FeedbackApi {

    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/";

    public static void getCommonProblems(int errorTypeId, CallBackUtil callBackUtil) {
        // The id is appended as its decimal text, so errorTypeId 5 requests
        // common/problem/list?error_type_id=5.
        String url = baseUrl + "common/problem/list?error_type_id=" + errorTypeId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void getErrorTypes(CallBackUtil callBackUtil) {
        String url = baseUrl + "error/type/list";
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void editFeedback(int userId, int gatewayId, int errorTypeId, int errorCodeId, String description, List<Integer> imgIds, CallBackUtil callBackUtil) {
        String url = baseUrl + "after/sales/record/details";
        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("error_type_id", "" + errorTypeId);
        params.put("error_code_id", "" + errorCodeId);
        params.put("description", description);
        if (imgIds != null && imgIds.size() > 0) {
            for (int i = 0; i < imgIds.size(); i++) {
                // Each id gets its own indexed key, so ids [11, 12] become
                // app_after_sales_record_details_image_id[0]=11 and
                // app_after_sales_record_details_image_id[1]=12; a null or empty list adds no
                // image keys.
                params.put("app_after_sales_record_details_image_id[" + i + "]", "" + imgIds.get(i));
            }
        }

        // Same path as submitFeedback but sent as PUT, and unlike it every id is sent even when it
        // is 0.
        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void uploadFeedbackImg(int userId, String base64str, String suffix, CallBackUtil callBackUtil) {
        String url = baseUrl + "after/sales/record/details/image";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        // The image arrives already as Base64 text, and suffix travels beside it unchanged.
        params.put("image", base64str);
        params.put("suffix", suffix);

        OKHttpUtil.okHttpPost(url, params, callBackUtil);
    }

    public static void scoreFeedback(int userId, int recordDetailsId, int score, String content, CallBackUtil callBackUtil) {
        String url = baseUrl + "after/sales/record/details/score";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("after_sales_record_details_id", "" + recordDetailsId);
        params.put("score", "" + score);
        params.put("content", content);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void getFeedbackHis(int userId, CallBackUtil callBackUtil) {
        String url = baseUrl + "after/sales/record/details/list?user_id=" + userId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void submitFeedback(int userId, int gatewayId, int errorTypeId, int errorCodeId, String description, List<Integer> imgIds, CallBackUtil callBackUtil) {
        String url = baseUrl + "after/sales/record/details";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        // A gateway id of 0 leaves the gateway_id key out instead of sending "0"; error_code_id
        // below follows the same rule.
        if (gatewayId != 0) {
            params.put("gateway_id", "" + gatewayId);
        }
        params.put("error_type_id", "" + errorTypeId);
        if (errorCodeId != 0) {
            params.put("error_code_id", "" + errorCodeId);
        }
        params.put("description", description);
        if (imgIds != null && imgIds.size() > 0) {
            for (int i = 0; i < imgIds.size(); i++) {
                params.put("app_after_sales_record_details_image_id[" + i + "]", "" + imgIds.get(i));
            }
        }

        OKHttpUtil.okHttpPost(url, params, callBackUtil);
    }
}
