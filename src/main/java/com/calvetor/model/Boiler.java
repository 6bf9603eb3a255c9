/*
 * Holds the state of one boiler as the app sees it: identity, firmware versions, control switches,
 * sensor temperatures, preheat and tank schedules, activation or trial data, and energy usage
 * series. Most of it is plain fields with getters and setters, and Gson maps JSON keys straight
 * onto the field names. The constants give the numeric codes these fields are compared against. A
 * few derived queries combine project_id, software_ver and rated_power, either through per-project
 * firmware thresholds or through lookups in ModelConfig sets, to decide which features a unit has.
 * Those three fields must therefore be set before any capability query gives an answer for the
 * real device, and each query is recomputed on every call.
 */
package com.calvetor.model;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A fresh instance always has receiver, dhw_preheat and dhw_sch_data objects. tank_sch_data,
 * history_fault and every usage array or SparseArray stay null until a setter or deserialization
 * fills them.
 */
public class Boiler {
    /**
     * Used as inclusive bounds by setSterilization_temp. isSterilizing compares the tank target
     * strictly above the lower bound, so a target of exactly 60 does not count as sterilizing.
     */
    public static final int MIN_STERILIZATION_TRG_TEMP = 60, MAX_STERILIZATION_TRG_TEMP = 75;    //消毒温度
    /**
     * Codes compared with project_id in the capability checks below. The codes are not ordered by
     * model or generation, so compare by equality only, never by range.
     */
    public static final int PROJECT_ID_L1PX_CWXX68 = 8, PROJECT_ID_LL1GBQX_CWLXX68 = 5, PROJECT_ID_DEMO_2 = 12,
            PROJECT_ID_LL1GBQX_CWLXX68_v2_5 = 14, PROJECT_ID_LL1GBQX_CWLXX68_v2_5_GD = 15, PROJECT_ID_L1PX_CWXX68_V2_ST = 13,
            PROJECT_ID_L1PX_CWXX68_V2_5 = 11,
            PROJECT_ID_L1PX_CWXX69 = 33, PROJECT_ID_LL1GBQX_CWLXX69 = 10, PROJECT_ID_LL1GBQX_CWLXX68_v2_5_849 = 50,
            PROJECT_ID_LL1GBQX_CWLXX69_GD = 36, PROJECT_ID_XIAORONG = 49,
            PROJECT_ID_SHULIAN = 47, PROJECT_ID_AIWOZHINENG = 55, PROJECT_ID_XIAORONG_DEMO = 54;
    /**
     * Model codes stored in rated_power. Tank and zero-cold-water support are decided by whether
     * rated_power appears in ModelConfig sets, not by these names, so a code absent from those
     * sets reads as having neither feature.
     */
    public static final int RATED_POWER_24_CLASSIC = 1, RATED_POWER_24_DHW_PREHEAT = 3, RATED_POWER_24_TANK = 5, RATED_POWER_24_CLASSIC_HH = 25,
            RATED_POWER_24_DHW_PREHEAT_HH = 26, RATED_POWER_24_TANK_HH = 27, RATED_POWER_24_TANK_ZX = 43, RATED_POWER_24_TANK_ZX_TACO = 47,
            RATED_POWER_24_TANK_ZX_WILO = 51, RATED_POWER_24_CLASSIC_CB = 30, RATED_POWER_24_DHW_PREHEAT_CB = 31, RATED_POWER_24_TANK_CB = 32,
            RATED_POWER_28_CLASSIC = 2, RATED_POWER_28_DHW_PREHEAT = 4, RATED_POWER_28_TANK = 6, RATED_POWER_28_CLASSIC_HH = 33,
            RATED_POWER_28_DHW_PREHEAT_HH = 34, RATED_POWER_28_TANK_HH = 35,
            RATED_POWER_28_DHW_PREHEAT_PRO = 108, RATED_POWER_32_DHW_PREHEAT_PRO = 109, RATED_POWER_32_TANK_PRO = 110,
            RATED_POWER_28_DHW_PREHEAT_PRO_A = 111, RATED_POWER_32_DHW_PREHEAT_PRO_A = 112, RATED_POWER_32_TANK_PRO_A = 113,
            RATED_POWER_28_DHW_PREHEAT_PRO_B = 124, RATED_POWER_32_DHW_PREHEAT_PRO_B = 125, RATED_POWER_32_TANK_PRO_B = 126,
            RATED_POWER_28_DHW_PREHEAT_PRO_2 = 127, RATED_POWER_32_DHW_PREHEAT_PRO_2 = 128, RATED_POWER_32_TANK_PRO_2 = 129,
            RATED_POWER_28_DHW_PREHEAT_PRO_2_A = 130, RATED_POWER_32_DHW_PREHEAT_PRO_2_A = 131, RATED_POWER_32_TANK_PRO_2_A = 132,
            RATED_POWER_28_DHW_PREHEAT_PRO_2_B = 133, RATED_POWER_32_DHW_PREHEAT_PRO_2_B = 134, RATED_POWER_32_TANK_PRO_2_B = 135,
            RATED_POWER_32_DHW_PREHEAT_PRO_2_C = 136,
            RATED_POWER_36_CLASSIC = 13, RATED_POWER_36_DHW_PREHEAT = 14, RATED_POWER_36_TANK = 15,
            RATED_POWER_32_CLASSIC = 16, RATED_POWER_32_DHW_PREHEAT = 17, RATED_POWER_32_TANK = 18, RATED_POWER_36_CLASSIC_HH = 36,
            RATED_POWER_36_DHW_PREHEAT_HH = 37, RATED_POWER_36_TANK_HH = 38, RATED_POWER_40_CLASSIC = 22, RATED_POWER_40_DHW_PREHEAT = 23,
            RATED_POWER_40_TANK = 24, RATED_POWER_40_CLASSIC_HH = 39, RATED_POWER_40_DHW_PREHEAT_HH = 40, RATED_POWER_40_TANK_HH = 41,
            RATED_POWER_28_CLASSIC_HH_EBM = 120, RATED_POWER_24_CLASSIC_HH_EBM = 119, RATED_POWER_28_DHW_PREHEAT_HH_EBM = 122,
            RATED_POWER_24_DHW_PREHEAT_HH_EBM = 121, RATED_POWER_28_TANK_HH_EBM = 123, RATED_POWER_28_TANK_ZX = 45,
            RATED_POWER_24_DHW_PREHEAT_ZX = 42, RATED_POWER_24_DHW_PREHEAT_ZX_TACO = 46, RATED_POWER_28_DHW_PREHEAT_ZX = 44,
            RATED_POWER_28_DHW_PREHEAT_ZX_TACO = 48,
            RATED_POWER_28_TANK_ZX_TACO = 49, RATED_POWER_24_DHW_PREHEAT_ZX_WILO = 50, RATED_POWER_28_DHW_PREHEAT_ZX_WILO = 52,
            RATED_POWER_28_TANK_ZX_WILO = 53,
            RATED_POWER_24_CLASSIC_HH_SIT = 114, RATED_POWER_28_CLASSIC_HH_SIT = 115, RATED_POWER_24_DHW_PREHEAT_HH_SIT = 116,
            RATED_POWER_28_DHW_PREHEAT_HH_SIT = 117, RATED_POWER_28_TANK_HH_SIT = 118, RATED_POWER_18_DHW_PREHEAT_HH = 55, RATED_POWER_18_CLASSIC_HH = 54;
    /**
     * Further rated_power codes; values interleave with the ones above, so no numeric range
     * identifies a power class or variant.
     */
    public static final int RATED_POWER_18_CLASSIC_CB = 28, RATED_POWER_18_DHW_PREHEAT_CB = 29;
    public static final int RATED_POWER_18_CLASSIC = 7, RATED_POWER_18_TANK = 9, RATED_POWER_18_DHW_PREHEAT = 8;
    public static final int RATED_POWER_20_CLASSIC = 10, RATED_POWER_20_DHW_PREHEAT = 11, RATED_POWER_20_TANK = 12,
            RATED_POWER_26_CLASSIC = 19, RATED_POWER_26_DHW_PREHEAT = 20, RATED_POWER_26_TANK = 21,
            RATED_POWER_18_CLASSIC_JD = 81, RATED_POWER_18_TANK_JD = 82, RATED_POWER_20_CLASSIC_JD = 83, RATED_POWER_20_TANK_JD = 84,
            RATED_POWER_24_CLASSIC_JD = 85, RATED_POWER_24_TANK_JD = 86, RATED_POWER_26_CLASSIC_JD = 95, RATED_POWER_26_TANK_JD = 96,
            RATED_POWER_18_CLASSIC_JD_FD = 87, RATED_POWER_20_CLASSIC_JD_FD = 88, RATED_POWER_24_CLASSIC_JD_FD = 89, RATED_POWER_26_CLASSIC_JD_FD = 90;

