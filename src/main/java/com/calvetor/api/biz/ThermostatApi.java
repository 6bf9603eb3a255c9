/*
 * Static helpers that turn indoor-unit (thermostat) commands into HTTP requests under one shared
 * base URL. The two readers, getData and getWeekSchData, send GET requests with the identifiers in
 * the query string. Every setter builds a form map and sends it with PUT. Each setter's map starts
 * with user_id, gateway_id and thermostat_id, except the valve binding, which also carries
 * manifold_id and valve_id. Each method hands its URL, any map and the caller's CallBackUtil to
 * OKHttpUtil and returns nothing, so the outcome reaches the caller only through that callback.
 */
package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-call state; the only field is the constant base URL, so the methods can be called
 * in any order and from any caller.
 */
public class ThermostatApi {
    /**
     * Each endpoint name is appended directly to this string, for example "weekSchData" gives
     * BASE_URL + "android/v1/thermostat/weekSchData", so every path depends on this trailing
     * slash.
     */
    private final static String baseUrl = ConstParameter.BASE_URL + "android/v1/thermostat/";

    /**
     * 获取室内机参数
     * @param
     * @param util
     */
    public static void getData(int userID, int gatewayID, int thermostatID, CallBackUtil util) {
        // The identifiers are ints, so plain concatenation yields a valid query with no encoding
        // step, e.g. 5, 7, 3 give "workStatus?user_id=5&gateway_id=7&thermostat_id=3".
        String url = baseUrl + "workStatus?" + "user_id=" + userID + "&gateway_id=" + gatewayID + "&thermostat_id=" + thermostatID;
        OKHttpUtil.okHttpGet(url, util);
    }


    /**
     * 室内机获取周期编程数据
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param util
     */
    public static void getWeekSchData(int userID, int gatewayID, int thermostatID, CallBackUtil util) {
        // Reads from the same path that setWeekSchData writes to with PUT.
        String url = baseUrl + "weekSchData?" + "user_id=" + userID + "&gateway_id=" + gatewayID + "&thermostat_id=" + thermostatID;
        OKHttpUtil.okHttpGet(url, util);
    }


    /**
     * 室内机设置一天中不同时间的控制模式和目标温度
     * @param
     * @param util
     */
    public static void setDateSchData(int userID, int gatewayID, int thermostatID, Map<String, String> params, CallBackUtil util) {
        String url = baseUrl + "dateSchData";
        // A HashMap keeps no key order, so the order of the form fields is not fixed from one call
        // to the next.
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // Caller entries are copied after the three identifiers, so a caller key named user_id,
        // gateway_id or thermostat_id replaces the value put above.
        m.putAll(params);
        OKHttpUtil.okHttpPut(url,m, util);
    }


