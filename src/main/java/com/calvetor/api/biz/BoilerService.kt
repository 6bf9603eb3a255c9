/*
 * Retrofit suspend call that fetches the debug work-order report for a given boiler and user.
 */
package com.calvetor.api.biz

import com.calvetor.api.entity.HttpResult
import retrofit2.http.GET
import retrofit2.http.Query

interface BoilerService {
    @GET("android/v1/debug/work/order/report")
    suspend fun getDebugReport(
        @Query("boiler_id") boiler_id: Int,
        @Query("user_id") user_id: Int
    ):HttpResult<Any>

}
