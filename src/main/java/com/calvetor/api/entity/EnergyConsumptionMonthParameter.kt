package com.calvetor.api.entity

/**
 * des:每月能耗查询参数
 */
data class EnergyConsumptionMonthParameter (
    /** 用户ID  */
    var user_id: Int,

    /** 网关ID  */
    var gateway_id: Int,

    /** 炉子ID  */
    var boiler_id: Int,

    /** 查询时间  */
    var query_time: String

    )