    /**
     * More rated_power codes, following the same membership rule as the other model codes.
     */
    public static final int RATED_POWER_18_ONLY_CH_JD = 91, RATED_POWER_20_ONLY_CH_JD = 92, RATED_POWER_24_ONLY_CH_JD = 93, RATED_POWER_26_ONLY_CH_JD = 94;
    /**
     * gas_type and radiator_type codes start at 0. heat_source uses the distinct values 0x55 and
     * 0xAA rather than 0 and 1.
     */
    public static final int GAS_TYPE_CNG = 0, GAS_TYPE_LPG = 1, RADIATOR_TYPE_FLOOR = 0, RADIATOR_TYPE_FIN = 1, HEAT_SOURCE_BOILER = 0x55, HEAT_SOURCE_PUMP = 0xAA;
    /**
     * Temperature limits in the same degree units as the temperature fields. Only the DHW preheat
     * pair is enforced inside this class, by setDhw_preheat_once_trg_temp. The rest are upper
     * limits keyed by radiator kind and control style, for callers to apply.
     */
    public static final int MIN_DHW_PREHEAT_TRG_TEMP = 30, MAX_DHW_PREHEAT_TRG_TEMP = 45, MIN_HEATING_TRG_TEMP = 30, MAX_TEMP_FIN_RISE = 75,
            MAX_TEMP_FIN_CONSTANT = 70, MAX_TEMP_FLOOR_RISE = 60, MAX_TEMP_FLOOR_CONSTANT = 50, MAX_TEMP_UNKNOWN = 55, MAX_TEMP_FIN_MANUAL = 80,
            MAX_TEMP_FLOOR_MANUAL_EU = 45, MAX_TEMP_FLOOR_MANUAL_CN = 60, MAX_TEMP_STEEL_COLUMN = 60, MAX_TEMP_CAST_IRON = 65, MAX_TEMP_STEEL_PANEL = 55,
            MAX_TEMP_ALUMINUM = 50, MAX_TEMP_FLOOR_EU = 35;
    /**
     * The only work_mode values named here; getDemoBoiler uses 2, which has no constant.
     */
    public static final int WORK_MODE_UNLOCKED_ERROR = 5, WORK_MODE_LOCKED_ERROR = 6;
    /**
     * Values of dhw_preheat_mode. isDhwPreheating treats 1, 2 and 3 as active and 0, or any other
     * value, as idle.
     */
    public static final int DHW_PREHEAT_MODE_NOT_RUNNING = 0, DHW_PREHEAT_MODE_SHORT_TIME = 1, DHW_PREHEAT_MODE_SCHE = 2, DHW_PREHEAT_MODE_ONCE = 3;
    public static final int DHW_MODE_BATH = 2, DHW_MODE_WASH_UP = 3;
    /**
     * Several of these encodings are inverted: flame on and heating enabled are false, and winter
     * is true. Compare the boolean fields against these constants instead of reading true as on or
     * enabled.
     */
    public static final boolean FLAME_ON = false, FLAME_OFF = true, SWITCH_ON = true, SWITCH_OFF = false, SEASON_SUMMER = false, SEASON_WINTER = true,
            HEATING_ENABLE = false, HEATING_DISABLE = true;
    /**
     * Values of act_status that getTrailDays branches on. Any other value, including
     * ACT_STATUS_ACTIVATED, yields 0 days there.
     */
    public static final int ACT_STATUS_UNACTIVATED = 0x55, ACT_STATUS_TRAIL = 0xA5, ACT_STATUS_ACTIVATED = 0xAA;
    /**
     * Gson accepts either the boiler_id or the id key when reading and writes boiler_id when
     * serializing.
     */
    @SerializedName(value = "boiler_id", alternate = {"id"})
    private int boiler_id;
    private int project_id;
    private int software_ver;
    private int hardware_ver;
    private int protocol_ver;
    /**
     * Plain flag with no derived logic here; it is whatever the last setter call or
     * deserialization stored.
     */
    private boolean online;
    /**
     * Not a wattage used in arithmetic. It is one of the RATED_POWER_* model codes and is matched
     * by set membership in existTank and supportZeroColdWater.
     */
    private int rated_power;    //额定功率
    private int gas_type;
    private int radiator_type;  //暖气片类型
    private int water_pressure_value;   //水压
    /**
     * Switch states; season_ctrl and heating_ctrl follow the SEASON_* and HEATING_* encodings
     * above.
     */
    private boolean heating_ctrl, season_ctrl, switch_ctrl, dhw_ctrl, tank_ctrl;
    /**
     * Replaced by setDhw_preheat; if null is passed, later callers of getDhw_preheat receive null.
     */
    private Dhw_preheat dhw_preheat;
    /**
     * Read directly only when supportNewFun() is true; otherwise isDhw_preheat_enable ignores this
     * field.
     */
    private boolean dhw_preheat_enable;
    /**
     * Status flags; flame_status follows the FLAME_ON and FLAME_OFF encoding, where false means
     * on.
     */
    private boolean flame_status, water_pump_status, fan_status, igniter_status, dhw_flow_status;
    //最小加热功率
    private int min_heating_power;
    //最大加热功率
    private int max_heating_power;
    //最小热水功率
    private int min_dhw_power;
    //最大热水功率
    private int max_dhw_power;
    //流量传感器启动频率
    private int dhw_flow_start_freq;
    //流量传感器停机频率
    private int dhw_flow_stop_freq;
    private int work_mode;  //工作模式,=5，fault_code解锁错误，=6，fault_code锁定错误
    /**
     * Only meaningful as an error when work_mode equals WORK_MODE_UNLOCKED_ERROR or
     * WORK_MODE_LOCKED_ERROR.
     */
    private int fault_code;
    private boolean dhw_preheat_water_ctrl;
    /**
     * Holds one of the DHW_PREHEAT_MODE_* values and drives isDhwPreheating.
     */
    private int dhw_preheat_mode;
    /**
     * Its setter enforces the 30 to 45 range, so the value is 0 until an in-range value has been
     * set.
     */
    private int dhw_preheat_once_trg_temp;  //立即预热目标温度
    private int dhw_trg_temp;   //热水出水目标温度
    private int heating_trg_temp;   //采暖出水目标温度
    /**
     * Compared against MIN_STERILIZATION_TRG_TEMP by isSterilizing.
     */
    private int tank_trg_temp;  //水箱目标温度
    private int flue_gas_temp;   //排烟温度(°C)
    private int heating_water_temp; //采暖出水温度
    /**
     * The measured outlet temperature, which tankTempTooHigh checks against 48.
     */
    private int dhw_water_temp; //热水出水温度
    private int dhw_return_water_temp;  //热水回水温度
    private int heating_return_water_temp;  //采暖回水温度
    private Week_sch_data dhw_sch_data; //热水定时任务
    private Week_sch_data tank_sch_data;   //水箱定时任务
    private int rf_status;  //无线连接状态
    private Receiver receiver;
    private int pf_status;
    private int maxHeatingTrgTemp;  //最大采暖目标温度
    /**
     * Marked transient, so Gson's default configuration neither reads nor writes it. It is filled
     * only through setHistory_fault.
     */
    private transient List<BoilerHistoryFault> history_fault;
    /**
     * Holds one of the ACT_STATUS_* codes. act_time is divided by 24 in getTrailDays to give whole
     * days, so it is treated as a count of hours.
     */
    private int act_status;
    private int act_time;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis() in getTrailDays.
     */
    private long trail_start_time, trail_end_time;
    /**
     * When this equals 1, getTrailDays computes the remaining trial from trail_end_time instead of
     * act_time.
     */
    private int actStatusDatabase;
    /**
     * Holds HEAT_SOURCE_BOILER or HEAT_SOURCE_PUMP when set from device data; the default is 0,
     * which matches neither.
     */
    private int heat_source;
    private int cchp_start_outdoor_temp;   //进入空气源热泵模式，外温阀值
    private int cchp_stop_outdoor_temp;   //结束空气源热泵模式，外温阀值
    private int cchp_start_tank_temp;   //进入空气源热泵模式，水箱阀值
    private int cchp_stop_tank_temp;   //结束空气源热泵模式，水箱阀值
    /**
     * Its setter accepts only 60 to 75 or exactly 30, so other values never reach this field.
     */
    private int sterilization_temp;
    private int sterilizationStartTime, sterilizationStopTime, sterilizationLastTime;

