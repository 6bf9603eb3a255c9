/*
 * Builds GET request URLs for configuration, Russian region lookups and parent or child region
 * lookups under the android/ path of ConstParameter.BASE_URL, and hands each to
 * OKHttpUtil.okHttpGet with the caller's callback. The Russian lookups chain by hand: a district
 * from getRussianDistrict feeds getRussianSubject, whose subject feeds getRussianSubjectName.
 * getUpperRegions is the one method that reshapes a response: for area code "007" it wraps the
 * callback, turns the single region record into a three-level list and forwards failures
 * unchanged.
 */
package com.calvetor.api.biz;

import android.util.Log;

import com.google.gson.Gson;
import com.calvetor.api.ConstParameter;
import com.calvetor.api.entity.Region;
import com.calvetor.api.entity.RussianRegion;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.util.ArrayList;

import okhttp3.Call;

public class CommonApi {

    /**
     * Fixed when the class is first loaded, so a later change to ConstParameter.BASE_URL does not
     * reach these URLs.
     */
    private static final String baseUrl = ConstParameter.BASE_URL + "android/";

    /**
     * 获取配置
     * @param userId 用户id
     * @param callBack 回调
     */
    public static void getConfig(int userId, CallBackUtil callBack) {
        String url = baseUrl + "v1/model/config" + "?user_id=" + userId;
        OKHttpUtil.okHttpGet(url, callBack);
    }

    /**
     * 获取地区
     * @param userId 用户id
     * @param callBack 回调
     */
    public static void getRussianDistrict(int userId, CallBackUtil callBack) {
        String url = baseUrl + "v1/region/russian/district" + "?user_id=" + userId;
        OKHttpUtil.okHttpGet(url, callBack);
    }

    /**
     * 获取区域
     * @param userId 用户id
     * @param district 区域
     * @param callBack 回调
     */
    public static void getRussianSubject(int userId, String district, CallBackUtil callBack) {
        String url = baseUrl + "v1/region/russian/subject" + "?user_id=" + userId + "&district=" + district;
        OKHttpUtil.okHttpGet(url, callBack);
    }

    /**
     * 获取城市
     * @param userId 用户id
     * @param subject 区域
     * @param callBack 回调
     */
    public static void getRussianSubjectName(int userId, String subject, CallBackUtil callBack) {
        String url = baseUrl + "v1/region/russian/name" + "?user_id=" + userId + "&subject=" + subject;
        OKHttpUtil.okHttpGet(url, callBack);
    }

    /**
     * 通过子级地址获取父地址
     *
     * @param userId 用户 id
     * @param areaCode areaCode
     * @param regionId regionId
     * @param callBack 回调
     */
    public static void getUpperRegions(int userId, String areaCode, String regionId, CallBackUtil callBack) {
        // Only the literal "007" takes the Russian path; a null or any other areaCode, including
        // "7", falls to the generic upper-level query below.
        if ("007".equals(areaCode)) {
            String url = baseUrl + "v1/region/russian/info" + "?user_id=" + userId + "&region_id=" + regionId;
            OKHttpUtil.okHttpGet(url, new CallBackUtil.CallBackJson() {

                @Override
                public void onFailure(Call call, Exception e) {
                    // Both kinds of failure reach the caller's callback unchanged, so it sees the
                    // same errors as a direct call.
                    callBack.onFailure(call, e);
                }

                @Override
                public void onContentFailed(int code, String msg) {
                    callBack.onContentFailed(code, msg);
                }

                @Override
                public void onContentSuccess(String response) {
                    // A null, empty or literal "null" body is passed through untouched, since Gson
                    // would give no RussianRegion to read below.
                    if (response == null || response.isEmpty() || "null".equals(response)) {
                        callBack.onContentSuccess(response);
                        return;
                    }
                    Log.e("-----------", response);
                    // 将单条地区信息拆成三级地区列表
                    ArrayList<Region> regions = new ArrayList<>();
                    RussianRegion russianRegion = new Gson().fromJson(response, RussianRegion.class);
                    // District and subject names double as their ids at levels 1 and 2, while
                    // level 3 uses the record's region_id; a record with district A, subject B,
                    // name C and region_id 5 yields (name A, id A, level 1), (name B, id B, level
                    // 2), (name C, id 5, level 3).
                    Region firstLevel = new Region();
                    firstLevel.setLevel(1);
                    firstLevel.setName(russianRegion.getDistrict());
                    firstLevel.setId(russianRegion.getDistrict());

                    Region secondLevel = new Region();
                    secondLevel.setLevel(2);
                    secondLevel.setName(russianRegion.getSubject());
                    secondLevel.setId(russianRegion.getSubject());

                    Region thirdLevel = new Region();
                    thirdLevel.setLevel(3);
                    thirdLevel.setName(russianRegion.getName());
                    thirdLevel.setId(russianRegion.getRegion_id());
                    regions.add(firstLevel);
                    regions.add(secondLevel);
                    regions.add(thirdLevel);
                    // The list is serialized back to a JSON array string, ordered from level 1 to
                    // level 3, so the caller's onContentSuccess still receives a String.
                    callBack.onContentSuccess(new Gson().toJson(regions));
                }
            });
        } else {
            // Here the response goes to the caller untouched, in whatever shape the server
            // returns.
            String url = baseUrl + "v1/manage/region/upper/level" + "?user_id=" + userId + "&areaCode=" + areaCode + "&regionId=" + regionId;
            OKHttpUtil.okHttpGet(url, callBack);
        }
    }

    /**
     * 通过父地址获取子地址
     *
     * @param userId 用户 id
     * @param areaCode areaCode
     * @param regionId regionId
     * @param callBack 回调
     */
    public static void getSubRegions(int userId, String areaCode, String regionId, CallBackUtil callBack) {
        // Same query parameters as the non-Russian branch of getUpperRegions, but with no "007"
        // special case, so every area code uses this endpoint.
        String url = baseUrl + "v1/manage/region/next/level" + "?user_id=" + userId + "&areaCode=" + areaCode + "&regionId=" + regionId;
        OKHttpUtil.okHttpGet(url, callBack);
    }
}
