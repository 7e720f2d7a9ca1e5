/*
 * Retrofit factory that gives a LiveDataCallAdapter to service methods returning LiveData<X> or
 * LiveData<Response<X>>. It passes X as the response type, so the converter decodes the body into
 * it.
 */
package com.lp.application.http

import androidx.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * 适配器工厂类，配置在Retrofit.Builder.addCallAdapterFactory()方法中
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Any other return type throws instead of returning null.
        if (getRawType(returnType) != LiveData::class.java) {
            throw IllegalStateException("return type must be parameterized")
        }
        // For LiveData<ApiBaseResponse<User>>, this is ApiBaseResponse<User>.
        var rawObservableType: Type = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(rawObservableType) == Response::class.java) {
            if (rawObservableType !is ParameterizedType) {
                throw IllegalArgumentException("Response must be parameterized")
            }
            // Unwraps Response<X> to X.
            rawObservableType = getParameterUpperBound(0, rawObservableType)
        }
        return LiveDataCallAdapter<Any?>(rawObservableType)
    }
}