    /**
     * 使能室内机日期编程
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param enable true: 日期编程  false: 周期编程
     * @param util
     */
    public static void setDateSchDataEnable(int userID, int gatewayID, int thermostatID, boolean enable, CallBackUtil util) {
        String url = baseUrl + "dateSchDataEnable";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // The boolean travels as the text "true" or "false"; per the parameter doc, true selects
        // date programming and false weekly programming.
        m.put("enable",enable ? "true" : "false");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 室内机设置冷模式，冷回差和热模式热回差
     * @param
     * @param hys_on    当设备模式为制冷时，为制冷回差；当设备模式为制热时，为制热回差
     * @param hys_off   当设备模式为制冷时，为制热回差；当设备模式为制热时，为制冷回差
     * @param util
     */
    public static void setHys(int userID, int gatewayID, int thermostatID, float hys_on, float hys_off, CallBackUtil util) {
        String url = baseUrl + "hysOnAndHysOff";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // Float concatenation uses Float.toString, so 0.5f is sent as "0.5" and 1f as "1.0", not
        // "1".
        m.put("hys_on",hys_on+"");
        m.put("hys_off",hys_off+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }


    /**
     * 标记线控器
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param mark
     * @param util
     */
    public static void setMark(int userID, int gatewayID, int thermostatID, int mark, CallBackUtil util) {
        String url = baseUrl + "mark";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // The mark value is sent as its decimal text with no range check here, e.g. 2 becomes "2".
        m.put("mark",mark+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 单独设置室内机模式和目标温度
     * @param
     * @param
     * @param util
     */
    public static void setModeTemp(int userID, int gatewayID, int thermostatID, int target_temp, int mode, CallBackUtil util) {
        String url = baseUrl + "modeTrgTemp";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // Target temperature and mode are sent together in one request; setWorkMode sends the mode
        // on its own to a different path.
        m.put("target_temp",target_temp+"");
        m.put("mode",mode+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 设置线控器名称
     * @param
     * @param
     * @param util
     */
    public static void setName(int userID, int gatewayID, int thermostatID, String name, CallBackUtil util) {
        String url = baseUrl + "name";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // String concatenation turns a null name into the text "null" instead of dropping the key,
        // and a non-null name is sent unchanged.
        m.put("name",name+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 室内机设置操作权限
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param sch_work_way true: 定时优先  false: 启停优先
     * @param util
     */
    public static void setSchWorkWay(int userID, int gatewayID, int thermostatID, boolean sch_work_way, CallBackUtil util) {
        String url = baseUrl + "schWorkWay";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // Per the parameter doc, true gives schedule priority and false gives on/off priority.
        m.put("sch_work_way", sch_work_way ? "true" : "false");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 线控器温度校准
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param
     * @param util
     */
    public static void setSensorCalibration(int userID, int gatewayID, int thermostatID, float sensor_calibrate, CallBackUtil util) {
        String url = baseUrl + "sensorCalibrate";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // The offset may be negative, e.g. -1.5f is sent as "-1.5".
        m.put("sensor_calibrate", sensor_calibrate+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 室内机控制区域温度控制使能
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param temp_ctrl_enable 区域温度控制使能
     * @param util
     */
    public static void setTempCtrlEnable(int userID, int gatewayID, int thermostatID, boolean temp_ctrl_enable, CallBackUtil util) {
        String url = baseUrl + "tempCtrlEnable";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        m.put("temp_ctrl_enable", temp_ctrl_enable ? "true" : "false");
        OKHttpUtil.okHttpPut(url,m, util);
    }



    /**
     * 绑定关联分水器阀门和室内机
     * @param userID
     * @param gatewayID
     * @param manifoldID
     * @param valveID
     * @param thermostatID
     * @param util
     */
    public static void setValveBindThermostat(int userID, int gatewayID,int manifoldID, int valveID, int thermostatID, CallBackUtil util) {
        // The only setter that names a manifold and a valve; all five identifiers are sent
        // together to bind that valve to the indoor unit.
        String url = baseUrl + "valve/binding";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("manifold_id",manifoldID+"");
        m.put("valve_id",valveID+"");
        m.put("thermostat_id",thermostatID+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 室内机设置周期编程数据
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param week_sch_data
     * @param util
     */
    public static void setWeekSchData(int userID, int gatewayID, int thermostatID, String week_sch_data, CallBackUtil util) {
        String url = baseUrl + "weekSchData";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // The schedule string is put into the map exactly as given, with no formatting here; it is
        // the write-side partner of getWeekSchData.
        m.put("week_sch_data",week_sch_data);
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 使能室内机周期编程
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param enable true: 使能当前周期编程  false:不使能周期编程
     * @param util
     */
    public static void setWeekSchDataEnable(int userID, int gatewayID, int thermostatID, boolean enable, CallBackUtil util) {
        String url = baseUrl + "weekSchDataEnable";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        // Per the parameter doc, true enables the current weekly schedule and false disables
        // weekly programming.
        m.put("enable", enable ? "true" : "false");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 室内机单独设置模式
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param mode
     * @param util
     */
    public static void setWorkMode(int userID, int gatewayID, int thermostatID, int mode, CallBackUtil util) {
        // Sends only the mode, leaving the target temperature out of this request.
        String url = baseUrl + "mode";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        m.put("mode",mode+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 删除线控器/室内机
     * @param userID
     * @param gatewayID
     * @param thermostatID
     * @param util
     */
    public static void unpair(int userID, int gatewayID, int thermostatID,  CallBackUtil util) {
        // Removal is sent as a PUT to "unbinding" that carries only the three identifiers.
        String url = baseUrl + "unbinding";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("gateway_id",gatewayID+"");
        m.put("thermostat_id",thermostatID+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

}
