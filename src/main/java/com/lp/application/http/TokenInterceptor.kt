/*
 * Adds token and device headers to every request, then reads the whole response body to look for
 * code 2, which means the token has expired. On code 2 it stores the new token from the data
 * field, marks the user logged out and sends the request again. Other responses are rebuilt around
 * the buffered body.
 */
package com.lp.application.http

import com.google.gson.Gson
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LogUtils
import com.lp.application.utils.SpUtils
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 拦截器封装header信息
 *     添加token,did
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        //did，区分使用此app的设备
        val did = "android|v${DeviceUtils.getVersionName()}|${DeviceUtils.getIMEI()}"
        builder.addHeader("token", SpUtils.getToken()).addHeader("did", did)
        val newRequest = builder.build()
        val response = chain.proceed(newRequest)
        val contentType = response.body?.contentType()
        // string() drains the body stream, so the response has to be rebuilt from content before
        // it is returned.
        val content = response.body?.string()
        return if (content == null) throw NullPointerException() else {
            try {
                val baseBean =
                    Gson().fromJson<ApiBaseResponse<Any>>(content, ApiBaseResponse::class.java)
                // code 2 carries the new token, so it is not written to the log
                LogUtils.log("tokenInterceptor response--->${baseBean?.code}--->${if (baseBean?.code == 2) "***" else baseBean?.data}")
                //token过期
                if (baseBean?.code == 2) {
                    // The retry reads the token back from SpUtils, so the token must be saved
                    // before the request is rebuilt.
                    SpUtils.saveLogin(false).saveToken(baseBean.data as String)
                    val proceed = chain.proceed(
                        chain.request().newBuilder().addHeader("token", SpUtils.getToken())
                            .addHeader("did", did).build()
                    )
                    return proceed
                }
            } catch (e: Exception) {
                // Bodies that are not JSON, or a code-2 data field that is not a String, end up
                // here, and the buffered response is returned.
                LogUtils.log("tokenInterceptor catch exception--->${e.message}")

            }

            val builder = response.newBuilder().body(ResponseBody.create(contentType, content))
            return builder.build()
        }
    }
}
