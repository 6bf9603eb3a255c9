/*
 * A process-wide singleton that lazily builds one Retrofit instance with Gson conversion against
 * ConstParameter.BASE_URL, on top of a lazily built OkHttp client.
 */
package com.calvetor.api.okhttp

import android.util.Log
import com.calvetor.api.ConstParameter
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 管理类
 */
object RetrofitManage {

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ConstParameter.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttp)
            .build()
    }

    internal val okHttp: OkHttpClient by lazy {
        // Logging is an application interceptor and the headers come from a network interceptor,
        // so logged requests lack those headers; getHeader() runs only once, when the client is
        // built.
        val builder = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.w("httpLog", it) }).setLevel(HttpLoggingInterceptor.Level.BODY)) //打印请求日志
            .addNetworkInterceptor(HeaderInterceptor(ConstParameter.getHeader())) //添加请求头
        builder.build()
    }


}
