/*
 * Wraps the gateway endpoints under ConstParameter.BASE_URL plus "android/v1/gateway/", one static
 * method per operation. Every method sends user_id, and every method except bindGateway also names
 * the gateway by gateway_id. Reads are GETs whose values are concatenated into the query string.
 * Setters build a string-to-string map sent by PUT, and deleteSubUser alone sends its map by
 * DELETE. Nothing is stored between calls and nothing is returned, so results reach the caller
 * only through the CallBackUtil handed to OKHttpUtil. Family sharing is spread over
 * getInviteToken, the two applyJoinHome overloads, getApplyList, agreeJoinHome, getSubUsers and
 * deleteSubUser.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 网关相关操作
 */
public class GatewayApi {
    /**
     * Ends with a slash, so each method appends only its own path, such as bindingGateway or
     * tripartite/boiler.
     */
    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/gateway/";

    /**
     * The one call without a gateway id: the gateway is named by deviceId, and the cryptsn
     * argument is sent under the area_code key.
     */
    public static void bindGateway(int userId, String deviceId, String cryptsn, CallBackUtil callBackUtil) {
        String url = baseUrl + "bindingGateway";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("device_id", deviceId);
        params.put("area_code", cryptsn);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }


    public static void pairBoiler(int userId, int gatewayId, String sn, CallBackUtil callBackUtil) {
        String url = baseUrl + "boiler/pair";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // String concatenation turns a null sn into the text "null" instead of dropping the key.
        params.put("sn", "" + sn);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void getGatewayData(int userId, int gatewayId, CallBackUtil callBackUtil) {
        // For userId 7 and gatewayId 3 this requests BASE_URL +
        // "android/v1/gateway/memoryInfo?user_id=7&gateway_id=3".
        String url = baseUrl + "memoryInfo?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void setGeofenceEnable(int userId, int gatewayId, boolean enable, CallBackUtil callBackUtil) {
        String url = baseUrl + "geofenceEnable";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // Booleans go out as the literal words true or false, as in the other toggles here.
        params.put("enable", enable ? "true" : "false");

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void getGeofenceInfo(int userId, int gatewayId, CallBackUtil callBackUtil) {
        String url = baseUrl + "geofenceInfo?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void setGeofenceInfo(int userId, int gatewayId, float latitude, float longitude, int distance, CallBackUtil callBackUtil) {
        String url = baseUrl + "geofenceInfo";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // Floats become text by Float.toString, so 31.25f is sent as "31.25"; distance stays an
        // integer.
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
        params.put("distance", "" + distance);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setGeofenceStatus(int userId, int gatewayId, boolean status, CallBackUtil callBackUtil) {
        String url = baseUrl + "geofenceStatus";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // The geofence status is a separate key and path from the enable flag set by
        // setGeofenceEnable, though both are sent the same way.
        params.put("status", status ? "true" : "false");

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void getHomeInfo(int userId, int gatewayId, CallBackUtil callBackUtil) {
        String url = baseUrl + "homeInfo?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void setHomeAddress(int userId, int gatewayId, String address, CallBackUtil callBackUtil) {
        String url = baseUrl + "homeAddress";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // The address string is passed as given, with no trimming or checks here.
        params.put("address", address);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setHomeArea(int userId, int gatewayId, int area, CallBackUtil callBackUtil) {
        String url = baseUrl + "homeArea";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("area", "" + area);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setHomeLocation(int userId, int gatewayId, String regionId, String areaCode, CallBackUtil callBackUtil) {
        String url = baseUrl + "homeLocation";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("region_id", regionId);
        // region_id and area_code are both strings here, unlike the int fields of the neighbouring
        // setters.
        params.put("area_code", areaCode);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setHomeType(int userId, int gatewayId, int type, CallBackUtil callBackUtil) {
        String url = baseUrl + "homeType";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("type", "" + type);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setAICtrl(int userId, int gatewayId, boolean enable, CallBackUtil callBackUtil) {
        String url = baseUrl + "aiCtrl";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("ai_ctrl", enable ? "true" : "false");

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    /**
     * Updates in one PUT what setGatewayName, setHomeArea, setHomeType and setHomeLocation send
     * separately, using the same keys name, area, type, region_id and area_code.
     */
    public static void setHomeInfo(int userId, int gatewayId, String name, int area, int type, String regionId,String areaCode, CallBackUtil callBackUtil) {
        String url = baseUrl + "homeInfoAndGatewayName";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("region_id", regionId);
        params.put("area_code", areaCode);
        params.put("name", name);
        params.put("area", "" + area);
        params.put("type", "" + type);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setHolidayEndTime(int userId, int gatewayId, long endTime, CallBackUtil callBackUtil) {
        String url = baseUrl + "holidayEndTime";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // The long is sent as its decimal text exactly as given; no unit or time zone conversion
        // happens here.
        params.put("end_time", "" + endTime);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setHolidayStartTime(int userId, int gatewayId, long startTime, CallBackUtil callBackUtil) {
        String url = baseUrl + "holidayStartTime";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // Start and end times travel in separate requests, and neither call checks them against
        // the other.
        params.put("start_time", "" + startTime);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setHolidayStatus(int userId, int gatewayId, boolean status, CallBackUtil callBackUtil) {
        String url = baseUrl + "holidayStatus";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // The holiday on/off flag is its own request, apart from the start and end times.
        params.put("status", status ? "true" : "false");

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setGatewayName(int userId, int gatewayId, String name, CallBackUtil callBackUtil) {
        String url = baseUrl + "name";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("name", name);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void setKTIndex(int userId, int gatewayId, int ktIndex, CallBackUtil callBackUtil) {
        String url = baseUrl + "ktIndex";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // ktIndex goes out as decimal text under kt_index.
        params.put("kt_index", "" + ktIndex);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void getOutdoorTemp(int userId, int gatewayId, String regionId, String areaCode, CallBackUtil callBackUtil) {
        // Unlike the other reads, two string arguments go into the query; a null regionId or
        // areaCode is sent as the text null.
        String url = baseUrl + "outdoorTemp?user_id=" + userId + "&gateway_id=" + gatewayId + "&region_id="+regionId+"&area_code="+areaCode;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void getInviteToken(int userId, int gatewayId, CallBackUtil callBackUtil) {
        // The token read here is what the token-taking applyJoinHome overload sends as
        // invite_token.
        String url = baseUrl + "inviteToken?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }


    public static void unBindGateway(int userId, int gatewayId, CallBackUtil callBackUtil) {
        String url = baseUrl + "unbindingGateway";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);

        // Unbinding is a PUT of the two ids, not a DELETE.
        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    public static void applyJoinHome(int userId, int gatewayId, int mainUserId, String inviteToken, CallBackUtil callBackUtil) {
        // Joining with a token goes to applyJoinFamilyByToken; the overload below without a token
        // goes to applyJoinFamily with the same ids. Both are GETs.
        String url = baseUrl + "applyJoinFamilyByToken?user_id=" + userId + "&gateway_id=" + gatewayId + "&main_user_id=" + mainUserId + "&invite_token=" + inviteToken;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void applyJoinHome(int userId, int gatewayId, int mainUserId, CallBackUtil callBackUtil) {
        String url = baseUrl + "applyJoinFamily?user_id=" + userId + "&gateway_id=" + gatewayId + "&main_user_id=" + mainUserId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }


    public static void getApplyList(int userId, int gatewayId, CallBackUtil callBackUtil) {
        // Reads the pending join applications for the gateway that agreeJoinHome answers one sub
        // user at a time.
        String url = baseUrl + "applyList?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void agreeJoinHome(int userId, int gatewayId, int subUserId, boolean agree, CallBackUtil callBackUtil) {
        // agree is concatenated directly, and Java renders it as true or false, the same words the
        // PUT setters send.
        String url = baseUrl + "agreeJoinFamily?user_id=" + userId + "&gateway_id=" + gatewayId + "&sub_user_id=" + subUserId + "&agree=" + agree;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }
    public static void getSubUsers(int userId, int gatewayId, CallBackUtil callBackUtil) {
        // A GET on the same subUsers path that deleteSubUser calls with DELETE.
        String url = baseUrl + "subUsers?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void deleteSubUser(int userId, int gatewayId, int subUserId, CallBackUtil callBackUtil) {
        String url = baseUrl + "subUsers";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        params.put("sub_user_id", "" + subUserId);

        // The only DELETE in this class; its ids travel in the params map, not the URL.
        OKHttpUtil.okHttpDelete(url, params, callBackUtil);
    }

    public static void getMainUserOptionHis(int userId, int gatewayId, int index, int length, CallBackUtil callBackUtil){
        // index and length are passed through as given, so index 0 and length 20 append
        // &index=0&length=20.
        String url = baseUrl + "mainUserAppLog?user_id=" + userId + "&gateway_id=" + gatewayId + "&index=" + index+"&length="+length;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void getSubUserOptionHis(int userId, int gatewayId, int subUserId, int index, int length, CallBackUtil callBackUtil){
        // Same log query as getMainUserOptionHis, with sub_user_id added between gateway_id and
        // index.
        String url = baseUrl + "subUserAppLog?user_id=" + userId + "&gateway_id=" + gatewayId + "&sub_user_id=" + subUserId + "&index=" + index+"&length="+length;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    public static void setBuilding(int userId, int gatewayId, int building, CallBackUtil callBackUtil){
        String url = baseUrl + "building";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // building is sent as decimal text, like the other int setters.
        params.put("building", "" + building);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    /**
     * The brand / model of the third-party boiler behind a project 42 gateway.
     */
    public static void getTriPartBoiler(int userId, int gatewayId, CallBackUtil callBackUtil) {
        // A GET whose only values are the two ids in the query.
        String url = baseUrl + "tripartite/boiler?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }

    /**
     * Sets the third-party boiler's brand and model.
     */
    public static void setTriPartBoilerModel(int userId, int gatewayId, int brandId, int modelId, CallBackUtil callBackUtil) {
        String url = baseUrl + "tripartite/boiler/model";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // Brand and model ids are sent together in one PUT as decimal text.
        params.put("brand_id", "" + brandId);
        params.put("model_id", "" + modelId);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    /**
     * Sends third-party boiler parameters; paras is the JSON array of TriPartBoilerPara.
     */
    public static void setTriPartBoilerParas(int userId, int gatewayId, String paras, CallBackUtil callBackUtil) {
        String url = baseUrl + "tripartite/boiler/para";

        Map<String,String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("gateway_id", "" + gatewayId);
        // paras is forwarded as one form value without parsing or validation here.
        params.put("paras", paras);

        OKHttpUtil.okHttpPut(url, params, callBackUtil);
    }

    /**
     * The dealer (agency) service information of the gateway.
     */
    public static void getAgencyServiceInfo(int userId, int gatewayId, CallBackUtil callBackUtil) {
        // A GET with user and gateway ids in the query, like the other reads.
        String url = baseUrl + "agency/info?user_id=" + userId + "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callBackUtil);
    }
}
