/*
 * Forwards WeChat login and payment requests. wxLogin sends the code it receives, and wxPay prints
 * and then sends meal_id and oid; both return the service's LiveData.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.WxLoginBean
import com.lp.application.bean.WxPayBean
import com.lp.application.http.RetrofitClient

class WxViewModel : ViewModel() {

    /*微信登录*/
    fun wxLogin(code: String): LiveData<ApiBaseResponse<WxLoginBean>> {
        return RetrofitClient.getApiService().wxLogin(code)
    }


    /*微信支付*/
    fun wxPay(meal_id: String, oid: String): LiveData<ApiBaseResponse<WxPayBean>> {
        println("微信支付参数--->$meal_id-->$oid")

        return RetrofitClient.getApiService().wxPay(meal_id, oid)
    }

}
