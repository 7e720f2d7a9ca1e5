/*
 * Each method builds a new query map, with pages of 10 where the list is paged, and returns the
 * LiveData the ApiService call gives. No state is kept between calls.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.CheckBean
import com.lp.application.bean.VipSetMealBean
import com.lp.application.http.RetrofitClient

/**
 * VIP services: records of quick check, push top and resource match (10 a page), and the meals.
 */
class VipViewModel : ViewModel() {

    /*快速入驻记录*/
    fun getQuickCheckList(page: Int, state: String): LiveData<ApiBaseResponse<CheckBean>> {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["limit"] = "10"
        map["state"] = state
        // The map carries page, limit 10 and state as given, with no check on any of them.
        return RetrofitClient.getApiService().getQuickCheck(map)
    }

    /*上平置顶记录*/
    fun getPustTo(page: Int): LiveData<ApiBaseResponse<CheckBean>> {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["limit"] = "10"
        // Same page and limit as the records above, but without state.
        return RetrofitClient.getApiService().getPushTop(map)
    }

    /*资源匹配记录*/
    fun getResourceMatch(page: Int): LiveData<ApiBaseResponse<CheckBean>> {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["limit"] = "10"
        return RetrofitClient.getApiService().getResourceList(map)
    }

    /*VIP套餐*/
    fun getVipSetMeal(): LiveData<ApiBaseResponse<ArrayList<VipSetMealBean>>> {
        // The meal list takes no parameters and has no paging.
        return RetrofitClient.getApiService().getVipSetMeal()
    }
}
