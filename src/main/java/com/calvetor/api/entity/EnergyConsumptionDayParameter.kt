package com.calvetor.api.entity

/**
 * des:每日能耗查询参数
 */
data class EnergyConsumptionDayParameter(
    /** 用户ID  */
    var user_id: Int,

    /** 网关ID  */
    var gateway_id: Int,

    /** 炉子ID  */
    var boiler_id: Int,

    /** 温控器ID  */
    var thermostat_id:Int,

    /** 开始时间  */
    var start_time: String,

    /** 结束时间  */
    var end_time: String

)
