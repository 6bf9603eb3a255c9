/*
 * Maps numeric property ids to JSON key names, and applies incoming JSON values to the model
 * objects Thermostat, Boiler, Valve, Manifold, Gateway, Receiver, Home, User and P42Ext. Per-owner
 * lists of Property entries are built lazily from getPropertyName, and each entry reads its field
 * type from the model class by reflection. Each update method takes one id and its JsonElement,
 * switches on the id and calls the matching setter. For nested objects it walks a sub-list of
 * Property entries and recurses, appending the touched ids to an optional caller-supplied list.
 * The only shared state is the set of static list caches.
 */
package com.calvetor.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calvetor.model.util.json.GsonBuilderUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method and field here is static, so callers use Properties.xxx directly. The only mutable
 * state is the group of lazily built list caches declared below the id constants.
 */
public class Properties {
    /**
     * Log tag used by the success messages in the update methods and by the error log in
     * Property's reflection lookup.
     */
    private static final String TAG = "Properties";

    /**
     * RF ids are the small values 0 to 3. getPropertyName maps the project, hardware and software
     * ones to the same key strings that receivers, boilers and manifolds use. RF_DEVICE_ID has no
     * case there, so a Property built from it gets a null name and no type.
     */
    public static final int RF_DEVICE_ID = 0;
    public static final int RF_PROJECT_ID = 1;
    public static final int RF_HARDWARE_VERSION = 2;
    public static final int RF_SOFTWARE_VERSION = 3;

    /**
     * Receiver ids mix decimal and hex notation, which makes no difference to the value: 0x3001 is
     * simply 12289. Every id used as a case label in getPropertyName must differ from all others
     * in that switch or the class won't compile. Check a new id against the whole table, not just
     * its own group.
     */
    public static final int RECEIVER_SOFTWARE_VERSION = 12288;
    public static final int RECEIVER_DEVICE_ID = 0x3001;
    public static final int RECEIVER_SIGNAL_STRENGTH = 12299;
    public static final int RECEIVER_BOILER_AUTO_CTRL_SWITCH = 12303;  //接收器自动控制锅炉开关
    public static final int RECEIVER_HARDWARE_VERSION = 12305;
    public static final int RECEIVER_PROJECT_ID = 12307;
    public static final int RECEIVER_MAIN_VERSION = 12306;
    public static final int RECEIVER_ONLINE = 12308;//接收器在线

    /**
     * Thermostat ids. Most name scalar values. THERMOSTAT_SCHEDULE and its WEEK and DATE
     * companions name nested JSON objects instead, and updateThermostatProperty reads the week
     * object out of the schedule object.
     */
    public static final int THERMOSTAT_CRT_TEMP = 20480;
    public static final int THERMOSTAT_AD = 20482;
    public static final int THERMOSTAT_ONLINE = 20483;     //恒温器在线 &
    public static final int THERMOSTAT_RF_CHANNEL = 20484;     //恒温器 rf 通道
    public static final int THERMOSTAT_RF_SIGNAL_STRENGTH = 20485;   //恒温器 rf 信号强度 &
    public static final int THERMOSTAT_RF_AMBIENT_NOISE = 20486;     //恒温器 rf 环境噪声
    public static final int THERMOSTAT_SOFTWARE_VER = 20487;     //恒温器软件版本 &
    public static final int THERMOSTAT_HARDWARE_VER = 20488;     //恒温器硬件版本 &
    public static final int THERMOSTAT_MAIN_VER = 20489;     //恒温器主版本
    public static final int THERMOSTAT_PROJECT_ID = 20490; //恒温器工程 id &
    public static final int THERMOSTAT_RF_LOCAL_ID = 20491;//恒温器 rf 地址
    public static final int THERMOSTAT_RF_ADDRESS = 20492;     //恒温器 rf 地址
    public static final int THERMOSTAT_RF_TRG_ADDRESS = 20493;
    public static final int THERMOSTAT_ID = 20497;
    public static final int THERMOSTAT_TRG_TEMP = 20481;
    public static final int THERMOSTAT_WORK_MODE = 20501;
    public static final int THERMOSTAT_HUMIDITY = 20500;
    public static final int THERMOSTAT_WORK_TYPE = 20502;
    public static final int THERMOSTAT_TRG_TEMP_LEAVE = 20512;
    public static final int THERMOSTAT_TRG_TEMP_HOME = 20513;
    public static final int THERMOSTAT_TRG_TEMP_SLEEP = 20514;
    public static final int THERMOSTAT_BATTERY_STATUS = 20504;
    public static final int THERMOSTAT_BATTERY_LOW = 20505;
    public static final int THERMOSTAT_TRG_TEMP_MIN = 20506;
    public static final int THERMOSTAT_TRG_TEMP_MAX = 20507;
    public static final int THERMOSTAT_TRG_TEMP_STEP = 20508;
    public static final int THERMOSTAT_DISPLAY_BRIGHTNESS = 20510;
    /**
     * THERMOSTAT_SCHEDULE maps to key sch_data, whose value is an object. Its week member maps
     * through THERMOSTAT_SCHEDULE_WEEK and holds the enable/data keys that
     * updateWeekScheduleProperty handles.
     */
    public static final int THERMOSTAT_SCHEDULE = 20649;
    public static final int THERMOSTAT_SCHEDULE_WEEK = 20650;
    public static final int THERMOSTAT_SCHEDULE_DATE = 20651;
    public static final int THERMOSTAT_CHR = 20652;
    public static final int THERMOSTAT_CS = 20653;
    public static final int THERMOSTAT_HYS_ON = 20654;
    public static final int THERMOSTAT_HYS_OFF = 20655;
    public static final int THERMOSTAT_CALIBRATION = 20656;
    public static final int THERMOSTAT_HSC = 20657;
    public static final int THERMOSTAT_SCH_WORK_WAY = 20658;
    public static final int THERMOSTAT_HYS_DEFAULT = 20659;
    public static final int THERMOSTAT_MARK = 20660;
    public static final int THERMOSTAT_NAME = 20661;
    public static final int THERMOSTAT_TEMP_CTRL_ENABLE = 20662;