    private int cum_gas_heating;
    /**
     * Per-month usage arrays. The getters and setters pass the same array reference through, so
     * writing into a returned array changes this boiler's data.
     */
    private float[] electricCountEveryMonth, gasHeatingCountEveryMonth, gasCountEveryMonth,
            dhwCountEveryMonth, electricCountEveryMonthLastYear, gasHeatingCountEveryMonthLastYear,
            gasCountEveryMonthLastYear, dhwCountEveryMonthLastYear;
    /**
     * Android SparseArray maps int keys to float arrays. The reference is shared with callers,
     * just like the plain arrays.
     */
    private SparseArray<float[]> electricCountCurrentYear, electricCountLastYear, gasHeatingCountCurrentYear,
            gasHeatingCountLastYear, gasCountCurrentYear, gasCountLastYear, dhwCountCurrentYear, dhwCountLastYear;

    /**
     * Pre-creating these sub-objects keeps their getters non-null on a new object. Gson uses this
     * no-argument constructor, so the defaults survive when the JSON lacks those keys and are
     * replaced when it has them.
     */
    public Boiler() {
        this.receiver = new Receiver();
        this.dhw_preheat = new Dhw_preheat();
        this.dhw_sch_data = new Week_sch_data();
    }

    /**
     * Builds an offline sample for display without a device. Only the listed fields are set, so
     * project_id, software_ver and rated_power keep their defaults, and capability queries on the
     * demo answer for those defaults.
     */
    public static Boiler getDemoBoiler() {
        Boiler boiler = new Boiler();

        boiler.setDhw_trg_temp(40);

        boiler.setDhw_ctrl(true);
        // The sample preheat settings and the weekly schedule at the end come from the demo
        // factories of their own classes.
        boiler.setDhw_preheat(Dhw_preheat.getDemoDhwPreheat());
        boiler.setDhw_preheat_enable(true);

        boiler.setWater_pressure_value(15);
        boiler.setSwitch_ctrl(true);
        boiler.setSeason_ctrl(false);
        boiler.setHeating_ctrl(true);
        boiler.setDhw_ctrl(true);

        boiler.setTank_ctrl(false);

        boiler.setGas_type(GAS_TYPE_CNG);
        boiler.setRadiator_type(RADIATOR_TYPE_FIN);
        boiler.setFlame_status(true);
        boiler.setFan_status(true);
        boiler.setWater_pump_status(true);
        boiler.setWork_mode(2);
        boiler.setFault_code(0);
        boiler.setHeating_trg_temp(60);
        boiler.setHeating_water_temp(55);
        boiler.setDhw_water_temp(38);
        boiler.setRf_status(0);

        boiler.setDhw_sch_data(Week_sch_data.getDemoWeekSchData());
        List<BoilerHistoryFault> historyFaults = new ArrayList<>();
        historyFaults.add(BoilerHistoryFault.getDemoHisFault());
        return boiler;
    }

