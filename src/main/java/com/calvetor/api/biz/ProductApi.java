/*
 * Holds four-digit product code strings and fetches the latest manual for a given code with a GET
 * to ConstParameter.BASE_URL plus "android/v1/product/instruction".
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

/**
 * 产品类型
 */
public class ProductApi {
    /**
     * The codes are strings so their leading zeros survive in the query; an int 2 would be sent as
     * "2", not "0002".
     */
    public static final String PRODUCT_CODE_CIAOWARM_SMART = "0002";
    public static final String PRODUCT_CODE_BOILER_CONDENSER = "0001";
    public static final String PRODUCT_CODE_BOILER_CONVENTIONAL = "0003";
    public static final String PRODUCT_CODE_BOILER_CONDENSER_V2 = "0012";
    public static final String PRODUCT_CODE_BOILER_CONVENTIONAL_V2 = "0013";
    public static final String PRODUCT_CODE_MULTI_MEDIA = "0004";
    public static final String PRODUCT_CODE_SUBROOM_SYS = "0005";
    public static final String PRODUCT_CODE_NEWS = "0006";
    public static final String PRODUCT_CODE_FEEDBACK_FAQ = "0007";
    public static final String PRODUCT_CODE_SMART_ASSISTANT = "0008";
    public static final String PRODUCT_CODE_BOILER_XIAORONG = "0014";
    public static final String PRODUCT_CODE_WARRANTY_STATUS = "0011";
    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/product/";
    public static void getLatestManual(int userId, String productCode, CallBackUtil callBackUtil) {
        // For example, userId 7 with PRODUCT_CODE_NEWS requests
        // instruction?user_id=7&product_code=0006.
        String url = baseUrl + "instruction?user_id=" + userId + "&product_code=" + productCode;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }
}