    /**
     * Boiler ids are not declared in numeric order. For example, BOILER_RATED_POWER is 16384, one
     * below BOILER_SOFTWARE_VER, yet it is declared near the end. Scan the whole block, and the
     * getPropertyName switch, before picking a value for a new id.
     */
    public static final int BOILER_SOFTWARE_VER = 16385;//锅炉软件版本
    public static final int BOILER_HARDWARE_VER = 0x4002;
    public static final int BOILER_PROTOCOL_VER = 0x4003;
    public static final int BOILER_BOILER_ID = 16388;//锅炉id
    public static final int BOILER_PROJECT_ID = 16468;//锅炉工程id
    public static final int BOILER_SWITCH_CTRL = 0x4006;
    public static final int BOILER_SEASON_CTRL = 0x4007;
    public static final int BOILER_HEATING_CTRL = 0x4008;
    public static final int BOILER_DHW_CTRL = 16393;
    public static final int BOILER_TANK_CTRL = 0x400A;
    public static final int BOILER_HEATING_BAL_TYPE = 16395;
    public static final int BOILER_HEAT_SOURCE = 0x400C;
    public static final int BOILER_VALVE_TYPE = 0x400D;
    public static final int BOILER_GAS_TYPE = 0x400E;
    public static final int BOILER_HEAT_EXCH_TYPE = 0x400F;
    public static final int BOILER_RADIATOR_TYPE = 0x4010;
    public static final int BOILER_CONDENSATE_WATER_LV_STATUS = 0x4011;
    public static final int BOILER_FLAME_STATUS = 0x4012;
    public static final int BOILER_WIND_PRESSURE_STATUS = 0x4013;
    public static final int BOILER_OVERHEAT_STATUS = 0x4014;
    public static final int BOILER_ROOM_TEMP_CTRL_STATUS = 0x4015;
    public static final int BOILER_FAN_STATUS = 0x4016;
    public static final int BOILER_WATER_PUMP_STATUS = 0x4017;
    public static final int BOILER_VALVE_STATUS = 0x4018;
    public static final int BOILER_SECOND_VALVE_STATUS = 0x4019;
    public static final int BOILER_IGNITER_STATUS = 0x401A;
    public static final int BOILER_THREE_WAY_VALVE_STATUS = 0x401B;
    public static final int BOILER_SECOND_WATER_PUMP_STATUS = 0x401C;
    public static final int BOILER_WORK_MODE = 16413;
    public static final int BOILER_FAULT_CODE = 0x401E;
    public static final int BOILER_PF_STATUS = 0x401F;
    public static final int BOILER_DHW_START_DELAY = 0x4020;
    public static final int BOILER_DHW_START_FLOW = 0x4021;
    public static final int BOILER_DHW_PREHEAT_ONCE_TRG_TEMP = 16419;
    public static final int BOILER_DHW_SCH_TIME = 16420;
    public static final int BOILER_HEATING_TRG_TEMP = 0x4025; //采暖设定温度
    public static final int BOILER_HEATING_WATER_TEMP = 0x4026; //采暖水温
    public static final int BOILER_HEATING_RETURN_WATER_TEMP = 0x4027; //采暖回水温度
    public static final int BOILER_DHW_TRG_TEMP = 0x4028; //生活热水设定温度
    public static final int BOILER_DHW_WATER_TEMP = 0x4029; //生活热水水温
    public static final int BOILER_DHW_RETURN_WATER_TEMP = 0x402A;
    public static final int BOILER_TANK_TRG_TEMP = 16453;
    public static final int BOILER_WATER_PRESSURE_SWITCH_STATUS = 16427;
    public static final int BOILER_WATER_PRESSURE_VALUE = 16428; //水压压力值
    public static final int BOILER_FLUE_GAS_TEMP = 16429;  //排烟温度
    public static final int BOILER_TRG_VALVE_CURRENT = 0x402E;//气阀设定电流
    public static final int BOILER_REAL_VALVE_CURRENT = 0x402F;//气阀输出电流
    public static final int BOILER_TRG_FAN_FREQ = 16432; //风机设定频率
    public static final int BOILER_REAL_FAN_FREQ = 16433;
    public static final int BOILER_POWER_OUTPUT_PERCENT = 16434;   //功率输出百分比
    public static final int BOILER_DHW_FLOW_STATUS = 16435; //生活热水流量状态
    public static final int BOILER_DHW_FLOW_START_FREQ = 16436; //生活热水流量启动频率
    public static final int BOILER_DHW_FLOW_STOP_FREQ = 16437; //生活热水流量停机频率
    public static final int BOILER_MIN_DHW_POWER = 16438;  //生活热水最小功率
    public static final int BOILER_MAX_DHW_POWER = 16439;  //生活热水最大功率
    public static final int BOILER_MIN_HEATING_POWER = 16440;  //采暖最小功率
    public static final int BOILER_MAX_HEATING_POWER = 16441;  //采暖最大功率
    public static final int BOILER_IGNITION_POWER = 16442;
    public static final int BOILER_MIN_DHW_FAN = 16443;
    public static final int BOILER_MAX_DHW_FAN = 16444;
    public static final int BOILER_MIN_HEATING_FAN = 16445;
    public static final int BOILER_MAX_HEATING_FAN = 16446;
    public static final int BOILER_IGNITION_FAN = 16447;
    public static final int BOILER_DHW_PREHEAT_ENABLE = 16455;
    public static final int BOILER_PUMP_EXHAUST_STATUS = 16456;
    public static final int BOILER_RF_STATUS = 16457;//rf 连接状态
    public static final int BOILER_FLUX_FREQ = 16460;
    public static final int BOILER_FLAME_CURRENT = 16461;
    public static final int BOILER_GAS_OUT_PRESSURE = 16462;
    public static final int BOILER_HEATING_PUMP_MODE = 16463;
    public static final int BOILER_MACHINE_TYPE = 16464;
    public static final int BOILER_RESET = 16465; //复位
    public static final int BOILER_MAX_HEATING_POWER_PERCENT = 16466; //采暖最大功率百分比
    public static final int BOILER_HEATING_TRG_POWER = 16467;
    public static final int BOILER_HEATING_DIFF_TEMP = 16454;
    public static final int BOILER_DHW_PREHEAT_SCH_TRG_TEMP = 16418;
    public static final int BOILER_DHW_PREHEAT_MODE = 16477;//零冷水模式
    public static final int BOILER_DHW_PREHEAT_BASE_FLOW = 16478;//零冷水基准流速
    public static final int BOILER_CURRENT_WIND_DRAG = 16472;
    public static final int BOILER_BASE_WIND_DRAG = 16473;
    public static final int BOILER_FIRST_STAGE_MIN_POWER = 16474;
    public static final int BOILER_FIRST_STAGE_MAX_POWER = 16475;
    public static final int BOILER_LOW_FAN = 16476;
    public static final int BOILER_CCHP_START_OUTDOOR_TEMP = 16496; //采暖系统热泵混合供热室外温度
    public static final int BOILER_CCHP_STOP_OUTDOOR_TEMP = 16497;//采暖系统热泵混合供热室外温度
    public static final int BOILER_CCHP_START_TANK_TEMP = 16498;  //采暖系统热泵混合供热水箱温度
    public static final int BOILER_CCHP_STOP_TANK_TEMP = 16499;  //采暖系统热泵混合供热水箱温度
    public static final int BOILER_CUM_GAS_HEATING = 16514;
    public static final int BOILER_DEBUG_CTRL_STATUS = 16451;//锅炉是否可调试
    public static final int BOILER_STERILIZATION_TEMP = 16452;
    public static final int BOILER_RATED_POWER = 16384;//锅炉额定功率
    public static final int BOILER_DHW_PREHEAT_WATER_CTRL = 16490;
    /**
     * Key dhw_preheat. Its value is an object whose status, duration and start_time members use
     * the DHW_PREHEAT_* ids below rather than boiler ids.
     */
    public static final int BOILER_DHW_PREHEAT = 16898;
    public static final int BOILER_MAX_HEATING_TRG_TEMP = 16902;
    public static final int BOILER_STERILIZATION_START_TIME = 16903;
    public static final int BOILER_STERILIZATION_STOP_TIME = 16904;
    public static final int BOILER_STERILIZATION_LAST_TIME = 16905;
    /**
     * These three ids appear only inside the BOILER_DHW_PREHEAT object. Their keys status and
     * start_time are also used by geofence and holiday ids, so they are unambiguous only within
     * that nested object.
     */
    public static final int DHW_PREHEAT_STATUS = 16899;
    public static final int DHW_PREHEAT_DURATION = 16900;
    public static final int DHW_PREHEAT_START_TIME = 16901;
    /**
     * BOILER_ACT_STATUS and BOILER_ACT_TIME take the values right after
     * THERMOSTAT_TEMP_CTRL_ENABLE (20662), yet the boiler methods handle them. A new thermostat id
     * numbered after 20662 would clash with them in getPropertyName's switch.
     */
    public static final int BOILER_ACT_STATUS = 20663;
    public static final int BOILER_ACT_TIME = 20664;
    /**
     * Both schedule ids name objects with the week-schedule shape (enable and data), and
     * updateBoilerProperty passes their members to updateWeekScheduleProperty.
     */
    public static final int BOILER_DHW_SCHEDULE = 16896;
    public static final int BOILER_TANK_SCHEDULE = 16897;
    public static final int BOILER_UPDATE_PROGRESS = 16635; //锅炉升级进度
    public static final int BOILER_UPDATE = 16636;//锅炉升级
    public static final int BOILER_VERSION_READY = 16637;
    public static final int BOILER_ONLINE = 16639;     //锅炉在线


    /**
     * These ids are member keys inside a schedule object. That object is shared by the thermostat
     * week schedule and both boiler schedules; the ids are never top-level on their own.
     */
    public static final int WEEK_SCHEDULE_ENABLE = 24832;
    public static final int WEEK_SCHEDULE_DATA = 24833;

    /**
     * Manifold ids. MANIFOLD_NAME and MANIFOLD_AUTO_CTRL_VALVES sit at the top of the 24576 block
     * while the rest count up from its start.
     */
    public static final int MANIFOLD_SOFTWARE_VER = 24576;
    public static final int MANIFOLD_HARDWARE_VER = 24577;
    public static final int MANIFOLD_PROJECT_ID = 24579;
    public static final int MANIFOLD_RF_ID = 24580;
    public static final int MANIFOLD_ONLINE = 24581;
    public static final int MANIFOLD_PUMP_CTRL = 24584;
    public static final int MANIFOLD_AUTO_CTRL_VALVES = 24831;
    public static final int MANIFOLD_NAME = 24830;//末端名称
    public static final int MANIFOLD_WATER_IN_TEMP = 24585;//进水口的温度
    public static final int MANIFOLD_MANIFOLD_ID = 24583;     //集分水器地址
    /**
     * User ids, both read as strings by updateUserProperty.
     */
    public static final int USER_NICKNAME = 28928;
    public static final int USER_PHONE = 28929;

    /**
     * Home ids. Area and type are read as ints; the region id is read as a string.
     */
    public static final int HOME_AREA = 29184;
    public static final int HOME_TYRE = 29185;
    public static final int HOME_REGION_ID = 29186;

    /**
     * Gateway ids. GATEWAY_GEOFENCE and GATEWAY_HOLIDAY name nested objects whose members use the
     * ENABLE, STATUS and TIME ids that follow. GATEWAY_EXT and GATEWAY_SHADOW_THERMOMETER also
     * carry objects.
     */
    public static final int GATEWAY_GEOFENCE = 28672;
    public static final int GATEWAY_GEOFENCE_ENABLE = 28673;
    public static final int GATEWAY_GEOFENCE_STATUS = 28674;
    public static final int GATEWAY_HOLIDAY = 28675;
    public static final int GATEWAY_HOLIDAY_ENABLE = 28676;
    public static final int GATEWAY_HOLIDAY_START_TIME = 28677;
    public static final int GATEWAY_HOLIDAY_END_TIME = 28678;
    public static final int GATEWAY_AI_CTRL = 28682;
    public static final int GATEWAY_KT_INDEX = 28683;
    public static final int GATEWAY_BUILDING = 28685;
    public static final int GATEWAY_ONLINE = 28686;
    public static final int GATEWAY_SERIAL_PORT_ERROR = 28687;//接收器串口异常
    public static final int GATEWAY_SYS_TYPE = 28688;//系统类型
    public static final int GATEWAY_EXT = 28689;
    public static final int GATEWAY_SHADOW_THERMOMETER = 28690;//影子温度计

    //P42扩展属性
    public static final int P42_AUTO_CTRL = 29440;//工控机和P42是否自动联动
    /**
     * The ids from P42_AUTO_CTRL through P42_BOILER are members of the object under the gateway's
     * ext key. P42_BOILER holds another object, and its members use the ids declared after it.
     */
    public static final int P42_RELAY_STATE = 29441;//工控机和P42连接状态
    public static final int P42_RS485_CONNECT_DEV = 29442;//是否连接485设备
    public static final int P42_OT_CONNECT_DEV = 29443;//是否连接OT设备
    public static final int P42_EBUS_CONNECT_DEV = 29444;//是否连接Ebus设备
    public static final int P42_HEATING_TYPE = 29445;//P42采暖类型
    public static final int P42_BOILER = 29446;//锅炉扩展属性
    //P42_BOILER锅炉扩展属性
    public static final int P42_BRAND = 29447;//品牌
    public static final int P42_FAULT_INDICATION = 29448;//故障标志
    public static final int P42_FLAME = 29449;//火焰
    public static final int P42_CH_ACTIVE = 29450;//采暖模式激活状态
    public static final int P42_DHW_ACTIVE = 29451;//生活热水激活状态
    public static final int P42_ERROR_CODE = 29452;//故障代码
    public static final int P42_CH_ENABLE = 29453;//采暖开关状态
    public static final int P42_DHW_ENABLE = 29454;//生活热水开关状态
    public static final int P42_CH_SETPOINT = 29455;//收到p42采暖温度设定值
    public static final int P42_CH_SETPOINT_RANGE_UP = 29456;//p42采暖模式温度上限
    public static final int P42_CH_WATER_TEMP = 29457;//p42采暖水温
    public static final int P42_DHW_SETPOINT = 29458;//P42生活热水温度设定值
    public static final int P42_DHW_SETPOINT_RANGE_UP = 29459;//P42生活热水温度上限
    public static final int P42_DHW_WATER_TEMP = 29460;//P42生活热水水温