    /**
     * Keyed by project_id, unlike existTank and supportZeroColdWater, which are keyed by
     * rated_power.
     */
    private boolean isCondenseBoiler() {
        return ModelConfig.INSTANCE.getCondenseBoiler().contains(project_id);
    }

    /**
     * When supportNewFun() is false, only the zero-cold-water branch can be true. When it is true,
     * the result is false only for a condensing project without a tank that is not first
     * generation. Example: project_id 5 with software_ver 60 passes supportNewFun (floor 58) and
     * is first generation, so it returns true whatever existTank says. With software_ver 50, only
     * supportZeroColdWater decides.
     */
    public boolean existDHWPreheat() {
        return supportZeroColdWater()
                || (supportNewFun() && isCondenseBoiler() && existTank())
                || (supportNewFun() && !isCondenseBoiler())
                || (isFirstGenerationCondenseBoiler() && supportNewFun());
    }

    /**
     * Decided by rated_power membership in the ModelConfig tank set. isSterilizing,
     * tankTempTooHigh, supportDhwPreheatNewFun and existDHWPreheat all build on this.
     */
    public boolean existTank() {
        return ModelConfig.INSTANCE.getExistTank().contains(rated_power);
    }

    public int getActStatusDatabase() {
        return actStatusDatabase;
    }

    public int getAct_status() {
        return act_status;
    }

    public int getAct_time() {
        return act_time;
    }

    public int getBoiler_id() {
        return boiler_id;
    }

    public int getCchp_start_outdoor_temp() {
        return cchp_start_outdoor_temp;
    }

    public int getCchp_start_tank_temp() {
        return cchp_start_tank_temp;
    }

    public int getCchp_stop_outdoor_temp() {
        return cchp_stop_outdoor_temp;
    }

    public int getCchp_stop_tank_temp() {
        return cchp_stop_tank_temp;
    }

    public int getCum_gas_heating() {
        return cum_gas_heating;
    }

    public SparseArray<float[]> getDhwCountCurrentYear() {
        return dhwCountCurrentYear;
    }

    /**
     * Returns the stored array itself, not a copy; the same holds for every usage getter below.
     */
    public float[] getDhwCountEveryMonth() {
        return dhwCountEveryMonth;
    }

    public float[] getDhwCountEveryMonthLastYear() {
        return dhwCountEveryMonthLastYear;
    }

    public SparseArray<float[]> getDhwCountLastYear() {
        return dhwCountLastYear;
    }

    public int getDhw_flow_start_freq() {
        return dhw_flow_start_freq;
    }

    public int getDhw_flow_stop_freq() {
        return dhw_flow_stop_freq;
    }

