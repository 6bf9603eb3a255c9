/*
 * Holds a user's notification settings: message and SMS switches, a push_sign bit mask built from
 * the companion constants, and the user's gateways with an optional selected one.
 */
package com.calvetor.api.entity

data class NotificationConfig(
    var user_id: Int,
    var push_message_switch: Int,
    var push_sms_switch: Int,
    var push_sign: Int,
    var gateway_info_list: List<GatewayInfo>?,
    var select_gateway_info: GatewayInfo? = null
) {
    companion object {
        /**
         * Each constant is a single distinct bit, so flags combine with bitwise or; for example,
         * push_sign 5 means NEWS (1) plus BOILER_FAULT (4).
         */
        const val PUSH_MESSAGE_SIGN_NEWS = 1 shl 0
        const val PUSH_MESSAGE_SIGN_JOIN_FAMILY = 1 shl 1
        const val PUSH_MESSAGE_SIGN_BOILER_FAULT = 1 shl 2
        const val PUSH_MESSAGE_SIGN_GEOFENCE = 1 shl 3
        const val PUSH_MESSAGE_SIGN_WATER_PRESSURE = 1 shl 4
        const val PUSH_MESSAGE_SIGN_WATER_WARN = 1 shl 5
        const val PUSH_MESSAGE_SIGN_ENERGY_REPORT = 1 shl 6
        const val PUSH_MESSAGE_SIGN_DHW_SCHEDULE = 1 shl 7
        const val PUSH_MESSAGE_SIGN_COMMERCIAL_BOILER_FAULT = 1 shl 8
        const val PUSH_MESSAGE_SIGN_TRIPARTITE_BOILER_FAULT = 1 shl 10
        const val PUSH_MESSAGE_SIGN_AD = 1 shl 9
        const val PUSH_MESSAGE_SIGN_THERMOSTAT_BATTERY_LOW = 1 shl 11
    }

    data class GatewayInfo(
        val boiler_id: Int,
        val gateway_id: Int,
        val gateway_name: String?,
        var user_sms_ctrl: Int
    )
}
