/*
 * Forwards each call to RetrofitClient.getApiService(), building a string map from the arguments
 * where the service takes one. The service's LiveData is returned unchanged for the caller to
 * observe.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.TransferShopBean
import com.lp.application.http.RetrofitClient

class CenterViewModel:ViewModel() {

     fun getCollectList(map: Map<String, String>) :LiveData<ApiBaseResponse<TransferShopBean>>{
        // toMutableMap hands the service a copy, so the caller's map object is not the one passed
        // on.
        return RetrofitClient.getApiService().getCollectList(map.toMutableMap())
    }

      fun getGzhCode() :LiveData<ApiBaseResponse<String>>{
          return RetrofitClient.getApiService().getGzhCode()
    }

    fun delBrowse(cid:String,state:String) :LiveData<ApiBaseResponse<String>>{
        val map= HashMap<String,String>()
        map["cid"]=cid
        map["state"]=state
        println()
        return RetrofitClient.getApiService().delBrowse(map)
    }

    /**
     * The service gets only sid, in a new map built for this call.
     */
    fun delCollect(sid:String) :LiveData<ApiBaseResponse<String>>{
        val map= HashMap<String,String>()
        map["sid"]=sid
        return RetrofitClient.getApiService().delCollect(map)
    }

    fun logout():LiveData<ApiBaseResponse<String>>{
        return RetrofitClient.getApiService().logout()
    }
}
