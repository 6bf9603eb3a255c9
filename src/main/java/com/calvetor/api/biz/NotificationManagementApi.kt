/*
 * Reads and updates a user's notification settings through OKHttpUtil: a GET keyed by user id, and
 * a PUT sending the config as string fields. Responses reach the caller's CallBackUtil.
 */
package com.calvetor.api.biz

import com.calvetor.api.ConstParameter
import com.calvetor.api.entity.NotificationConfig
import com.calvetor.api.okhttp.CallBackUtil
import com.calvetor.api.okhttp.OKHttpUtil

object NotificationManagementApi {

    /**
     * Built once on first use of the object; both requests append their paths to it.
     */
    private val baseUrl = ConstParameter.BASE_URL+"android/v1/"

    fun getNotificationManagementData(user_id: Int, callBackUtil: CallBackUtil<*>) {
        OKHttpUtil.okHttpGet(baseUrl+"query/user/put/message?user_id=$user_id", callBackUtil)
    }

    fun putNotificationManagementData(config:NotificationConfig,callBackUtil: CallBackUtil<*>){
        val url = baseUrl+"update/user/message/sms/put"
        val params = hashMapOf(
            "user_id" to "${config.user_id}",
            "push_message_switch" to "${config.push_message_switch}",
            "push_sms_switch" to "${config.push_sms_switch}",
            "push_sign" to "${config.push_sign}",
            "boiler_id" to "${config.select_gateway_info?.boiler_id?:0}",
            "user_sms_ctrl" to "${config.select_gateway_info?.user_sms_ctrl?:0}"
        )
        OKHttpUtil.okHttpPut(url,params,callBackUtil)
    }

}