    public Dhw_preheat getDhw_preheat() {
        return dhw_preheat;
    }

    public int getDhw_preheat_mode() {
        return dhw_preheat_mode;
    }

    public int getDhw_preheat_once_trg_temp() {
        return dhw_preheat_once_trg_temp;
    }

    public int getDhw_return_water_temp() {
        return dhw_return_water_temp;
    }

    public Week_sch_data getDhw_sch_data() {
        return dhw_sch_data;
    }

    public int getDhw_trg_temp() {
        return dhw_trg_temp;
    }

    public int getDhw_water_temp() {
        return dhw_water_temp;
    }

    public SparseArray<float[]> getElectricCountCurrentYear() {
        return electricCountCurrentYear;
    }

    public float[] getElectricCountEveryMonth() {
        return electricCountEveryMonth;
    }

    public float[] getElectricCountEveryMonthLastYear() {
        return electricCountEveryMonthLastYear;
    }

    public SparseArray<float[]> getElectricCountLastYear() {
        return electricCountLastYear;
    }

    public int getFault_code() {
        return fault_code;
    }

    public int getFlue_gas_temp() {
        return flue_gas_temp;
    }

    public SparseArray<float[]> getGasCountCurrentYear() {
        return gasCountCurrentYear;
    }

    public float[] getGasCountEveryMonth() {
        return gasCountEveryMonth;
    }

    public float[] getGasCountEveryMonthLastYear() {
        return gasCountEveryMonthLastYear;
    }

    public SparseArray<float[]> getGasCountLastYear() {
        return gasCountLastYear;
    }

    public SparseArray<float[]> getGasHeatingCountCurrentYear() {
        return gasHeatingCountCurrentYear;
    }

    public float[] getGasHeatingCountEveryMonth() {
        return gasHeatingCountEveryMonth;
    }

    public float[] getGasHeatingCountEveryMonthLastYear() {
        return gasHeatingCountEveryMonthLastYear;
    }

    public SparseArray<float[]> getGasHeatingCountLastYear() {
        return gasHeatingCountLastYear;
    }

    public int getGas_type() {
        return gas_type;
    }

    public int getHardware_ver() {
        return hardware_ver;
    }

    public int getHeat_source() {
        return heat_source;
    }

    public int getHeating_return_water_temp() {
        return heating_return_water_temp;
    }

    public int getHeating_trg_temp() {
        return heating_trg_temp;
    }

    public int getHeating_water_temp() {
        return heating_water_temp;
    }

    public List<BoilerHistoryFault> getHistory_fault() {
        return history_fault;
    }

    public int getMaxHeatingTrgTemp() {
        return maxHeatingTrgTemp;
    }

    public int getMax_dhw_power() {
        return max_dhw_power;
    }

    public int getMax_heating_power() {
        return max_heating_power;
    }

    public int getMin_dhw_power() {
        return min_dhw_power;
    }

    public int getMin_heating_power() {
        return min_heating_power;
    }

