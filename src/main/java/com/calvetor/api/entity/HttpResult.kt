package com.calvetor.api.entity

/**
 * des:统一返回结果
 */
data class HttpResult<T>(
    val message_code: Int,
    val message_info: T
)
