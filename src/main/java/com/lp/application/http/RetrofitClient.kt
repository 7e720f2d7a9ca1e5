/*
 * Builds the ApiService for BASE_URL, with the LiveData call adapter and Gson conversion. It runs
 * over one lazily created OkHttpClient whose TokenInterceptor adds headers to every request.
 */
package com.lp.application.http

import com.lp.application.base.Constant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {

    /**
     * 60 000 ms, used for the connect, read and write timeouts alike.
     */
    private var TIME_OUT = 60 * 1000L
    private var okHttpClient: OkHttpClient? = null

    /**
     * Each call builds a new Retrofit and service proxy; only the OkHttpClient is reused.
     */
    fun getApiService(): ApiService {
        val retrofit = Retrofit.Builder().client(getOkhttp()).baseUrl(Constant.BASE_URL)
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(ApiService::class.java)
    }

    private fun getOkhttp(): OkHttpClient {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(TokenInterceptor())
                .build()
        }
        return okHttpClient!!
    }



}