    public int getPf_status() {
        return pf_status;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getProtocol_ver() {
        return protocol_ver;
    }

    public int getRadiator_type() {
        return radiator_type;
    }

    public int getRated_power() {
        return rated_power;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public int getRf_status() {
        return rf_status;
    }

    public int getSoftware_ver() {
        return software_ver;
    }

    public int getSterilizationLastTime() {
        return sterilizationLastTime;
    }

    public int getSterilizationStartTime() {
        return sterilizationStartTime;
    }

    public int getSterilizationStopTime() {
        return sterilizationStopTime;
    }

    public int getSterilization_temp() {
        return sterilization_temp;
    }

    public Week_sch_data getTank_sch_data() {
        return tank_sch_data;
    }

    public int getTank_trg_temp() {
        return tank_trg_temp;
    }

    /**
     * Returns remaining trial days, -1 when expired or unknown, and 0 for activated or
     * unrecognized statuses. In trial with actStatusDatabase 1, remaining milliseconds are divided
     * by 86,400,000 and truncated; an end 36 hours ahead gives 129,600,000 / 86,400,000 = 1, and
     * an end at or before now gives -1. Otherwise act_time in hours is divided by 24: 50 gives 2,
     * 23 gives 0, and 0 or a negative value gives -1.
     */
    public int getTrailDays() {
        if (act_status == ACT_STATUS_TRAIL) {
            if (actStatusDatabase == 1) {
                if (trail_end_time - System.currentTimeMillis() <= 0) {
                    return -1;
                }
                // The long division truncates toward zero before the int cast, so partial days are
                // dropped rather than rounded.
                return (int) ((trail_end_time - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L));
            }
            return act_time > 0 ? act_time / 24 : -1;
        } else if (act_status == ACT_STATUS_UNACTIVATED) {
            // An unactivated unit reports days from act_time with the same hour-to-day rule as a
            // trial without the database flag.
            return act_time > 0 ? act_time / 24 : -1;
        }
        return 0;
    }

    public long getTrail_end_time() {
        return trail_end_time;
    }

    public long getTrail_start_time() {
        return trail_start_time;
    }

    public int getWater_pressure_value() {
        return water_pressure_value;
    }

    public int getWork_mode() {
        return work_mode;
    }

    /**
     * A pure check on dhw_preheat_mode; it does not consult dhw_preheat_enable or any capability.
     */
    public boolean isDhwPreheating() {
        return dhw_preheat_mode == Boiler.DHW_PREHEAT_MODE_SHORT_TIME ||
                dhw_preheat_mode == Boiler.DHW_PREHEAT_MODE_SCHE ||
                dhw_preheat_mode == Boiler.DHW_PREHEAT_MODE_ONCE;
    }

    public boolean isDhw_ctrl() {
        return dhw_ctrl;
    }

    public boolean isDhw_flow_status() {
        return dhw_flow_status;
    }

    /**
     * For firmware that passes supportNewFun, returns the stored flag. For older firmware,
     * existDHWPreheat reduces to supportZeroColdWater, so setDhw_preheat_enable has no visible
     * effect there.
     */
    public boolean isDhw_preheat_enable() {
        if (supportNewFun()) {
            return dhw_preheat_enable;
        }
        return existDHWPreheat();
    }

    public boolean isDhw_preheat_water_ctrl() {
        return dhw_preheat_water_ctrl;
    }

    public boolean isFan_status() {
        return fan_status;
    }

    /**
     * Matches three fixed project ids by equality and does not consult the ModelConfig condensing
     * set.
     */
    public boolean isFirstGenerationCondenseBoiler() {
        return PROJECT_ID_LL1GBQX_CWLXX68 == project_id
                || PROJECT_ID_LL1GBQX_CWLXX68_v2_5 == project_id
                || PROJECT_ID_LL1GBQX_CWLXX68_v2_5_849 == project_id;
    }

    public boolean isFlame_status() {
        return flame_status;
    }

    public boolean isHeating_ctrl() {
        return heating_ctrl;
    }

    public boolean isIgniter_status() {
        return igniter_status;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isSeason_ctrl() {
        return season_ctrl;
    }

    /**
     * Inferred from configuration, not from a reported status: a tank must exist and its target
     * must exceed 60. A target of 60 gives false and 65 gives true. supportSterilization is not
     * checked here.
     */
    public boolean isSterilizing() {
        return existTank() && getTank_trg_temp() > MIN_STERILIZATION_TRG_TEMP;
    }

    public boolean isSwitch_ctrl() {
        return switch_ctrl;
    }

    public boolean isTank_ctrl() {
        return tank_ctrl;
    }

    public boolean isWater_pump_status() {
        return water_pump_status;
    }

    public void setActStatusDatabase(int actStatusDatabase) {
        this.actStatusDatabase = actStatusDatabase;
    }

    public void setAct_status(int act_status) {
        this.act_status = act_status;
    }

    public void setAct_time(int act_time) {
        this.act_time = act_time;
    }

    public void setBoiler_id(int boiler_id) {
        this.boiler_id = boiler_id;
    }

    public void setCchp_start_outdoor_temp(int cchp_start_outdoor_temp) {
        this.cchp_start_outdoor_temp = cchp_start_outdoor_temp;
    }

    public void setCchp_start_tank_temp(int cchp_start_tank_temp) {
        this.cchp_start_tank_temp = cchp_start_tank_temp;
    }

    public void setCchp_stop_outdoor_temp(int cchp_stop_outdoor_temp) {
        this.cchp_stop_outdoor_temp = cchp_stop_outdoor_temp;
    }

    public void setCchp_stop_tank_temp(int cchp_stop_tank_temp) {
        this.cchp_stop_tank_temp = cchp_stop_tank_temp;
    }

    public void setCum_gas_heating(int cum_gas_heating) {
        this.cum_gas_heating = cum_gas_heating;
    }

    public void setDhwCountCurrentYear(SparseArray<float[]> dhwCountCurrentYear) {
        this.dhwCountCurrentYear = dhwCountCurrentYear;
    }

    public void setDhwCountEveryMonth(float[] dhwCountEveryMonth) {
        this.dhwCountEveryMonth = dhwCountEveryMonth;
    }

    public void setDhwCountEveryMonthLastYear(float[] dhwCountEveryMonthLastYear) {
        this.dhwCountEveryMonthLastYear = dhwCountEveryMonthLastYear;
    }

    public void setDhwCountLastYear(SparseArray<float[]> dhwCountLastYear) {
        this.dhwCountLastYear = dhwCountLastYear;
    }

    public void setDhw_ctrl(boolean dhw_ctrl) {
        this.dhw_ctrl = dhw_ctrl;
    }

    public void setDhw_flow_start_freq(int dhw_flow_start_freq) {
        this.dhw_flow_start_freq = dhw_flow_start_freq;
    }

    public void setDhw_flow_status(boolean dhw_flow_status) {
        this.dhw_flow_status = dhw_flow_status;
    }

    public void setDhw_flow_stop_freq(int dhw_flow_stop_freq) {
        this.dhw_flow_stop_freq = dhw_flow_stop_freq;
    }

    public void setDhw_preheat(Dhw_preheat dhw_preheat) {
        this.dhw_preheat = dhw_preheat;
    }

    public void setDhw_preheat_enable(boolean dhw_preheat_enable) {
        this.dhw_preheat_enable = dhw_preheat_enable;
    }

    public void setDhw_preheat_mode(int dhw_preheat_mode) {
        this.dhw_preheat_mode = dhw_preheat_mode;
    }

    /**
     * Values outside 30 to 45 are silently ignored, with no exception and no clamping. Passing 50
     * leaves the previous value, which is 0 if no valid value was ever set.
     */
    public void setDhw_preheat_once_trg_temp(int dhw_preheat_once_trg_temp) {
        if (dhw_preheat_once_trg_temp >= MIN_DHW_PREHEAT_TRG_TEMP &&
                dhw_preheat_once_trg_temp <= MAX_DHW_PREHEAT_TRG_TEMP) {
            this.dhw_preheat_once_trg_temp = dhw_preheat_once_trg_temp;
        }
    }

    public void setDhw_preheat_water_ctrl(boolean dhw_preheat_water_ctrl) {
        this.dhw_preheat_water_ctrl = dhw_preheat_water_ctrl;
    }

    public void setDhw_return_water_temp(int dhw_return_water_temp) {
        this.dhw_return_water_temp = dhw_return_water_temp;
    }

    public void setDhw_sch_data(Week_sch_data dhw_sch_data) {
        this.dhw_sch_data = dhw_sch_data;
    }

    public void setDhw_trg_temp(int dhw_trg_temp) {
        this.dhw_trg_temp = dhw_trg_temp;
    }

    public void setDhw_water_temp(int dhw_water_temp) {
        this.dhw_water_temp = dhw_water_temp;
    }

    public void setElectricCountCurrentYear(SparseArray<float[]> electricCountCurrentYear) {
        this.electricCountCurrentYear = electricCountCurrentYear;
    }

    public void setElectricCountEveryMonth(float[] electricCountEveryMonth) {
        this.electricCountEveryMonth = electricCountEveryMonth;
    }

    public void setElectricCountEveryMonthLastYear(float[] electricCountEveryMonthLastYear) {
        this.electricCountEveryMonthLastYear = electricCountEveryMonthLastYear;
    }

    public void setElectricCountLastYear(SparseArray<float[]> electricCountLastYear) {
        this.electricCountLastYear = electricCountLastYear;
    }

    public void setFan_status(boolean fan_status) {
        this.fan_status = fan_status;
    }

    public void setFault_code(int fault_code) {
        this.fault_code = fault_code;
    }

    public void setFlame_status(boolean flame_status) {
        this.flame_status = flame_status;
    }

    public void setFlue_gas_temp(int flue_gas_temp) {
        this.flue_gas_temp = flue_gas_temp;
    }

    public void setGasCountCurrentYear(SparseArray<float[]> gasCountCurrentYear) {
        this.gasCountCurrentYear = gasCountCurrentYear;
    }

    public void setGasCountEveryMonth(float[] gasCountEveryMonth) {
        this.gasCountEveryMonth = gasCountEveryMonth;
    }

    public void setGasCountEveryMonthLastYear(float[] gasCountEveryMonthLastYear) {
        this.gasCountEveryMonthLastYear = gasCountEveryMonthLastYear;
    }

    public void setGasCountLastYear(SparseArray<float[]> gasCountLastYear) {
        this.gasCountLastYear = gasCountLastYear;
    }

    public void setGasHeatingCountCurrentYear(SparseArray<float[]> gasHeatingCountCurrentYear) {
        this.gasHeatingCountCurrentYear = gasHeatingCountCurrentYear;
    }

    public void setGasHeatingCountEveryMonth(float[] gasHeatingCountEveryMonth) {
        this.gasHeatingCountEveryMonth = gasHeatingCountEveryMonth;
    }

    public void setGasHeatingCountEveryMonthLastYear(float[] gasHeatingCountEveryMonthLastYear) {
        this.gasHeatingCountEveryMonthLastYear = gasHeatingCountEveryMonthLastYear;
    }

    public void setGasHeatingCountLastYear(SparseArray<float[]> gasHeatingCountLastYear) {
        this.gasHeatingCountLastYear = gasHeatingCountLastYear;
    }

    public void setGas_type(int gas_type) {
        this.gas_type = gas_type;
    }

    public void setHardware_ver(int hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public void setHeat_source(int heat_source) {
        this.heat_source = heat_source;
    }

    public void setHeating_ctrl(boolean heating_ctrl) {
        this.heating_ctrl = heating_ctrl;
    }

    public void setHeating_return_water_temp(int heating_return_water_temp) {
        this.heating_return_water_temp = heating_return_water_temp;
    }

    public void setHeating_trg_temp(int heating_trg_temp) {
        this.heating_trg_temp = heating_trg_temp;
    }

    public void setHeating_water_temp(int heating_water_temp) {
        this.heating_water_temp = heating_water_temp;
    }

    /**
     * The only way this list gets data, since the field is skipped by Gson.
     */
    public void setHistory_fault(List<BoilerHistoryFault> history_fault) {
        this.history_fault = history_fault;
    }

    public void setIgniter_status(boolean igniter_status) {
        this.igniter_status = igniter_status;
    }

    public void setMaxHeatingTrgTemp(int maxHeatingTrgTemp) {
        this.maxHeatingTrgTemp = maxHeatingTrgTemp;
    }

    public void setMax_dhw_power(int max_dhw_power) {
        this.max_dhw_power = max_dhw_power;
    }

    public void setMax_heating_power(int max_heating_power) {
        this.max_heating_power = max_heating_power;
    }

    public void setMin_dhw_power(int min_dhw_power) {
        this.min_dhw_power = min_dhw_power;
    }

    public void setMin_heating_power(int min_heating_power) {
        this.min_heating_power = min_heating_power;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPf_status(int pf_status) {
        this.pf_status = pf_status;
    }

    /**
     * project_id, software_ver and rated_power drive every capability query, and those queries are
     * recomputed on each call. Changing any of the three changes their answers immediately.
     */
    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setProtocol_ver(int protocol_ver) {
        this.protocol_ver = protocol_ver;
    }

    public void setRadiator_type(int radiator_type) {
        this.radiator_type = radiator_type;
    }

    public void setRated_power(int rated_power) {
        this.rated_power = rated_power;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void setRf_status(int rf_status) {
        this.rf_status = rf_status;
    }

    public void setSeason_ctrl(boolean season_ctrl) {
        this.season_ctrl = season_ctrl;
    }

    public void setSoftware_ver(int software_ver) {
        this.software_ver = software_ver;
    }

    public void setSterilizationLastTime(int sterilizationLastTime) {
        this.sterilizationLastTime = sterilizationLastTime;
    }

    public void setSterilizationStartTime(int sterilizationStartTime) {
        this.sterilizationStartTime = sterilizationStartTime;
    }

    public void setSterilizationStopTime(int sterilizationStopTime) {
        this.sterilizationStopTime = sterilizationStopTime;
    }

    /**
     * && binds tighter than ||, so the test is (60 to 75 inclusive) or exactly 30. Any other
     * value, such as 45 or 80, is silently ignored and the previous value stays.
     */
    public void setSterilization_temp(int sterilization_temp) {
        if (sterilization_temp >= MIN_STERILIZATION_TRG_TEMP &&
                sterilization_temp <= MAX_STERILIZATION_TRG_TEMP || sterilization_temp == 30) {
            this.sterilization_temp = sterilization_temp;
        }
    }

    public void setSwitch_ctrl(boolean switch_ctrl) {
        this.switch_ctrl = switch_ctrl;
    }

    public void setTank_ctrl(boolean tank_ctrl) {
        this.tank_ctrl = tank_ctrl;
    }

    public void setTank_sch_data(Week_sch_data tank_sch_data) {
        this.tank_sch_data = tank_sch_data;
    }

    public void setTank_trg_temp(int tank_trg_temp) {
        this.tank_trg_temp = tank_trg_temp;
    }

    public void setTrail_end_time(long trail_end_time) {
        this.trail_end_time = trail_end_time;
    }

    public void setTrail_start_time(long trail_start_time) {
        this.trail_start_time = trail_start_time;
    }

    public void setWater_pressure_value(int water_pressure_value) {
        this.water_pressure_value = water_pressure_value;
    }

    public void setWater_pump_status(boolean water_pump_status) {
        this.water_pump_status = water_pump_status;
    }

    public void setWork_mode(int work_mode) {
        this.work_mode = work_mode;
    }

    /**
     * Each listed project needs a minimum firmware version and treats versions at or above
     * 0x1000000 as unsupported. PROJECT_ID_DEMO_2 is always false, and any unlisted project is
     * true. Example: project_id 8 with software_ver 47 gives false, 48 gives true, and 0x1000000
     * gives false again.
     */
    public boolean supportActivationFunction() {
        if (project_id == PROJECT_ID_L1PX_CWXX68) {
            if (software_ver < 48 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_LL1GBQX_CWLXX68) {
            if (software_ver < 59 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_L1PX_CWXX69) {
            if (software_ver < 8 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_LL1GBQX_CWLXX69) {
            if (software_ver < 11 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_LL1GBQX_CWLXX69_GD) {
            if (software_ver < 35 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_DEMO_2) {
            return false;
        }
        return true;
    }

    /**
     * True only when the firmware supports the new functions and the model has no tank.
     */
    public boolean supportDhwPreheatNewFun() {
        return supportNewFun() && !existTank();
    }

    /**
     * Firmware floors per project with no upper bound, unlike supportNewFun. Unlisted projects,
     * including PROJECT_ID_DEMO_2, return true. Example: project_id 33 with software_ver 6 gives
     * false, 7 gives true.
     */
    public boolean supportHeatSource() {
        switch (project_id) {
            case PROJECT_ID_LL1GBQX_CWLXX68:
                return software_ver >= 61;
            case PROJECT_ID_L1PX_CWXX68:
                return software_ver >= 50;
            case PROJECT_ID_L1PX_CWXX69:
                return software_ver >= 7;
            case PROJECT_ID_LL1GBQX_CWLXX69_GD:
                return software_ver >= 35;
            case PROJECT_ID_L1PX_CWXX68_V2_5:
                return software_ver >= 1;
            case PROJECT_ID_LL1GBQX_CWLXX68_v2_5:
                return software_ver >= 3;
            default:
                return true;
        }
    }

    /**
     * Same shape as supportActivationFunction, but some floors are lower: 47 instead of 48 for
     * project 8, 58 instead of 59 for project 5, and 3 instead of 8 for project 33. So project 8
     * at version 47 supports new functions but not activation.
     */
    public boolean supportNewFun() {
        if (project_id == PROJECT_ID_L1PX_CWXX68) {
            if (software_ver < 47 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_LL1GBQX_CWLXX68) {
            if (software_ver < 58 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_L1PX_CWXX69) {
            if (software_ver < 3 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_LL1GBQX_CWLXX69) {
            if (software_ver < 11 || software_ver >= 0x1000000) {
                return false;
            }
        }
        if (project_id == PROJECT_ID_DEMO_2) {
            return false;
        }
        if (project_id == PROJECT_ID_LL1GBQX_CWLXX69_GD) {
            if (software_ver < 35 || software_ver >= 0x1000000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same per-project table as supportHeatSource, but as separate code. Editing one
     * threshold does not change the other method.
     */
    public boolean supportSterilization() {
        switch (project_id) {
            case PROJECT_ID_LL1GBQX_CWLXX68:
                return software_ver >= 61;
            case PROJECT_ID_L1PX_CWXX68:
                return software_ver >= 50;
            case PROJECT_ID_L1PX_CWXX69:
                return software_ver >= 7;
            case PROJECT_ID_LL1GBQX_CWLXX69_GD:
                return software_ver >= 35;
            case PROJECT_ID_L1PX_CWXX68_V2_5:
                return software_ver >= 1;
            case PROJECT_ID_LL1GBQX_CWLXX68_v2_5:
                return software_ver >= 3;
            default:
                return true;
        }
    }

    /**
     * Decided by rated_power membership in a ModelConfig set; in existDHWPreheat it is the only
     * branch that does not need supportNewFun.
     */
    public boolean supportZeroColdWater() {
        return ModelConfig.INSTANCE.getSupportZeroColdWater().contains(rated_power);
    }

    /**
     * Checks the measured DHW outlet temperature, not a target, and only for models with a tank.
     * 48 gives false and 49 gives true.
     */
    public boolean tankTempTooHigh() {
        return (existTank() && getDhw_water_temp() > 48);
    }
}