    //分水器阀门扩展
    public static final int MANIFOLD_VALVE_ID = 40960;//开度调节阀地址
    /**
     * Valve ids count up from 40960 with gaps, and some are declared out of numeric order.
     * updateValveProperty has cases for only part of this block; the rest return false there.
     */
    public static final int MANIFOLD_VALVE_TRG_STEP = 40961;//开度调节阀设定开度
    public static final int MANIFOLD_VALVE_CRT_STEP = 40962;//开度调节阀当前开度
    public static final int MANIFOLD_VALVE_RETURN_WATER_TEMP = 40963;//回水温度
    public static final int MANIFOLD_VALVE_RUN_MARK = 40965;
    public static final int MANIFOLD_VALVE_FAULT_CODE = 40966;//故障代码
    public static final int MANIFOLD_VALVE_ONLINE = 40969;//阀是否在线
    public static final int MANIFOLD_VALVE_MAX_STEP = 40968;//最大开度
    public static final int MANIFOLD_VALVE_WORK_MODE = 40967;//阀工作模式
    public static final int MANIFOLD_VALVE_WORK_STATUS = 40971;//阀工作状态
    public static final int MANIFOLD_VALVE_WORK_STATUS_2 = 40972;//阀工作状态2
    public static final int MANIFOLD_VALVE_TEMP_1 = 40973;//温度一
    public static final int MANIFOLD_VALVE_TEMP_2 = 40974;//温度二
    public static final int MANIFOLD_VALVE_TEMP_3 = 40975;//温度三
    public static final int MANIFOLD_VALVE_PROJECT_ID = 40976;//工程 id
    public static final int MANIFOLD_VALVE_RESET = 40977;//复位
    public static final int MANIFOLD_VALVE_NET_ID = 40978;//物联网地址
    public static final int MANIFOLD_VALVE_SOFTWARE_VER = 40970;//阀软件版本
    public static final int MANIFOLD_VALVE_BOUND_THERMOSTAT_ID = 41096;//阀绑定恒温器线控地址
    public static final int MANIFOLD_VALVE_EXPECTED_TRG_STEP = 41097;//开度调节阀期望开度

    /**
     * One lazily built cache per owner type. Each stays null until its getter runs, is filled by
     * the matching init method, and is then handed out as the same list object on every later
     * call.
     */
    private static List<Property> thermostatPropertyList;
    private static List<Property> weekSchedulePropertyList;
    private static List<Property> rfPropertyList;
    private static List<Property> receiverPropertyList;
    /**
     * Built from ThermostatRF fields and kept apart from the thermostat list.
     * updateThermostatProperty still handles the RF signal, noise and channel ids itself, through
     * thermostat.getRf().
     */
    private static List<Property> thermostatRFPropertyList;
    private static List<Property> homePropertyList;
    private static List<Property> userPropertyList;
    private static List<Property> gatewayPropertyList;
    private static List<Property> geofencePropertyList;
    private static List<Property> holidayPropertyList;
    private static List<Property> boilerPropertyList;
    private static List<Property> dhwPreheatPropertyList;
    private static List<Property> valvePropertyList;
    private static List<Property> mixValvePropertyList;
    private static List<Property> manifoldPropertyList;
    private static List<Property> p42PropertyList;
    private static List<Property> p42BoilerPropertyList;

