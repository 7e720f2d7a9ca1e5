/*
 * Adapts a Retrofit call into a LiveData that starts the request when it first gains an active
 * observer and posts one ApiBaseResponse back. A failed request becomes code -1, and a reply other
 * than 200 carries its HTTP code and message with null data.
 */
package com.lp.application.http

import androidx.lifecycle.LiveData
import com.lp.application.bean.ApiBaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 将服务器返回的数据直接转换成LiveData类型对象
 */
class LiveDataCallAdapter<T>(private val responseType: Type) :
    CallAdapter<ApiBaseResponse<T>, LiveData<ApiBaseResponse<T>>> {
    override fun responseType() = responseType

    override fun adapt(call: Call<ApiBaseResponse<T>>): LiveData<ApiBaseResponse<T>> {
        return object : LiveData<ApiBaseResponse<T>>() {
            /**
             * A Call can be executed only once, so this flag keeps later onActive calls from
             * enqueueing it again when observers come and go.
             */
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<ApiBaseResponse<T>> {
                        override fun onFailure(call: Call<ApiBaseResponse<T>>, t: Throwable) {
                            postValue(ApiBaseResponse(-1, "request fail", null))
                        }

                        override fun onResponse(
                            call: Call<ApiBaseResponse<T>>,
                            response: Response<ApiBaseResponse<T>>
                        ) {
                            // Only exactly 200 counts as success; another 2xx, such as 204, takes
                            // the error branch with its own code.
                            if (response.isSuccessful && response.code() == 200) {
                                val body = response.body()
                                // body() is nullable, so observers may receive null.
                                postValue(body)
                            } else {
                                postValue(
                                    ApiBaseResponse(
                                        response.code(),
                                        "网络异常:${response.message()}",
                                        null
                                    )
                                )
                            }
                        }

                    })
                }


            }
        }
    }


}
