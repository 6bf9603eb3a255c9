package com.calvetor.api.entity

/**
 * des: 每日能耗统计
 */
data class EnergyStatistics(
    /** 数据生成时间 */
    val add_time: String?,

    /** 燃气数据 */
    val gas: Double?,

    /** 燃气能耗 */
    val gas_energy: Double?,

    /** 采暖能耗 */
    val heating_energy: Double?,

    /** 电力能耗 */
    val electric_energy: Double?,

    /** 电力数据 */
    val electric: Double?,

    /** 热水数据 */
    var dhw_water: Double?,

    /** 最高水温 */
    val max_temp: Double?,

    /** 最低水温 */
    val min_temp: Double?,

    /** 室温 */
    var room_temp: Double?,

    /** 室温(校正值) */
    var correct_room_temp: Double?,

    /** 采暖数据 */
    val heating_gas: Double?,

    /** 网关ID */
    val gateway_id: Long?,

    /** 炉子ID */
    val boiler_id: Long?
)
