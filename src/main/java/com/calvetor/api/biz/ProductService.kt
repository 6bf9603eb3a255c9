/*
 * Retrofit suspend call fetching the latest manual for a product code and user, wrapped in
 * HttpResult.
 */
package com.calvetor.api.biz

import com.calvetor.api.entity.HttpResult
import com.calvetor.api.entity.Instruction
import retrofit2.http.GET
import retrofit2.http.Query

interface ProductService {
    @GET("android/v1/product/instruction")
    suspend fun getLatestManual(
        @Query("user_id") user_id: Int,
        @Query("product_code") product_code: String
    ):HttpResult<Instruction>

}
