/*
 * Sends manifold settings for a gateway through OKHttpUtil, each call a PUT of a form map under
 * ConstParameter.BASE_URL plus "android/v1/manifold/". All five methods send user_id, gateway_id
 * and manifold_id. Results come back only through the given CallBackUtil.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分水器相关
 */
public class ManifoldApi {
    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/manifold/";

    public static void setAutoCtrlValves(int userId, int gatewayId, int manifoldId, boolean autoCtrlValves, CallBackUtil callBackUtil) {
        String url = baseUrl + "autoCtrlValves";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("manifold_id", "" + manifoldId);
        // The flag goes under the key enable, written as the word true or false.
        params.put("enable", autoCtrlValves ? "true" : "false");

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setValveTrgStep(int userId, int gatewayId, int manifoldId, int valveId, int trgStep, CallBackUtil callBackUtil) {
        String url = baseUrl + "valve/trg_step";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("manifold_id", "" + manifoldId);
        params.put("valve_id", "" + valveId);
        // Both ids become decimal text, so valveId 2 and trgStep 150 send valve_id=2 and
        // trg_step=150.
        params.put("trg_step", "" + trgStep);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }


    public static void setName(int userId, int gatewayId, int manifoldId, String name, CallBackUtil callBackUtil) {
        String url = baseUrl + "name";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("manifold_id", "" + manifoldId);
        params.put("name", name);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void pairManifold(int userId, int gatewayId, String sn, CallBackUtil callBackUtil) {
        String url = baseUrl + "pair";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // Pairing sends the sn string as the manifold_id value where the other methods send an int
        // id; a null sn is sent as the text null.
        params.put("manifold_id", "" + sn);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void unpairManifold(int userId, int gatewayId, int manifoldId, CallBackUtil callBackUtil) {
        // Unpairing goes to the unbinding path and, like the rest, is a PUT.
        String url = baseUrl + "unbinding";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("manifold_id", "" + manifoldId);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }
}