    /**
     * Each Property resolves its JSON key through getPropertyName, then looks up a field of
     * exactly that name on Thermostat. A missing field only logs and leaves the type null, so a
     * key/field mismatch shows up in the log, not as an exception. List order is the order callers
     * iterate in.
     */
    private static void initThermostatPropertyList() {
        thermostatPropertyList = new ArrayList<>();
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_PROJECT_ID));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_SOFTWARE_VER));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_HARDWARE_VER));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_WORK_MODE));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_TRG_TEMP_HOME));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_TRG_TEMP_LEAVE));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_TRG_TEMP_SLEEP));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_TRG_TEMP));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_CRT_TEMP));
        // The key sch_data must also be a field name on Thermostat, because the Property
        // constructor reflects on it to fill the type.
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_SCHEDULE));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_CALIBRATION));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_HYS_OFF));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_HYS_ON));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_SCH_WORK_WAY));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_ONLINE));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_MARK));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_NAME));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_BATTERY_STATUS));
        thermostatPropertyList.add(new Property(Thermostat.class, THERMOSTAT_TEMP_CTRL_ENABLE));
    }//获取房间温控器的属性

    /**
     * Two entries, enable and data. Every schedule branch in the update methods iterates this one
     * list, so this order fixes the order in which nested schedule ids are recorded.
     */
    private static void initWeekSchedulePropertyList() {
        weekSchedulePropertyList = new ArrayList<>();
        weekSchedulePropertyList.add(new Property(Week_sch_data.class, WEEK_SCHEDULE_ENABLE));
        weekSchedulePropertyList.add(new Property(Week_sch_data.class, WEEK_SCHEDULE_DATA));
    }//周编程数据的属性名

    /**
     * Holds only the project, software and hardware ids; RF_DEVICE_ID is not added.
     */
    private static void initRfPropertyList() {
        rfPropertyList = new ArrayList<>();
        rfPropertyList.add(new Property(RF.class, RF_PROJECT_ID));
        rfPropertyList.add(new Property(RF.class, RF_SOFTWARE_VERSION));
        rfPropertyList.add(new Property(RF.class, RF_HARDWARE_VERSION));
    }//获取RF的属性

    /**
     * Six entries. RECEIVER_DEVICE_ID is not included, and of these six only online and auto-ctrl
     * have cases in updateReceiverProperty.
     */
    private static void initReceiverPropertyList() {
        receiverPropertyList = new ArrayList<>();
        receiverPropertyList.add(new Property(Receiver.class, RECEIVER_PROJECT_ID));
        receiverPropertyList.add(new Property(Receiver.class, RECEIVER_SOFTWARE_VERSION));
        receiverPropertyList.add(new Property(Receiver.class, RECEIVER_HARDWARE_VERSION));
        receiverPropertyList.add(new Property(Receiver.class, RECEIVER_ONLINE));
        receiverPropertyList.add(new Property(Receiver.class, RECEIVER_SIGNAL_STRENGTH));
        receiverPropertyList.add(new Property(Receiver.class, RECEIVER_BOILER_AUTO_CTRL_SWITCH));
    }//获取接收器的属性

    private static void initHomePropertyList() {
        homePropertyList = new ArrayList<>();
        homePropertyList.add(new Property(Home.class, HOME_AREA));
        homePropertyList.add(new Property(Home.class, HOME_TYRE));
        homePropertyList.add(new Property(Home.class, HOME_REGION_ID));
    }//获取家庭的属性

    private static void initUserPropertyList() {
        userPropertyList = new ArrayList<>();
        userPropertyList.add(new Property(User.class, USER_NICKNAME));
        userPropertyList.add(new Property(User.class, USER_PHONE));
    }//获取用户的属性

    /**
     * Holds only top-level gateway keys. The nested geofence and holiday ids live in their own
     * lists, which updateGatewayProperty walks when it meets the parent key.
     */
    private static void initGatewayPropertyList() {
        gatewayPropertyList = new ArrayList<>();
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_GEOFENCE));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_HOLIDAY));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_AI_CTRL));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_KT_INDEX));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_BUILDING));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_ONLINE));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_SERIAL_PORT_ERROR));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_SYS_TYPE));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_EXT));
        gatewayPropertyList.add(new Property(Gateway.class, GATEWAY_SHADOW_THERMOMETER));
    }//获取网关的属性

    /**
     * Members of the geofence object; both are read as booleans by updateGeofenceProperty.
     */
    private static void initGeofencePropertyList() {
        geofencePropertyList = new ArrayList<>();
        geofencePropertyList.add(new Property(Geofence.class, GATEWAY_GEOFENCE_ENABLE));
        geofencePropertyList.add(new Property(Geofence.class, GATEWAY_GEOFENCE_STATUS));
    }//获取地理围栏的属性

    /**
     * Members of the holiday object; the two time entries are read as longs.
     */
    private static void initHolidayPropertyList() {
        holidayPropertyList = new ArrayList<>();
        holidayPropertyList.add(new Property(Holiday.class, GATEWAY_HOLIDAY_ENABLE));
        holidayPropertyList.add(new Property(Holiday.class, GATEWAY_HOLIDAY_START_TIME));
        holidayPropertyList.add(new Property(Holiday.class, GATEWAY_HOLIDAY_END_TIME));
    }//获取设置度假的属性

    /**
     * This list drives iteration in callers, but not every entry has a case in
     * updateBoilerProperty. BOILER_GAS_TYPE, BOILER_FAN_STATUS and BOILER_TANK_CTRL, for example,
     * return false there. BOILER_CUM_GAS_HEATING has a case there but is not listed, so iterating
     * this list never reaches it.
     */
    private static void initBoilerPropertyList() {
        boilerPropertyList = new ArrayList<>();
        boilerPropertyList.add(new Property(Boiler.class, BOILER_SOFTWARE_VER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_HARDWARE_VER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_PROTOCOL_VER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_BOILER_ID));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_PROJECT_ID));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_SWITCH_CTRL));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_SEASON_CTRL));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_HEATING_CTRL));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_CTRL));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_TANK_CTRL));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_HEAT_SOURCE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_GAS_TYPE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_RADIATOR_TYPE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_FLAME_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_FAN_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_FLOW_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_FLOW_START_FREQ));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_FLOW_STOP_FREQ));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_WATER_PUMP_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_IGNITER_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_WORK_MODE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_FAULT_CODE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_PF_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_PREHEAT_ONCE_TRG_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_HEATING_TRG_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_HEATING_WATER_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_HEATING_RETURN_WATER_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_TRG_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_WATER_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_RETURN_WATER_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_WATER_PRESSURE_VALUE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_FLUE_GAS_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_MIN_DHW_POWER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_MAX_DHW_POWER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_MIN_HEATING_POWER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_MAX_HEATING_POWER));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_PREHEAT_ENABLE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_RF_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_PREHEAT_MODE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_SCHEDULE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_TANK_SCHEDULE));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_PREHEAT));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_CCHP_START_OUTDOOR_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_CCHP_STOP_OUTDOOR_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_CCHP_START_TANK_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_CCHP_STOP_TANK_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_STERILIZATION_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_TANK_TRG_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_ACT_STATUS));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_ACT_TIME));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_DHW_PREHEAT_WATER_CTRL));

        boilerPropertyList.add(new Property(Boiler.class, BOILER_MAX_HEATING_TRG_TEMP));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_STERILIZATION_START_TIME));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_STERILIZATION_STOP_TIME));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_STERILIZATION_LAST_TIME));
        boilerPropertyList.add(new Property(Boiler.class, BOILER_RATED_POWER));

        boilerPropertyList.add(new Property(Boiler.class, BOILER_ONLINE));
    }//获取锅炉的属性

    /**
     * Three entries, iterated in this order by the BOILER_DHW_PREHEAT branch of
     * updateBoilerProperty.
     */
    private static void initDHWPreheatPropertyList() {
        dhwPreheatPropertyList = new ArrayList<>();
        dhwPreheatPropertyList.add(new Property(Dhw_preheat.class, DHW_PREHEAT_STATUS));
        dhwPreheatPropertyList.add(new Property(Dhw_preheat.class, DHW_PREHEAT_DURATION));
        dhwPreheatPropertyList.add(new Property(Dhw_preheat.class, DHW_PREHEAT_START_TIME));
    }//获取零冷水的属性

    /**
     * MANIFOLD_VALVE_ID and MANIFOLD_VALVE_NET_ID are not in this list. Types come from Valve
     * fields named after each key, so the bound-thermostat entry needs a Valve field named thId.
     */
    private static void initValvePropertyList() {
        valvePropertyList = new ArrayList<>();
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_TRG_STEP));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_CRT_STEP));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_RETURN_WATER_TEMP));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_RUN_MARK));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_FAULT_CODE));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_ONLINE));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_MAX_STEP));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_WORK_MODE));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_WORK_STATUS));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_WORK_STATUS_2));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_PROJECT_ID));
        valvePropertyList.add(new Property(Valve.class, MANIFOLD_VALVE_BOUND_THERMOSTAT_ID));

    }//获取开度调节阀的属性

    /**
     * MANIFOLD_MANIFOLD_ID is not listed, though updateManifoldProperty accepts it.
     */
    private static void initManifoldPropertyList() {
        manifoldPropertyList = new ArrayList<>();
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_SOFTWARE_VER));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_HARDWARE_VER));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_PROJECT_ID));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_ONLINE));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_PUMP_CTRL));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_WATER_IN_TEMP));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_AUTO_CTRL_VALVES));
        manifoldPropertyList.add(new Property(Manifold.class, MANIFOLD_NAME));

    }//获取分水器的属性

    /**
     * Entries for the object under the gateway's ext key, with field types read from P42Ext.
     * updateGatewayProperty walks this list, and updateP42Property recurses into P42_BOILER.
     */
    private static void initP42PropertyList() {
        p42PropertyList = new ArrayList<>();
        p42PropertyList.add(new Property(P42Ext.class, P42_AUTO_CTRL));
        p42PropertyList.add(new Property(P42Ext.class, P42_RELAY_STATE));
        p42PropertyList.add(new Property(P42Ext.class, P42_RS485_CONNECT_DEV));
        p42PropertyList.add(new Property(P42Ext.class, P42_OT_CONNECT_DEV));
        p42PropertyList.add(new Property(P42Ext.class, P42_EBUS_CONNECT_DEV));
        p42PropertyList.add(new Property(P42Ext.class, P42_HEATING_TYPE));
        p42PropertyList.add(new Property(P42Ext.class, P42_BOILER));

    }//获取scp42的属性

    /**
     * Field types come from the nested class P42Ext.Boiler. P42_FLAME, P42_CH_ACTIVE and
     * P42_DHW_ACTIVE are listed but have no case in updateP42BoilerProperty, so they are recorded
     * there yet return false.
     */
    private static void initP42BoilerPropertyList() {
        p42BoilerPropertyList = new ArrayList<>();
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_BRAND));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_FAULT_INDICATION));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_FLAME));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_CH_ACTIVE));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_DHW_ACTIVE));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_ERROR_CODE));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_CH_ENABLE));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_DHW_ENABLE));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_CH_SETPOINT));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_CH_SETPOINT_RANGE_UP));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_CH_WATER_TEMP));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_DHW_SETPOINT));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_DHW_SETPOINT_RANGE_UP));
        p42BoilerPropertyList.add(new Property(P42Ext.Boiler.class, P42_DHW_WATER_TEMP));

    }//获取scp42锅炉的属性

    /**
     * Builds the list on the first call, or whenever the cached list is empty, then returns the
     * cached object itself rather than a copy. A caller that clears it forces a rebuild on the
     * next call. One that adds or removes entries changes what every later caller sees, since all
     * getters below follow this pattern.
     */
    public static List<Property> getThermostatPropertyList() {
        if (thermostatPropertyList == null || thermostatPropertyList.size() == 0) {
            initThermostatPropertyList();
        }
        return thermostatPropertyList;
    }

    /**
     * Three branches share this list: the thermostat week schedule and both boiler schedules.
     */
    public static List<Property> getWeekSchedulePropertyList() {
        if (weekSchedulePropertyList == null || weekSchedulePropertyList.size() == 0) {
            initWeekSchedulePropertyList();
        }
        return weekSchedulePropertyList;
    }

    public static List<Property> getValvePropertyList() {
        if (valvePropertyList == null || valvePropertyList.size() == 0) {
            initValvePropertyList();
        }
        return valvePropertyList;
    }

    public static List<Property> getThermostatRFPropertyList() {
        if (thermostatRFPropertyList == null || thermostatRFPropertyList.size() == 0) {
            initThermostatRFPropertyList();
        }
        return thermostatRFPropertyList;
    }

    /**
     * Three entries. THERMOSTAT_RF_CHANNEL is not added, and it also has no key in
     * getPropertyName.
     */
    private static void initThermostatRFPropertyList() {
        thermostatRFPropertyList = new ArrayList<>();
        thermostatRFPropertyList.add(new Property(ThermostatRF.class, THERMOSTAT_RF_SIGNAL_STRENGTH));
        thermostatRFPropertyList.add(new Property(ThermostatRF.class, THERMOSTAT_RF_AMBIENT_NOISE));
        thermostatRFPropertyList.add(new Property(ThermostatRF.class, THERMOSTAT_RF_LOCAL_ID));
    }//获取恒温器rf的属性

    public static List<Property> getRfPropertyList() {
        if (rfPropertyList == null || rfPropertyList.size() == 0) {
            initRfPropertyList();
        }
        return rfPropertyList;
    }

    public static List<Property> getReceiverPropertyList() {
        if (receiverPropertyList == null || receiverPropertyList.size() == 0) {
            initReceiverPropertyList();
        }
        return receiverPropertyList;
    }

    public static List<Property> getHomePropertyList() {
        if (homePropertyList == null || homePropertyList.size() == 0) {
            initHomePropertyList();
        }
        return homePropertyList;
    }

    public static List<Property> getUserPropertyList() {
        if (userPropertyList == null || userPropertyList.size() == 0) {
            initUserPropertyList();
        }
        return userPropertyList;
    }

    public static List<Property> getGatewayPropertyList() {
        if (gatewayPropertyList == null || gatewayPropertyList.size() == 0) {
            initGatewayPropertyList();
        }
        return gatewayPropertyList;
    }

    public static List<Property> getGeofencePropertyList() {
        if (geofencePropertyList == null || geofencePropertyList.size() == 0) {
            initGeofencePropertyList();
        }
        return geofencePropertyList;
    }

    public static List<Property> getHolidayPropertyList() {
        if (holidayPropertyList == null || holidayPropertyList.size() == 0) {
            initHolidayPropertyList();
        }
        return holidayPropertyList;
    }

    /**
     * The boiler list is the longest cache. Rebuilding it reflects on Boiler once per entry, which
     * happens only on first use or after the list was emptied.
     */
    public static List<Property> getBoilerPropertyList() {
        if (boilerPropertyList == null || boilerPropertyList.size() == 0) {
            initBoilerPropertyList();
        }
        return boilerPropertyList;
    }

    /**
     * Used only by the BOILER_DHW_PREHEAT branch to find which members of the preheat object are
     * present.
     */
    public static List<Property> getDhwPreheatPropertyList() {
        if (dhwPreheatPropertyList == null || dhwPreheatPropertyList.size() == 0) {
            initDHWPreheatPropertyList();
        }
        return dhwPreheatPropertyList;
    }

    public static List<Property> getManifoldPropertyList() {
        if (manifoldPropertyList == null || manifoldPropertyList.size() == 0) {
            initManifoldPropertyList();
        }
        return manifoldPropertyList;
    }

    public static List<Property> getP42PropertyList() {
        if (p42PropertyList == null || p42PropertyList.size() == 0) {
            initP42PropertyList();
        }
        return p42PropertyList;
    }

    /**
     * Called from updateP42Property each time a boiler object arrives under the ext key.
     */
    public static List<Property> getP42BoilerPropertyList() {
        if (p42BoilerPropertyList == null || p42BoilerPropertyList.size() == 0) {
            initP42BoilerPropertyList();
        }
        return p42BoilerPropertyList;
    }

    /*
     * 更新温度控制器的属性
     */
    public static boolean updateThermostatProperty(Thermostat thermostat, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // Applies one thermostat property to the model and returns true when the id has a case,
        // false otherwise. The id is added to updatedPropertyIdList before the switch, so it is
        // recorded even when false comes back; pass null to skip recording. A value of the wrong
        // JSON kind makes the getAs call throw, and nothing here catches it.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case THERMOSTAT_CRT_TEMP:
                // getAsInt takes a JSON number directly and parses a numeric string such as "21".
                // An object or non-numeric text throws instead.
                thermostat.setRoom_temp(propertyValue.getAsInt());
                break;
            case THERMOSTAT_TRG_TEMP:
                thermostat.setTrg_temp(propertyValue.getAsInt());
                break;
            case THERMOSTAT_WORK_MODE:
                thermostat.setWork_mode(propertyValue.getAsInt());
                break;
            case THERMOSTAT_TRG_TEMP_LEAVE:
                thermostat.setTrg_temp_leave(propertyValue.getAsInt());
                break;
            case THERMOSTAT_TRG_TEMP_HOME:
                thermostat.setTrg_temp_home(propertyValue.getAsInt());
                break;
            case THERMOSTAT_TRG_TEMP_SLEEP:
                thermostat.setTrg_temp_sleep(propertyValue.getAsInt());
                break;
            case THERMOSTAT_SCHEDULE:
                // getAsJsonObject throws IllegalStateException if sch_data isn't an object. Only
                // the week member is read below; other members, such as date, are left alone.
                JsonObject scheduleObject = propertyValue.getAsJsonObject();

                // Worked trace: the value {"week":{"enable":true}} records 20649 before the
                // switch, then 20650 here, then 24832 when the enable update returns true, giving
                // [20649, 20650, 24832].
                if (scheduleObject.has(getPropertyName(THERMOSTAT_SCHEDULE_WEEK))) {
                    if (updatedPropertyIdList != null) {
                        updatedPropertyIdList.add(THERMOSTAT_SCHEDULE_WEEK);
                    }

                    // The target comes from thermostat.getSch_data().getWeek(), which this branch
                    // never creates. If either getter returns null, the chain or the setter call
                    // throws NullPointerException.
                    JsonObject weekScheduleObject = scheduleObject.getAsJsonObject(getPropertyName(THERMOSTAT_SCHEDULE_WEEK));
                    for (Property property : getWeekSchedulePropertyList()) {
                        if (weekScheduleObject.has(property.getName())) {
                            // Nested ids are recorded only when updateWeekScheduleProperty returns
                            // true, unlike the top-level id, which was recorded unconditionally.
                            if (Properties.updateWeekScheduleProperty(thermostat.getSch_data().getWeek(), property.getId(), weekScheduleObject.get(property.getName()))) {
                                Log.d(TAG, "温控器周编程数据更新成功");
                                if (updatedPropertyIdList != null) {
                                    updatedPropertyIdList.add(property.getId());
                                }
                            }
                        }
                    }
                }
                break;

            case THERMOSTAT_MARK:
                thermostat.setMark(propertyValue.getAsInt());
                break;

            case THERMOSTAT_NAME:
                // getAsString returns the text of any primitive, so a numeric name such as 12
                // becomes "12".
                thermostat.setName(propertyValue.getAsString());
                break;

            case THERMOSTAT_CALIBRATION:
                // Calibration and both hysteresis values are read as floats, so fractional
                // payloads such as 0.5 keep their fraction.
                thermostat.setSensor_calibrate(propertyValue.getAsFloat());
                break;

            case THERMOSTAT_HYS_ON:
                thermostat.setHys_on(propertyValue.getAsFloat());
                break;
            case THERMOSTAT_HYS_OFF:
                thermostat.setHys_off(propertyValue.getAsFloat());
                break;
            case THERMOSTAT_SCH_WORK_WAY:
                // JsonPrimitive.getAsBoolean returns a JSON boolean directly but otherwise runs
                // Boolean.parseBoolean on the text. A payload of 1 therefore becomes false, while
                // "true" becomes true.
                thermostat.setSch_work_way(propertyValue.getAsBoolean());
                break;
            case THERMOSTAT_BATTERY_STATUS:
                thermostat.setBattery_status(propertyValue.getAsInt());
                break;
            case THERMOSTAT_BATTERY_LOW:
                // THERMOSTAT_BATTERY_LOW has a case here but no key in getPropertyName. It can
                // only arrive from a caller that already holds the numeric id.
                thermostat.setBattery_low(propertyValue.getAsInt());
                break;
            case THERMOSTAT_ONLINE:
                thermostat.setOnline(propertyValue.getAsBoolean());
                break;
            case THERMOSTAT_TEMP_CTRL_ENABLE:
                thermostat.setTempCtrlEnable(propertyValue.getAsBoolean());
                break;
            case THERMOSTAT_RF_SIGNAL_STRENGTH:
                // RF values go to the object from thermostat.getRf(), which this method doesn't
                // create; a null result throws NullPointerException.
                thermostat.getRf().setSignal_strength(propertyValue.getAsInt());
                break;
            case THERMOSTAT_RF_AMBIENT_NOISE:
                thermostat.getRf().setAmbient_noise(propertyValue.getAsInt());
                break;
            case THERMOSTAT_RF_CHANNEL:
                thermostat.getRf().setRf_channel(propertyValue.getAsInt());
                break;
            default:
                // Unknown ids end here with false, although the id is already in the list.
                return false;
        }
        return true;
    }

    /*
     * 更新主机的属性
     */
    public static boolean updateBoilerProperty(Boiler boiler, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // Same contract as updateThermostatProperty: the id is recorded first, and true comes back
        // only for ids with a case. The nested branches below append further ids, so one call can
        // add several entries.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case BOILER_BOILER_ID:
                boiler.setBoiler_id(propertyValue.getAsInt());
                break;
            case BOILER_PROJECT_ID:
                boiler.setProject_id(propertyValue.getAsInt());
                break;
            case BOILER_SWITCH_CTRL:
                boiler.setSwitch_ctrl(propertyValue.getAsBoolean());
                break;
            case BOILER_SEASON_CTRL:
                boiler.setSeason_ctrl(propertyValue.getAsBoolean());
                break;
            case BOILER_HEATING_CTRL:
                boiler.setHeating_ctrl(propertyValue.getAsBoolean());
                break;
            case BOILER_DHW_CTRL:
                boiler.setDhw_ctrl(propertyValue.getAsBoolean());
                break;
            case BOILER_HEAT_SOURCE:
                boiler.setHeat_source(propertyValue.getAsInt());
                break;
            case BOILER_RADIATOR_TYPE:
                boiler.setRadiator_type(propertyValue.getAsInt());
                break;
            case BOILER_FLAME_STATUS:
                boiler.setFlame_status(propertyValue.getAsBoolean());
                break;
            case BOILER_DHW_PREHEAT_ONCE_TRG_TEMP:
                boiler.setDhw_preheat_once_trg_temp(propertyValue.getAsInt());
                break;
            case BOILER_HEATING_TRG_TEMP:
                boiler.setHeating_trg_temp(propertyValue.getAsInt());
                break;
            case BOILER_HEATING_WATER_TEMP:
                boiler.setHeating_water_temp(propertyValue.getAsInt());
                break;
            case BOILER_HEATING_RETURN_WATER_TEMP:
                boiler.setHeating_return_water_temp(propertyValue.getAsInt());
                break;
            case BOILER_DHW_TRG_TEMP:
                boiler.setDhw_trg_temp(propertyValue.getAsInt());
                break;
            case BOILER_DHW_WATER_TEMP:
                boiler.setDhw_water_temp(propertyValue.getAsInt());
                break;
            case BOILER_DHW_RETURN_WATER_TEMP:
                boiler.setDhw_return_water_temp(propertyValue.getAsInt());
                break;
            case BOILER_WATER_PRESSURE_VALUE:
                boiler.setWater_pressure_value(propertyValue.getAsInt());
                break;
            case BOILER_DHW_FLOW_STATUS:
                boiler.setDhw_flow_status(propertyValue.getAsBoolean());
                break;
            case BOILER_DHW_FLOW_START_FREQ:
                boiler.setDhw_flow_start_freq(propertyValue.getAsInt());
                break;
            case BOILER_DHW_FLOW_STOP_FREQ:
                boiler.setDhw_flow_stop_freq(propertyValue.getAsInt());
                break;
            case BOILER_MIN_DHW_POWER:
                boiler.setMin_dhw_power(propertyValue.getAsInt());
                break;
            case BOILER_MAX_DHW_POWER:
                boiler.setMax_dhw_power(propertyValue.getAsInt());
                break;
            case BOILER_MIN_HEATING_POWER:
                boiler.setMin_heating_power(propertyValue.getAsInt());
                break;
            case BOILER_MAX_HEATING_POWER:
                boiler.setMax_heating_power(propertyValue.getAsInt());
                break;
            case BOILER_DHW_PREHEAT_ENABLE:
                boiler.setDhw_preheat_enable(propertyValue.getAsBoolean());
                break;
            case BOILER_WORK_MODE:
                boiler.setWork_mode(propertyValue.getAsInt());
                break;
            case BOILER_FAULT_CODE:
                boiler.setFault_code(propertyValue.getAsInt());
                break;

            case BOILER_DHW_PREHEAT_MODE:
                boiler.setDhw_preheat_mode(propertyValue.getAsInt());
                break;
            case BOILER_CCHP_START_OUTDOOR_TEMP:
                boiler.setCchp_start_outdoor_temp(propertyValue.getAsInt());
                break;
            case BOILER_CCHP_STOP_OUTDOOR_TEMP:
                boiler.setCchp_stop_outdoor_temp(propertyValue.getAsInt());
                break;
            case BOILER_CCHP_START_TANK_TEMP:
                boiler.setCchp_start_tank_temp(propertyValue.getAsInt());
                break;
            case BOILER_CCHP_STOP_TANK_TEMP:
                boiler.setCchp_stop_tank_temp(propertyValue.getAsInt());
                break;
            case BOILER_STERILIZATION_TEMP:
                boiler.setSterilization_temp(propertyValue.getAsInt());
                break;
            case BOILER_TANK_TRG_TEMP:
                boiler.setTank_trg_temp(propertyValue.getAsInt());
                break;
            case BOILER_ACT_STATUS:
                boiler.setAct_status(propertyValue.getAsInt());
                break;
            case BOILER_ACT_TIME:
                boiler.setAct_time(propertyValue.getAsInt());
                break;
            case BOILER_DHW_SCHEDULE:
                // DHW schedule branch. It walks the two week-schedule entries and applies enable
                // and data onto boiler.getDhw_sch_data(); each nested id is recorded only on
                // success. Example: {"enable":false,"data":[]} gives [16896, 24832, 24833].
                JsonObject mainObject = propertyValue.getAsJsonObject();
                for (Property property : getWeekSchedulePropertyList()) {
                    if (mainObject.has(property.getName())) {
                        if (Properties.updateWeekScheduleProperty(boiler.getDhw_sch_data(), property.getId(), mainObject.get(property.getName()))) {
                            Log.d(TAG, "卫浴水日程数据更新成功");
                            if (updatedPropertyIdList != null) {
                                updatedPropertyIdList.add(property.getId());
                            }
                        }
                    }
                }
                break;
            case BOILER_TANK_SCHEDULE:
                // Same as the DHW schedule branch but targets boiler.getTank_sch_data(). The
                // nested ids recorded are the same 24832 and 24833, so only the preceding 16896 or
                // 16897 tells a caller which schedule changed.
                JsonObject mainObject1 = propertyValue.getAsJsonObject();
                for (Property property : getWeekSchedulePropertyList()) {
                    if (mainObject1.has(property.getName())) {
                        if (Properties.updateWeekScheduleProperty(boiler.getTank_sch_data(), property.getId(), mainObject1.get(property.getName()))) {
                            Log.d(TAG, "水罐日程数据更新成功");
                            if (updatedPropertyIdList != null) {
                                updatedPropertyIdList.add(property.getId());
                            }
                        }
                    }
                }
                break;
            case BOILER_DHW_PREHEAT:
                // Example: {"status":true,"duration":30,"start_time":5} runs
                // updateDHWPreheatProperty three times in list order. Status and duration return
                // true and record 16899 and 16900. start_time has no case and records nothing, so
                // the list ends as [16898, 16899, 16900].
                JsonObject mainObject2 = propertyValue.getAsJsonObject();
                for (Property property : getDhwPreheatPropertyList()) {
                    if (mainObject2.has(property.getName())) {
                        if (Properties.updateDHWPreheatProperty(boiler.getDhw_preheat(), property.getId(), mainObject2.get(property.getName()))) {
                            Log.d(TAG, "零冷水数据更新成功");
                            if (updatedPropertyIdList != null) {
                                updatedPropertyIdList.add(property.getId());
                            }
                        }
                    }
                }
                break;
            case BOILER_DHW_PREHEAT_WATER_CTRL:
                // Read as a boolean, so the parseBoolean rule applies: a numeric 1 stores false.
                boiler.setDhw_preheat_water_ctrl(propertyValue.getAsBoolean());
                break;
            case BOILER_MAX_HEATING_TRG_TEMP:
                boiler.setMaxHeatingTrgTemp(propertyValue.getAsInt());
                break;
            case BOILER_STERILIZATION_START_TIME:
                boiler.setSterilizationStartTime(propertyValue.getAsInt());
                break;
            case BOILER_STERILIZATION_STOP_TIME:
                boiler.setSterilizationStopTime(propertyValue.getAsInt());
                break;
            case BOILER_STERILIZATION_LAST_TIME:
                boiler.setSterilizationLastTime(propertyValue.getAsInt());
                break;
            case BOILER_RATED_POWER:
                boiler.setRated_power(propertyValue.getAsInt());
                break;
            case BOILER_CUM_GAS_HEATING:
                // BOILER_CUM_GAS_HEATING has a case here but is absent from the boiler Property
                // list, so it arrives only from callers that pass this id directly.
                boiler.setCum_gas_heating(propertyValue.getAsInt());
                break;
            case BOILER_ONLINE:
                boiler.setOnline(propertyValue.getAsBoolean());
                break;
            default:
                // Unhandled boiler ids end here with false, after the id has already been
                // recorded.
                return false;
        }
        return true;
    }

    /**
     * Takes no id list and records nothing. The boiler branch uses the boolean result to decide
     * whether to record the nested id. Only status and duration have cases.
     */
    public static boolean updateDHWPreheatProperty(Dhw_preheat dhw_preheat, int propertyId, JsonElement propertyValue) {
        switch (propertyId) {
            case DHW_PREHEAT_STATUS:
                dhw_preheat.setStatus(propertyValue.getAsBoolean());
                break;
            case DHW_PREHEAT_DURATION:
                dhw_preheat.setDuration(propertyValue.getAsInt());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新周编程数据
     */
    public static boolean updateWeekScheduleProperty(Week_sch_data week_sch_data, int propertyId, JsonElement propertyValue) {
        // Shared by the thermostat and boiler schedule branches. It returns true only for enable
        // and data, and it records nothing itself.
        switch (propertyId) {
            case WEEK_SCHEDULE_ENABLE:
                week_sch_data.setEnable(propertyValue.getAsBoolean());
                break;
            case WEEK_SCHEDULE_DATA:
                // The anonymous TypeToken subclass keeps the generic List<Week_data> type at
                // runtime, which List.class alone can't express. Gson therefore builds Week_data
                // elements rather than generic maps.
                Type type = new TypeToken<List<Week_data>>() {
                }.getType();
                // Parses straight from the JsonElement tree with the Gson from
                // GsonBuilderUtil.create() and passes the freshly parsed list to setData. A
                // malformed array makes Gson throw, and that exception is not caught here.
                week_sch_data.setData(GsonBuilderUtil.create().fromJson(propertyValue, type));
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新开度阀的属性
     */
    public static boolean updateValveProperty(Valve valve, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // Handles eight ids. MANIFOLD_VALVE_MAX_STEP, the work mode and status ids, and the
        // project id appear in the valve Property list but return false here.
        // MANIFOLD_VALVE_NET_ID is accepted here even though no Property list includes it.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case MANIFOLD_VALVE_TRG_STEP:
                valve.setTrg_step(propertyValue.getAsInt());
                break;
            case MANIFOLD_VALVE_CRT_STEP:
                valve.setCrt_step(propertyValue.getAsInt());
                break;
            case MANIFOLD_VALVE_RETURN_WATER_TEMP:
                valve.setReturn_water_temp(propertyValue.getAsInt());
                break;
            case MANIFOLD_VALVE_RUN_MARK:
                valve.setRun_mark(propertyValue.getAsInt());
                break;
            case MANIFOLD_VALVE_FAULT_CODE:
                valve.setFault_code(propertyValue.getAsInt());
                break;
            case MANIFOLD_VALVE_ONLINE:
                valve.setOnline(propertyValue.getAsBoolean());
                break;
            case MANIFOLD_VALVE_NET_ID:
                valve.setValve_net_id(propertyValue.getAsInt());
                break;
            case MANIFOLD_VALVE_BOUND_THERMOSTAT_ID:
                valve.setThId(propertyValue.getAsInt());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新集分水器属性
     */
    public static boolean updateManifoldProperty(Manifold manifold, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // MANIFOLD_PUMP_CTRL and MANIFOLD_WATER_IN_TEMP are in the manifold Property list but fall
        // to the default here and return false.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case MANIFOLD_SOFTWARE_VER:
                manifold.setSoftware_ver(propertyValue.getAsInt());
                break;
            case MANIFOLD_HARDWARE_VER:
                manifold.setHardware_ver(propertyValue.getAsInt());
                break;
            case MANIFOLD_PROJECT_ID:
                manifold.setProject_id(propertyValue.getAsInt());
                break;
            case MANIFOLD_ONLINE:
                manifold.setOnline(propertyValue.getAsBoolean());
                break;
            case MANIFOLD_AUTO_CTRL_VALVES:
                manifold.setAutoCtrlValves(propertyValue.getAsBoolean());
                break;
            case MANIFOLD_NAME:
                manifold.setName(propertyValue.getAsString());
                break;
            case MANIFOLD_MANIFOLD_ID:
                manifold.setManifold_id(propertyValue.getAsInt());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新boiler类型的p42扩展属性
     */
    public static boolean updateP42BoilerProperty(P42Ext.Boiler boiler, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // Called from updateP42Property with the same id list, so each nested id is recorded here
        // before its switch, whether or not it has a case.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case P42_BRAND:
                boiler.setBrand(propertyValue.getAsInt());
                break;
            case P42_FAULT_INDICATION:
                boiler.setFault_indication(propertyValue.getAsInt());
                break;
            case P42_ERROR_CODE:
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                // Round-trips through text: the element is serialised with toString and reparsed
                // by a fresh default Gson. The ArrayList cast holds because default Gson builds an
                // ArrayList for a List target, and a JSON null gives null, which casts without
                // error. Example: [3, 17] yields an ArrayList of 3 and 17.
                boiler.setError_code((ArrayList<Integer>) new Gson().fromJson(propertyValue.toString(), type));
                break;
            case P42_CH_ENABLE:
                boiler.setCh_enable(propertyValue.getAsInt());
                break;
            case P42_DHW_ENABLE:
                boiler.setDhw_enable(propertyValue.getAsInt());
                break;
            case P42_CH_SETPOINT:
                boiler.setCh_setpoint(propertyValue.getAsInt());
                break;
            case P42_CH_SETPOINT_RANGE_UP:
                boiler.setCh_setpoint_range_up(propertyValue.getAsInt());
                break;
            case P42_CH_WATER_TEMP:
                boiler.setCh_water_temp(propertyValue.getAsInt());
                break;
            case P42_DHW_SETPOINT:
                boiler.setDhw_setpoint(propertyValue.getAsInt());
                break;
            case P42_DHW_SETPOINT_RANGE_UP:
                boiler.setDhw_setpoint_range_up(propertyValue.getAsInt());
                break;
            case P42_DHW_WATER_TEMP:
                boiler.setDhw_water_temp(propertyValue.getAsInt());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新P42属性
     */
    public static boolean updateP42Property(P42Ext ext, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // Handles only P42_AUTO_CTRL and P42_BOILER. P42_RELAY_STATE and the other connection and
        // heating-type keys from the P42 list return false after being recorded.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case P42_AUTO_CTRL:
                ext.setAuto_ctrl(propertyValue.getAsInt());
                break;
            case P42_BOILER:
                // Creates the nested boiler holder on first use, so the loop below always has a
                // target. An existing holder is updated in place and keeps values for keys missing
                // from this payload.
                if (ext.getBoiler() == null) {
                    ext.setBoiler(new P42Ext.Boiler());
                }
                JsonObject mainObject1 = propertyValue.getAsJsonObject();
                for (Property property : getP42BoilerPropertyList()) {
                    if (mainObject1.has(property.getName())) {
                        // The nested return value is ignored because recording happens inside
                        // updateP42BoilerProperty. Trace from updateGatewayProperty: the
                        // GATEWAY_EXT value {"auto_ctrl":1,"boiler":{"brand":2}} produces [28689,
                        // 29440, 29446, 29447].
                        updateP42BoilerProperty(ext.getBoiler(), property.getId(), mainObject1.get(property.getName()), updatedPropertyIdList);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新简单属性
     */
    public static boolean updateReceiverProperty(Receiver receiver, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // The id is recorded before the null check, so a null receiver still leaves its id in the
        // list while the method returns false.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        // This null guard appears only in the receiver method; the other update methods
        // dereference their target without checking.
        if (receiver == null) {
            return false;
        }
        switch (propertyId) {
            case RECEIVER_ONLINE:
                receiver.setOnline(propertyValue.getAsBoolean());
                break;
            case RECEIVER_BOILER_AUTO_CTRL_SWITCH:
                receiver.setAutoCtrl(propertyValue.getAsBoolean());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新简单属性
     */
    public static boolean updateHomeProperty(Home home, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // No null check on home. A handled id with a null home throws NullPointerException, while
        // an unhandled id returns false without touching it.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case HOME_AREA:
                home.setHome_area(propertyValue.getAsInt());
                break;
            case HOME_TYRE:
                home.setHome_type(propertyValue.getAsInt());
                break;
            case HOME_REGION_ID:
                // The region id is kept as text, unlike area and type, which are read as ints.
                home.setRegion_id(propertyValue.getAsString());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新简单属性
     */
    public static boolean updateUserProperty(User user, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {
        // Both user values are read as strings, so numeric JSON such as a phone number given as a
        // number is turned into its text form.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }
        switch (propertyId) {
            case USER_NICKNAME:
                user.setNickname(propertyValue.getAsString());
                break;
            case USER_PHONE:
                user.setPhone(propertyValue.getAsString());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新地理围栏属性
     */
    public static boolean updateGeofenceProperty(Geofence geofence, int propertyId, JsonElement propertyValue) {
        // Takes no id list. updateGatewayProperty records the nested ids based on the boolean this
        // returns.
        switch (propertyId) {
            case GATEWAY_GEOFENCE_ENABLE:
                geofence.setEnable(propertyValue.getAsBoolean());
                break;
            case GATEWAY_GEOFENCE_STATUS:
                geofence.setStatus(propertyValue.getAsBoolean());
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * 更新度假属性
     */
    public static boolean updateHolidayProperty(Holiday holiday, int propertyId, JsonElement propertyValue) {
        // The start and end times are read with getAsLong, so values beyond the int range survive
        // intact.
        switch (propertyId) {
            case GATEWAY_HOLIDAY_ENABLE:
                holiday.setEnable(propertyValue.getAsBoolean());
                break;
            case GATEWAY_HOLIDAY_START_TIME:
                holiday.setStart_time(propertyValue.getAsLong());
                break;
            case GATEWAY_HOLIDAY_END_TIME:
                holiday.setEnd_time(propertyValue.getAsLong());
                break;


            default:
                return false;
        }
        return true;
    }

    /*
     * 更新网关属性
     */
    public static boolean updateGatewayProperty(Gateway gateway, int propertyId, JsonElement propertyValue, List<Integer> updatedPropertyIdList) {

        // Recording happens first, as in the other top-level methods. The nested geofence, holiday
        // and ext branches then append their own ids after this one.
        if (updatedPropertyIdList != null) {
            updatedPropertyIdList.add(propertyId);
        }

        switch (propertyId) {
            case GATEWAY_GEOFENCE:
                // Example: {"enable":true,"status":false} records 28672 first, then 28673 and
                // 28674 in list order, because both geofence ids have cases.
                JsonObject geofenceObject = propertyValue.getAsJsonObject();
                for (Property property : getGeofencePropertyList()) {
                    if (geofenceObject.has(property.getName())) {
                        // The geofence object comes from gateway.getGeofence() and is never
                        // created here; a null result throws NullPointerException inside
                        // updateGeofenceProperty.
                        if (Properties.updateGeofenceProperty(gateway.getGeofence(), property.getId(), geofenceObject.get(property.getName()))) {
                            Log.d(TAG, "地理围栏数据更新成功");
                            if (updatedPropertyIdList != null) {
                                updatedPropertyIdList.add(property.getId());
                            }
                        }
                    }
                }
                break;

            case GATEWAY_HOLIDAY:
                // Example: {"enable":true,"start_time":1,"end_time":2} records 28675, then 28676,
                // 28677 and 28678, because all three holiday ids have cases.
                JsonObject holidayObject = propertyValue.getAsJsonObject();
                for (Property property : getHolidayPropertyList()) {
                    if (holidayObject.has(property.getName())) {
                        if (Properties.updateHolidayProperty(gateway.getHoliday(), property.getId(), holidayObject.get(property.getName()))) {
                            Log.d(TAG, "度假数据更新成功");
                            if (updatedPropertyIdList != null) {
                                updatedPropertyIdList.add(property.getId());
                            }
                        }
                    }
                }
                break;

            case GATEWAY_AI_CTRL:
                gateway.setAi_ctrl(propertyValue.getAsBoolean());
                break;

            case GATEWAY_KT_INDEX:
                gateway.setKt_index(propertyValue.getAsInt());
                break;

            case GATEWAY_BUILDING:
                gateway.setBuilding(propertyValue.getAsInt());
                break;

            case GATEWAY_ONLINE:
                gateway.setOnline(propertyValue.getAsBoolean());
                break;
            case GATEWAY_SERIAL_PORT_ERROR:
                gateway.setSerialPort(propertyValue.getAsBoolean());
                break;
            case GATEWAY_SYS_TYPE:
                gateway.setSysType(propertyValue.getAsInt());
                break;
            case GATEWAY_EXT:
                // Creates the ext holder when missing, as updateP42Property does for its boiler,
                // so later payloads update the same object.
                if (gateway.getExt() == null) {
                    gateway.setExt(new P42Ext());
                }
                JsonObject mainObject1 = propertyValue.getAsJsonObject();
                // Iterates the P42 list in declaration order, so auto_ctrl is visited before
                // boiler and its id lands in the list first.
                for (Property property : getP42PropertyList()) {
                    if (mainObject1.has(property.getName())) {
                        updateP42Property(gateway.getExt(), property.getId(), mainObject1.get(property.getName()), updatedPropertyIdList);
                    }
                }
                break;
            case GATEWAY_SHADOW_THERMOMETER:
                // updateShadowThermometerProperty records nothing, so 28690 is the only id this
                // branch adds.
                updateShadowThermometerProperty(gateway, propertyValue.getAsJsonObject());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Copies each present key onto the object returned by gateway.getShadowThermometer(), using
     * literal keys rather than getPropertyName. Absent keys keep their old values. The target is
     * fetched again for each key and never created here, so a null result throws
     * NullPointerException at the first present key.
     */
    public static void updateShadowThermometerProperty(Gateway gateway, JsonObject asJsonObject) {
        if (asJsonObject.has("battery")) {
            gateway.getShadowThermometer().battery = asJsonObject.get("battery").getAsInt();
        }
        if (asJsonObject.has("humidity")) {
            gateway.getShadowThermometer().humidity = asJsonObject.get("humidity").getAsInt();
        }
        if (asJsonObject.has("id")) {
            gateway.getShadowThermometer().id = asJsonObject.get("id").getAsInt();
        }
        if (asJsonObject.has("temperature")) {
            gateway.getShadowThermometer().temperature = asJsonObject.get("temperature").getAsInt();
        }
        if (asJsonObject.has("type")) {
            gateway.getShadowThermometer().type = asJsonObject.get("type").getAsInt();
        }
        if (asJsonObject.has("online")) {
            gateway.getShadowThermometer().online = asJsonObject.get("online").getAsBoolean();
        }

    }

    /**
     * Maps an id to the JSON key used to find values in payloads, and used by Property to find
     * same-named model fields by reflection. Several ids share a key (online, software_ver,
     * enable, status, start_time), so a key is only meaningful within the object it sits in.
     * Unknown ids return null, which makes Property skip its reflection lookup.
     */
    public static String getPropertyName(int propertyId) {
        switch (propertyId) {
            case RF_PROJECT_ID:
                return "project_id";
            case RF_HARDWARE_VERSION:
                return "hardware_ver";
            case RF_SOFTWARE_VERSION:
                return "software_ver";
            case RECEIVER_SOFTWARE_VERSION:
                return "software_ver";
            case RECEIVER_HARDWARE_VERSION:
                return "hardware_ver";
            case RECEIVER_PROJECT_ID:
                return "project_id";
            case RECEIVER_ONLINE:
                return "online";
            case RECEIVER_SIGNAL_STRENGTH:
                return "signal_strength";
            case RECEIVER_BOILER_AUTO_CTRL_SWITCH:
                return "auto_ctrl";

            case THERMOSTAT_CRT_TEMP:
                return "room_temp";
            case THERMOSTAT_TRG_TEMP:
                return "trg_temp";
            case THERMOSTAT_WORK_MODE:
                return "work_mode";
            case THERMOSTAT_BATTERY_STATUS:
                return "battery_status";
            case THERMOSTAT_SOFTWARE_VER:
                return "software_ver";
            case THERMOSTAT_HARDWARE_VER:
                return "hardware_ver";
            case THERMOSTAT_PROJECT_ID:
                return "project_id";
            case THERMOSTAT_TRG_TEMP_HOME:
                return "trg_temp_home";
            case THERMOSTAT_TRG_TEMP_LEAVE:
                return "trg_temp_leave";
            case THERMOSTAT_TRG_TEMP_SLEEP:
                return "trg_temp_sleep";
            case THERMOSTAT_ONLINE:
                return "online";
            case THERMOSTAT_CALIBRATION:
                return "sensor_calibrate";
            case THERMOSTAT_SCHEDULE:
                // Nested schedule keys. Only week is consumed by updateThermostatProperty; date is
                // mapped but nothing shown reads it.
                return "sch_data";
            case THERMOSTAT_SCHEDULE_WEEK:
                return "week";
            case THERMOSTAT_SCHEDULE_DATE:
                return "date";
            case THERMOSTAT_NAME:
                return "name";
            case THERMOSTAT_MARK:
                return "mark";
            case THERMOSTAT_HYS_OFF:
                return "hys_off";
            case THERMOSTAT_HYS_ON:
                return "hys_on";
            case THERMOSTAT_SCH_WORK_WAY:
                return "sch_work_way";
            case THERMOSTAT_RF_SIGNAL_STRENGTH:
                return "signal_strength";
            case THERMOSTAT_RF_AMBIENT_NOISE:
                return "ambient_noise";
            case THERMOSTAT_RF_LOCAL_ID:
                return "local_id";
            case THERMOSTAT_TEMP_CTRL_ENABLE:
                // Keys mix snake_case and camelCase. Each must match both the payload key and the
                // model field name exactly, because Property reflects on it and the update methods
                // look it up with JsonObject.has.
                return "tempCtrlEnable";

            case WEEK_SCHEDULE_ENABLE:
                return "enable";
            case WEEK_SCHEDULE_DATA:
                return "data";

            case USER_NICKNAME:
                return "nickname";
            case USER_PHONE:
                return "phone";

            case HOME_AREA:
                return "home_area";
            case HOME_TYRE:
                return "home_type";
            case HOME_REGION_ID:
                return "region_id";

            case GATEWAY_GEOFENCE:
                return "geofence";
            case GATEWAY_GEOFENCE_ENABLE:
                return "enable";
            case GATEWAY_GEOFENCE_STATUS:
                return "status";
            case GATEWAY_HOLIDAY_ENABLE:
                return "enable";
            case GATEWAY_HOLIDAY_START_TIME:
                return "start_time";
            case GATEWAY_HOLIDAY_END_TIME:
                return "end_time";
            case GATEWAY_SYS_TYPE:
                return "sysType";
            case GATEWAY_AI_CTRL:
                return "ai_ctrl";
            case GATEWAY_KT_INDEX:
                return "kt_index";
            case GATEWAY_ONLINE:
                return "online";
            case GATEWAY_SERIAL_PORT_ERROR:
                return "serialPort";
            case GATEWAY_HOLIDAY:
                return "holiday";
            case GATEWAY_SHADOW_THERMOMETER:
                return "shadowThermometer";
            case GATEWAY_BUILDING:
                return "building";
            case GATEWAY_EXT:
                return "ext";

            case BOILER_RATED_POWER:
                return "rated_power";
            case BOILER_SOFTWARE_VER:
                return "software_ver";
            case BOILER_HARDWARE_VER:
                return "hardware_ver";
            case BOILER_PROTOCOL_VER:
                return "protocol_ver";
            case BOILER_BOILER_ID:
                return "boiler_id";
            case BOILER_ONLINE:
                return "online";
            case BOILER_SWITCH_CTRL:
                return "switch_ctrl";
            case BOILER_SEASON_CTRL:
                return "season_ctrl";
            case BOILER_HEATING_CTRL:
                return "heating_ctrl";
            case BOILER_DHW_CTRL:
                return "dhw_ctrl";
            case BOILER_TANK_CTRL:
                return "tank_ctrl";
            case BOILER_HEAT_SOURCE:
                return "heat_source";
            case BOILER_GAS_TYPE:
                return "gas_type";
            case BOILER_RADIATOR_TYPE:
                return "radiator_type";
            case BOILER_FLAME_STATUS:
                return "flame_status";
            case BOILER_FAN_STATUS:
                return "fan_status";
            case BOILER_DHW_FLOW_STATUS:
                return "dhw_flow_status";
            case BOILER_DHW_FLOW_START_FREQ:
                return "dhw_flow_start_freq";
            case BOILER_DHW_FLOW_STOP_FREQ:
                return "dhw_flow_stop_freq";
            case BOILER_WATER_PUMP_STATUS:
                return "water_pump_status";
            case BOILER_IGNITER_STATUS:
                return "igniter_status";
            case BOILER_WORK_MODE:
                return "work_mode";
            case BOILER_FAULT_CODE:
                return "fault_code";
            case BOILER_PF_STATUS:
                return "pf_status";
            case BOILER_DHW_PREHEAT_ONCE_TRG_TEMP:
                return "dhw_preheat_once_trg_temp";
            case BOILER_HEATING_TRG_TEMP:
                return "heating_trg_temp";
            case BOILER_HEATING_WATER_TEMP:
                return "heating_water_temp";
            case BOILER_HEATING_RETURN_WATER_TEMP:
                return "heating_return_water_temp";
            case BOILER_DHW_TRG_TEMP:
                return "dhw_trg_temp";
            case BOILER_DHW_WATER_TEMP:
                return "dhw_water_temp";
            case BOILER_DHW_RETURN_WATER_TEMP:
                return "dhw_return_water_temp";
            case BOILER_WATER_PRESSURE_VALUE:
                return "water_pressure_value";
            case BOILER_FLUE_GAS_TEMP:
                return "flue_gas_temp";
            case BOILER_MIN_DHW_POWER:
                return "min_dhw_power";
            case BOILER_MAX_DHW_POWER:
                return "max_dhw_power";
            case BOILER_MIN_HEATING_POWER:
                return "min_heating_power";
            case BOILER_MAX_HEATING_POWER:
                return "max_heating_power";
            case BOILER_STERILIZATION_TEMP:
                return "sterilization_temp";
            case BOILER_TANK_TRG_TEMP:
                return "tank_trg_temp";
            case BOILER_DHW_PREHEAT_ENABLE:
                return "dhw_preheat_enable";
            case BOILER_RF_STATUS:
                return "rf_status";
            case BOILER_DHW_PREHEAT_MODE:
                return "dhw_preheat_mode";
            case BOILER_PROJECT_ID:
                return "project_id";
            case BOILER_DHW_PREHEAT_WATER_CTRL:
                return "dhw_preheat_water_ctrl";
            case BOILER_CCHP_START_OUTDOOR_TEMP:
                return "cchp_start_outdoor_temp";
            case BOILER_CCHP_STOP_OUTDOOR_TEMP:
                return "cchp_stop_outdoor_temp";
            case BOILER_CCHP_START_TANK_TEMP:
                return "cchp_start_tank_temp";
            case BOILER_CCHP_STOP_TANK_TEMP:
                return "cchp_stop_tank_temp";
            case BOILER_CUM_GAS_HEATING:
                return "cum_gas_heating";
            case BOILER_DHW_SCHEDULE:
                return "dhw_sch_data";
            case BOILER_TANK_SCHEDULE:
                return "tank_sch_data";
            case BOILER_DHW_PREHEAT:
                return "dhw_preheat";
            case BOILER_MAX_HEATING_TRG_TEMP:
                return "maxHeatingTrgTemp";
            case BOILER_STERILIZATION_START_TIME:
                return "sterilizationStartTime";
            case BOILER_STERILIZATION_STOP_TIME:
                return "sterilizationStopTime";
            case BOILER_STERILIZATION_LAST_TIME:
                return "sterilizationLastTime";
            case BOILER_ACT_STATUS:
                return "act_status";
            case BOILER_ACT_TIME:
                return "act_time";

            case DHW_PREHEAT_STATUS:
                return "status";
            case DHW_PREHEAT_DURATION:
                return "duration";
            case DHW_PREHEAT_START_TIME:
                return "start_time";

            case MANIFOLD_SOFTWARE_VER:
                return "software_ver";
            case MANIFOLD_HARDWARE_VER:
                return "hardware_ver";
            case MANIFOLD_PROJECT_ID:
                return "project_id";
            case MANIFOLD_ONLINE:
                return "online";
            case MANIFOLD_MANIFOLD_ID:
                return "manifold_id";
            case MANIFOLD_PUMP_CTRL:
                return "pump_ctrl";
            case MANIFOLD_WATER_IN_TEMP:
                return "water_in_temp";
            case MANIFOLD_NAME:
                return "name";
            case MANIFOLD_AUTO_CTRL_VALVES:
                return "autoCtrlValves";

            case P42_AUTO_CTRL:
                return "auto_ctrl";
            case P42_RELAY_STATE:
                return "relay_state";
            case P42_RS485_CONNECT_DEV:
                return "rs485_connect_dev";
            case P42_OT_CONNECT_DEV:
                return "ot_connect_dev";
            case P42_EBUS_CONNECT_DEV:
                return "ebus_connect_dev";
            case P42_HEATING_TYPE:
                return "heating_type";
            case P42_BOILER:
                return "boiler";
            case P42_BRAND:
                return "brand";
            case P42_FAULT_INDICATION:
                return "fault_indication";
            case P42_FLAME:
                return "flame";
            case P42_CH_ACTIVE:
                return "ch_active";
            case P42_DHW_ACTIVE:
                return "dhw_active";
            case P42_ERROR_CODE:
                return "error_code";
            case P42_CH_ENABLE:
                return "ch_enable";
            case P42_DHW_ENABLE:
                return "dhw_enable";
            case P42_CH_SETPOINT:
                return "ch_setpoint";
            case P42_CH_SETPOINT_RANGE_UP:
                return "ch_setpoint_range_up";
            case P42_CH_WATER_TEMP:
                return "ch_water_temp";
            case P42_DHW_SETPOINT:
                return "dhw_setpoint";
            case P42_DHW_SETPOINT_RANGE_UP:
                return "dhw_setpoint_range_up";
            case P42_DHW_WATER_TEMP:
                return "dhw_water_temp";

            case MANIFOLD_VALVE_ID:
                return "valve_id";
            case MANIFOLD_VALVE_TRG_STEP:
                return "trg_step";
            case MANIFOLD_VALVE_CRT_STEP:
                return "crt_step";
            case MANIFOLD_VALVE_RETURN_WATER_TEMP:
                return "return_water_temp";
            case MANIFOLD_VALVE_RUN_MARK:
                return "run_mark";
            case MANIFOLD_VALVE_FAULT_CODE:
                return "fault_code";
            case MANIFOLD_VALVE_ONLINE:
                return "online";
            case MANIFOLD_VALVE_MAX_STEP:
                return "max_step";
            case MANIFOLD_VALVE_WORK_MODE:
                return "work_mode";
            case MANIFOLD_VALVE_WORK_STATUS:
                return "work_status";
            case MANIFOLD_VALVE_WORK_STATUS_2:
                return "work_status_2";
            case MANIFOLD_VALVE_PROJECT_ID:
                return "project_id";
            case MANIFOLD_VALVE_NET_ID:
                return "valve_net_id";
            case MANIFOLD_VALVE_BOUND_THERMOSTAT_ID:
                return "thId";
            default:
                // Null here becomes Property's name. Callers that pass it to JsonObject.has or
                // getAsJsonObject work with a null member name.
                return null;
        }
    }

    /**
     * Reads a field by name through reflection. It works on private fields of the object's own
     * class but not on inherited ones, which getDeclaredField doesn't search. A missing field or
     * failed access prints a stack trace and returns null, the same result as a field holding
     * null. A null object throws NullPointerException from getClass, which isn't caught.
     */
    public static Object getPropertyValue(Object object, String propertyName) {
        try {
            Field field = object.getClass().getDeclaredField(propertyName);
            // Needed so that field.get can read private fields. Without it, get throws
            // IllegalAccessException and the method returns null.
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs an id with its JSON key and, when built with a class, that class's matching field type
     * as a string. Its constructors are private, so only code inside Properties creates entries.
     */
    public static class Property {
        private int id;
        private String name;
        /**
         * Holds Class.toString of the field type, for example "int" for a primitive or "class
         * java.lang.String" for a String field. It stays null when the name or the field can't be
         * resolved.
         */
        private String type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        /**
         * Builds an entry without a class, so no reflection runs and type stays null.
         */
        private Property(int id) {
            this.id = id;
            this.name = Properties.getPropertyName(id);
        }

        /**
         * Example: new Property(Thermostat.class, THERMOSTAT_NAME) sets name to "name". If
         * Thermostat declares a String field called name, type becomes "class java.lang.String".
         */
        private Property(Class<?> clazz, int id) {
            this.id = id;
            this.name = Properties.getPropertyName(id);
            // A null name comes from an id with no case in getPropertyName. Returning early avoids
            // passing null to getDeclaredField, which would throw NullPointerException.
            if (clazz == null || name == null) {
                return;
            }
            try {
                // getDeclaredField searches clazz alone, so a field inherited from a superclass
                // counts as missing and ends in the catch below.
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                this.type = field.getType().toString();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                Log.e(TAG, "name:" + name + " class:" + clazz.getName());
            }
        }
    }

}
