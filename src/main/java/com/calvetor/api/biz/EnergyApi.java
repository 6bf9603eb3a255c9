/*
 * Builds GET URLs for energy statistics under android/v1/energy/ of ConstParameter.BASE_URL and
 * passes each to OKHttpUtil.okHttpGet with the caller's callback. Day and month statistics take
 * their query values from parameter objects via getters, while the report list takes plain ids.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.entity.EnergyConsumptionDayParameter;
import com.calvetor.api.entity.EnergyConsumptionMonthParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

public class EnergyApi {

    private static final String baseUrl = ConstParameter.BASE_URL + "android/v1/energy/";

    /**
     * 获取天能耗统计
     *
     * @param parameter 参数
     * @param callback  回调
     */
    public static void getEnergyConsumptionDay(EnergyConsumptionDayParameter parameter, CallBackUtil callback) {
        // Each getter's value is concatenated as is, so start_time and end_time reach the server
        // in whatever format the parameter object holds; thermostat_id appears only in this day
        // query.
        String url = baseUrl + "consumption/statistics/day" +
                "?user_id=" + parameter.getUser_id() +
                "&gateway_id=" + parameter.getGateway_id() +
                "&boiler_id=" + parameter.getBoiler_id() +
                "&thermostat_id=" + parameter.getThermostat_id() +
                "&start_time=" + parameter.getStart_time() +
                "&end_time=" + parameter.getEnd_time();
        OKHttpUtil.okHttpGet(url, callback);
    }

    /**
     * 获取月能耗统计
     *
     * @param parameter 参数
     * @param callback  回调
     */
    public static void getEnergyConsumptionMonth(EnergyConsumptionMonthParameter parameter,
                                                 CallBackUtil callback) {
        // The month query is keyed by a single query_time instead of a start and end range.
        String url = baseUrl + "consumption/statistics/month" +
                "?user_id=" + parameter.getUser_id() +
                "&gateway_id=" + parameter.getGateway_id() +
                "&boiler_id=" + parameter.getBoiler_id() +
                "&query_time=" + parameter.getQuery_time();
        OKHttpUtil.okHttpGet(url, callback);
    }

    public static void getEnergyReportList(int userId, int gatewayId, CallBackUtil callback) {
        String url = baseUrl + "report/month/list" +
                "?user_id=" + userId +
                "&gateway_id=" + gatewayId;
        OKHttpUtil.okHttpGet(url, callback);
    }

}
