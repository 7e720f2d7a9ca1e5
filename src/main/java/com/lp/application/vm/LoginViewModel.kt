/*
 * Forwards login-related requests to RetrofitClient.getApiService(), turning string arguments into
 * keyed maps and returning the service's LiveData for the caller to observe. The mobile number is
 * written through LogUtils on both the login and the code requests.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.LoginBean
import com.lp.application.bean.MyInfor
import com.lp.application.http.RetrofitClient
import com.lp.application.utils.LogUtils

class LoginViewModel : ViewModel() {

    fun login(mobile: String, smsCode: String) :LiveData<ApiBaseResponse<LoginBean>>?{
        val map= HashMap<String,String>()
        map["mobile"]=mobile
        // The SMS code goes under the key sms, not code. The key code is what sendLoginCode uses
        // for its own argument.
        map["sms"]=smsCode
        LogUtils.log("验证码登录参数--->$mobile")
        return RetrofitClient.getApiService().login(map)
    }

    fun getgGraph(): LiveData<ApiBaseResponse<String>> {
        return RetrofitClient.getApiService().getGraphCode()
    }

    fun sendLoginCode(mobile: String, code: String):LiveData<ApiBaseResponse<String>> {
        val map= HashMap<String,String>()
        map["mobile"]=mobile
        map["code"]=code
        // type is fixed at 4 for every code request, whatever the caller passes.
        map["type"]="4"
        LogUtils.log("获取短信验证码参数--->$mobile--->$code")
        return RetrofitClient.getApiService().sendCode(map)
    }

    fun getMyInfor():LiveData<ApiBaseResponse<MyInfor>> {
        return RetrofitClient.getApiService().getMyInfor()
    }

}
