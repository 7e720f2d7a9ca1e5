/*
 * Forwards a paged order list request to RetrofitClient.getApiService(), packing page, state and a
 * fixed limit of 10 into a string map, and returns the service's LiveData.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.OrderBean
import com.lp.application.http.RetrofitClient

class OrderViewModel:ViewModel() {
    fun getOrderList(page: Int, state: String):LiveData<ApiBaseResponse<OrderBean>> {
        val map=HashMap<String,String>()
        map["page"]=page.toString()
        map["state"] = state
        map["limit"]="10"
        return RetrofitClient.getApiService().getOrderList(map)
    }
}
