package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BoilerApi {

    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/boiler/";

    /**
     * 获取锅炉数据
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param callback  回调
     */
    public static void getData(int userId, int gatewayId, int boilerId, CallBackUtil callback) {
        String url = baseUrl + "workStatus" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId;
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 设置自动模式
     *
     * @param userId    用户 id
     * @param gatewayId 网关 id
     * @param boilerId  锅炉 id
     * @param autoCtrl  开启或关闭自动模式
     * @param callBack  回调
     */
    public static void setAutoCtrl(int userId, int gatewayId, int boilerId, boolean autoCtrl, CallBackUtil callBack) {
        String url = baseUrl + "receiver/autoCtrl";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("auto_ctrl", autoCtrl ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    /**
     * 设置制冷模式开关
     *
     * @param userId      用户 id
     * @param gatewayId   网关 id
     * @param boilerId    锅炉 id
     * @param switchCtrl 制冷模式开关
     * @param callBack    回调
     */
    public static void setSwitchCtrl(int userId, int gatewayId, int boilerId, boolean switchCtrl, CallBackUtil callBack) {
        String url = baseUrl + "switchCtrl";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("switch_ctrl", switchCtrl ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    /**
     * 设置季节模式
     *
     * @param userId     用户 id
     * @param gatewayId  网关 id
     * @param boilerId   锅炉 id
     * @param seasonCtrl 制冷自动开关
     * @param callBack   回调
     */
    public static void setSeasonCtrl(int userId, int gatewayId, int boilerId, boolean seasonCtrl, CallBackUtil callBack) {
        String url = baseUrl + "seasonCtrl";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("season_ctrl", seasonCtrl ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 设置热水控制开关
     *
     * @param userId     用户id
     * @param gatewayId  网关id
     * @param boilerId   锅炉id
     * @param switchCtrl 是否开启热水
     * @param callBack   回调
     */
    public static void setDhwCtrl(int userId, int gatewayId, int boilerId, boolean switchCtrl, CallBackUtil callBack) {
        String url = baseUrl + "dhwCtrl";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("enable", switchCtrl ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 设置热水开关
     *
     * @param userId          用户 id
     * @param gatewayId       网关 id
     * @param boilerId        锅炉 id
     * @param dhwPreheatStatus 热水开关
     * @param callBack        回调
     */
    public static void setDHWPreheatStatus(int userId, int gatewayId, int boilerId, boolean dhwPreheatStatus, CallBackUtil callBack) {
        String url = baseUrl + "dhwPreheatStatus";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("status", dhwPreheatStatus ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    /**
     * 设置制热供暖是否开机
     *
     * @param userId     用户id
     * @param gatewayId  网关id
     * @param boilerId   锅炉id
     * @param heatingCtrl 是否开启供暖
     * @param callBack   回调
     */
    public static void setHeatingCtrl(int userId, int gatewayId, int boilerId, boolean heatingCtrl, CallBackUtil callBack) {
        String url = baseUrl + "heatingCtrl";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("heating_ctrl", heatingCtrl ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 设置热水预热开关
     *
     * @param userId          用户id
     * @param gatewayId       网关id
     * @param boilerId        锅炉id
     * @param dhwPreheatEnable 是否开启热水预热
     * @param callBack        回调
     */
    public static void setDhwPreheatEnable(int userId, int gatewayId, int boilerId, boolean dhwPreheatEnable, CallBackUtil callBack) {
        String url = baseUrl + "dhwPreheatEnable";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("dhw_preheat_enable", dhwPreheatEnable + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    /**
     * 设置锅炉热水预热温度
     *
     * @param userId          用户id
     * @param gatewayId       网关id
     * @param boilerId        锅炉id
     * @param dhwPreheatOnceTrgTemp 热水预热温度
     * @param callBack        回调
     */
    public static void setDhwPreheatOnceTrgTemp(int userId, int gatewayId, int boilerId, int dhwPreheatOnceTrgTemp, CallBackUtil callBack) {
        String url = baseUrl + "dhwPreheatOnceTrgTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("dhw_preheat_once_trg_temp", dhwPreheatOnceTrgTemp + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    /**
     * 设置锅炉是否开启找水功能
     *
     * @param userId            用户id
     * @param gatewayId         网关id
     * @param boilerId          锅炉id
     * @param dhwPreheatWaterCtrl 是否开启找水功能
     * @param callBack          回调
     */
    public static void setDhwPreheatWaterCtrl(int userId, int gatewayId, int boilerId, boolean dhwPreheatWaterCtrl, CallBackUtil callBack) {
        String url = baseUrl + "dhwPreheatWaterCtrl";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("dhw_preheat_water_ctrl", dhwPreheatWaterCtrl + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 设置预热时长
     *
     * @param userId   用户 id
     * @param gatewayId 网关 id
     * @param boilerId 锅炉 id
     * @param duration 预热时长
     * @param callBack 回调
     */
    public static void setDHWPreheatDuration(int userId, int gatewayId, int boilerId, int duration, CallBackUtil callBack) {
        String url = baseUrl + "dhwPreheatDuration";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("duration", duration + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    /**
     * 设置加热模式
     *
     * @param userId   用户 id
     * @param gatewayId 网关 id
     * @param boilerId 锅炉 id
     * @param mode     加热模式
     * @param callBack 回调
     */
    public static void setDHWPreheatMode(int userId, int gatewayId, int boilerId, int mode, CallBackUtil callBack) {
        String url = baseUrl + "dhwPreheatMode";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("mode", mode + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 获取锅炉安装属性参数
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param callBack  回调
     */
    public static void getInstallAttr(int userId, int gatewayId, int boilerId, CallBackUtil callBack) {
        String url = baseUrl + "installAttribute" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId;
        OKHttpUtil.okHttpGet(url, callBack);
    }

    /**
     * 设置最大制热温度
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param maxHeatingTrgTemp 最大制热温度
     * @param callBack  回调
     */
    public static void setMaxHeatingTrgTemp(int userId, int gatewayId, int boilerId, int maxHeatingTrgTemp, CallBackUtil callBack) {
        String url = baseUrl + "maxHeatingTrgTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("maxHeatingTrgTemp", maxHeatingTrgTemp + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 设置制热目标温度
     *
     * @param userId         用户id
     * @param gatewayId      网关id
     * @param boilerId       锅炉id
     * @param heatingTrgTemp 制热目标温度
     * @param callBack       回调
     */
    public static void setHeatingTrgTemp(int userId, int gatewayId, int boilerId, int heatingTrgTemp, CallBackUtil callBack) {
        String url = baseUrl + "heatingTrgTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("heating_trg_temp", heatingTrgTemp + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }

    /**
     * 设置锅炉热源
     *
     * @param userId     用户id
     * @param gatewayId  网关id
     * @param boilerId   锅炉id
     * @param switchMode 热源模式
     * @param callBack   回调
     */
    public static void setHeatSource(int userId, int gatewayId, int boilerId, int switchMode, CallBackUtil callBack) {
        String url = baseUrl + "heatSource";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("heat_source", switchMode + "");
        OKHttpUtil.okHttpPut(url, params, callBack);
    }


    public static void getBoilerHeatingGasCountMonth(int userId, int gatewayId, int boilerId, int year, int month, CallBackUtil callback) {
        Calendar cal=Calendar.getInstance();//使用日历类
        cal.set(year,month,1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);//设置日期格式

        String startTime = df.format(cal.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String endTime = df.format(cal.getTime());


        String url = baseUrl + "day/gas/heating" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&start_time="+startTime+"&end_time="+endTime;
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getBoilerHeatingGasCountYear(int userId, int gatewayId, int boilerId, int queryTime, CallBackUtil callback) {

        String url = baseUrl + "month/gas/heating" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&query_time="+queryTime;
        OKHttpUtil.okHttpGet(url, callback);
    }


    public static void getBoilerGasCountMonth(int userId, int gatewayId, int boilerId, int year, int month, CallBackUtil callback) {
        Calendar cal=Calendar.getInstance();//使用日历类
        cal.set(year,month,1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);//设置日期格式

        String startTime = df.format(cal.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String endTime = df.format(cal.getTime());


        String url = baseUrl + "day/gas" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&start_time="+startTime+"&end_time="+endTime;
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getBoilerGasCountYear(int userId, int gatewayId, int boilerId, int queryTime, CallBackUtil callback) {

        String url = baseUrl + "month/gas" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&query_time="+queryTime;
        OKHttpUtil.okHttpGet(url, callback);

    }

    public static void getBoilerDhwCountMonth(int userId, int gatewayId, int boilerId, int year, int month, CallBackUtil callback) {
        Calendar cal=Calendar.getInstance();//使用日历类
        cal.set(year,month,1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);//设置日期格式

        String startTime = df.format(cal.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String endTime = df.format(cal.getTime());

        String url = baseUrl + "day/dhw/water" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&start_time="+startTime+"&end_time="+endTime;
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getBoilerDhwCountYear(int userId, int gatewayId, int boilerId, int queryTime, CallBackUtil callback) {
        String url = baseUrl + "month/dhw/water" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&query_time="+queryTime;
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getBoilerElectricCountMonth(int userId, int gatewayId, int boilerId, int year, int month, CallBackUtil callback) {
        Calendar cal=Calendar.getInstance();//使用日历类
        cal.set(year,month,1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);//设置日期格式

        String startTime = df.format(cal.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String endTime = df.format(cal.getTime());

        String url = baseUrl + "day/electric" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&start_time="+startTime+"&end_time="+endTime;
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getBoilerElectricCountYear(int userId, int gatewayId, int boilerId, int queryTime, CallBackUtil callback) {
        String url = baseUrl + "month/electric" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&query_time="+queryTime;
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getActivatedState(int userId, int gatewayId, int boilerId, CallBackUtil callback) {
        String url = baseUrl + "activation/status" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId;
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 锅炉复位
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param callback  回调
     */
    public static void resetBoiler(int userId, int gatewayId, int boilerId, CallBackUtil callback) {
        String url = baseUrl + "reset";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }


    /**
     * 获取锅炉故障代码记录
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param index     开始记录数
     * @param length    记录条数
     * @param callback  回调
     */
    public static void getBoilerErrorHis(int userId, int gatewayId, int boilerId, int index, int length, CallBackUtil callback) {
        String url = baseUrl + "faultCode" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId + "&index=" + index + "&length=" + length;
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 获取热水定时任务参数
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param callback  回调
     */
    public static void getDHWSchData(int userId, int gatewayId, int boilerId, CallBackUtil callback) {
        String url = baseUrl + "dhwSchData" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId;
        OKHttpUtil.okHttpGet(url, callback);
    }


    /**
     * 设置热水定时任务
     *
     * @param userId    用户 id
     * @param gatewayId 网关 id
     * @param boilerId  锅炉 id
     * @param dhwSchData  定时数据
     * @param callback  回调
     */
    public static void setDHWSchData(int userId, int gatewayId, int boilerId, String dhwSchData,
                                     CallBackUtil callback) {
        String url = baseUrl + "dhwSchData";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("dhw_sch_data", dhwSchData);
        OKHttpUtil.okHttpPut(url, params, callback);
    }


    /**
     * 设置热水定时任务开关
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param enable    是否启用热水定时任务
     * @param callback  回调
     */
    public static void setDHWSchDataEnable(int userId, int gatewayId, int boilerId, boolean enable, CallBackUtil callback) {
        String url = baseUrl + "dhwSchDataEnable";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("enable", enable ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置热水箱目标温度
     *
     * @param userId        用户id
     * @param gatewayId     网关id
     * @param boilerId      锅炉id
     * @param dhwTrgTemp 热水箱目标温度
     * @param callback      回调
     */
    public static void setDHWTargetTemp(int userId, int gatewayId, int boilerId, int dhwTrgTemp, CallBackUtil callback) {
        String url = baseUrl + "dhwTrgTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("target_temp", dhwTrgTemp + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 获取锅炉热水定时器参数
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param callback  回调
     */
    public static void getTankSchData(int userId, int gatewayId, int boilerId, CallBackUtil callback) {
        String url = baseUrl + "tankSchData" + "?user_id=" + userId + "&gateway_id=" + gatewayId + "&boiler_id=" + boilerId;
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 设置定时任务
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param tankSchData 定时数据
     * @param callback  回调
     */
    public static void setTankSchData(int userId, int gatewayId, int boilerId,String tankSchData, CallBackUtil callback) {
        String url = baseUrl + "tankSchData";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("tank_sch_data", tankSchData);
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置定时任务开关
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param enable    是否启用定时
     * @param callback  回调
     */
    public static void setTankSchDataEnable(int userId, int gatewayId, int boilerId, boolean enable, CallBackUtil callback) {
        String url = baseUrl + "tankSchDataEnable";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("enable", enable ? "true" : "false");
        OKHttpUtil.okHttpPut(url, params, callback);
    }


    /**
     * 设置灭菌温度
     *
     * @param userId       用户id
     * @param gatewayId    网关id
     * @param boilerId     锅炉id
     * @param sterilizationTemp 灭菌温度
     * @param callback     回调
     */
    public static void setSterilizationTemp(int userId, int gatewayId, int boilerId, int sterilizationTemp, CallBackUtil callback) {
        String url = baseUrl + "sterilizationTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("sterilization_temp", sterilizationTemp + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置灭菌开始时间
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param sterilizationStartTime 灭菌开始时间
     * @param callback  回调
     */
    public static void setSterilizationStartTime(int userId, int gatewayId, int boilerId, int sterilizationStartTime, CallBackUtil callback) {
        String url = baseUrl + "sterilizationStartTime";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("sterilizationStartTime", sterilizationStartTime + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置灭菌结束时间
     *
     * @param userId    用户id
     * @param gatewayId 网关id
     * @param boilerId  锅炉id
     * @param sterilizationStopTime 灭菌结束时间
     * @param callback  回调
     */
    public static void setSterilizationStopTime(int userId, int gatewayId, int boilerId, int sterilizationStopTime, CallBackUtil callback) {
        String url = baseUrl + "sterilizationStopTime";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("sterilizationStopTime", sterilizationStopTime + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置模式   额外加热开始、结束温度
     *
     * @param userId         用户id
     * @param gatewayId      网关id
     * @param boilerId       锅炉id
     * @param cchpStartTankTemp 开始温度
     * @param callback       回调
     */
    public static void setStartTankTemp(int userId, int gatewayId, int boilerId,
                                        int cchpStartTankTemp,
                                        CallBackUtil callback) {
        String url = baseUrl + "cchpStartTankTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("cchp_start_tank_temp", cchpStartTankTemp + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置模式   额外加热开始、结束温度
     *
     * @param userId        用户id
     * @param gatewayId     网关id
     * @param boilerId      锅炉id
     * @param cchpStopTankTemp 结束温度
     * @param callback      回调
     */
    public static void setStopTankTemp(int userId, int gatewayId, int boilerId,
                                       int cchpStopTankTemp,
                                       CallBackUtil callback) {
        String url = baseUrl + "cchpStopTankTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("cchp_stop_tank_temp", cchpStopTankTemp + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }


    /**
     * 设置模式   额外加热开始、结束室外温度
     *
     * @param userId               用户id
     * @param gatewayId            网关id
     * @param boilerId             锅炉id
     * @param cchpStartOutdoorTemp 开始温度
     * @param callback             回调
     */
    public static void setStartOutdoorTemp(int userId, int gatewayId, int boilerId,
                                           int cchpStartOutdoorTemp,
                                           CallBackUtil callback) {
        String url = baseUrl + "cchpStartOutdoorTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("cchp_start_outdoor_temp", cchpStartOutdoorTemp + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 设置模式   额外加热开始、结束室外温度
     *
     * @param userId              用户id
     * @param gatewayId           网关id
     * @param boilerId            锅炉id
     * @param cchpStopOutdoorTemp 结束温度
     * @param callback            回调
     */
    public static void setStopOutdoorTemp(int userId, int gatewayId, int boilerId,
                                          int cchpStopOutdoorTemp,
                                          CallBackUtil callback) {
        String url = baseUrl + "cchpStopOutdoorTemp";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("gateway_id", gatewayId + "");
        params.put("boiler_id", boilerId + "");
        params.put("cchp_stop_outdoor_temp", cchpStopOutdoorTemp + "");
        OKHttpUtil.okHttpPut(url, params, callback);
    }

    /**
     * 第三方锅炉列表（品牌与型号）
     *
     * @param userId   用户id
     * @param callback 回调
     */
    public static void getTriPartBoilers(int userId, CallBackUtil callback) {
        String url = ConstParameter.BASE_URL + "android/v1/tripartite/boiler/list" + "?user_id=" + userId;
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 第三方锅炉品牌列表
     *
     * @param userId   用户id
     * @param callback 回调
     */
    public static void getTriPartBrands(int userId, CallBackUtil callback) {
        String url = baseUrl + "tripartite/brand/list" + "?user_id=" + userId;
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 第三方锅炉某品牌的型号列表
     *
     * @param userId   用户id
     * @param brandId  品牌id
     * @param callback 回调
     */
    public static void getTriPartModels(int userId, int brandId, CallBackUtil callback) {
        String url = baseUrl + "tripartite/model/list" + "?user_id=" + userId + "&brand_id=" + brandId;
        OKHttpUtil.okHttpGet(url, callback);
    }
}
