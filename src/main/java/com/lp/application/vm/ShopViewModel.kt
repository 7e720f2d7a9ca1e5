/*
 * Serves the shop browsing screens: transfer and wanted-shop lists, listing up and down changes,
 * the three asset filters, details, latest and success-case lists, favourites, locking, view-count
 * updates and the find-shop phone lookup. Like ReleaseViewModel, it keeps no fields. Each method
 * either passes a copy of the caller's map or builds a string map from its arguments, then returns
 * the service's LiveData.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.AssetsBean
import com.lp.application.bean.ShopDetailsBean
import com.lp.application.bean.TransferShopBean
import com.lp.application.bean.TransferShopDetailsBean
import com.lp.application.http.RetrofitClient
import com.lp.application.utils.LogUtils
import com.lp.application.utils.SpUtils

import java.util.ArrayList

class ShopViewModel : ViewModel() {

    /*店铺转让*/
    fun transferShop(params: Map<String, String>): LiveData<ApiBaseResponse<TransferShopBean>> {
        printParams("店铺转让", params)
        // A mutable copy is sent, so the caller's map stays as passed.
        return RetrofitClient.getApiService().transferShop(params.toMutableMap())
    }


    /*求租*/
    fun wantedShop(params: Map<String, String>): LiveData<ApiBaseResponse<TransferShopBean>> {
        printParams("求租列表", params)
        return RetrofitClient.getApiService().wantedShop(params.toMutableMap())
    }


    /*店铺转让上下架*/
    fun transferOnlineShop(params: Map<String, String>): LiveData<ApiBaseResponse<String>> {
        // Unlike the list methods, this one returns only a String payload.
        return RetrofitClient.getApiService().transferOnlineShop(params.toMutableMap())
    }

    /**
     * Calls the same endpoint as ReleaseViewModel.getSqAsset, as do getRentAsset and getAreaAsset
     * below.
     */
    fun getSqAsset(): LiveData<ApiBaseResponse<ArrayList<AssetsBean>>> {
        return RetrofitClient.getApiService().getSquareAsset()
    }


    /*获取租金租源*/
    fun getRentAsset(): LiveData<ApiBaseResponse<ArrayList<AssetsBean>>> {
        return RetrofitClient.getApiService().getRentAsset()
    }

    /*获取地区租源*/
    fun getAreaAsset(): LiveData<ApiBaseResponse<ArrayList<AssetsBean>>> {
        // A location must be stored through SpUtils first; a null entity throws
        // NullPointerException here. Unlike ReleaseViewModel, this version logs the id through
        // LogUtils.
        val id = SpUtils.getLocationEntity()!!.id
        LogUtils.log("查询地区参数--->$id")
        return RetrofitClient.getApiService().getAreaAsset(id)
    }


    /*获取求租详情*/
    fun getWantedDetails(fid: String): LiveData<ApiBaseResponse<ShopDetailsBean>> {
        LogUtils.log("求租详情参数--->$fid")
        return RetrofitClient.getApiService().getWantedDetails(fid)
    }


    /*获取转让店铺详情*/
    fun getTransferDetails(sid: String, state: String): LiveData<ApiBaseResponse<TransferShopDetailsBean>> {
        // Both keys are sent as given; the state value is chosen by the caller.
        val map = hashMapOf<String, String>()
        map["sid"] = sid
        map["state"] = state
        println("店铺转让详情参数-->$sid--->$state")

        return RetrofitClient.getApiService().getTransferDetails(map)
    }

    /*获取最新店铺数据*/
    fun getNewestDatas(map: Map<String, String>): LiveData<ApiBaseResponse<TransferShopBean>> {
        printParams("最新数据", map)
        return RetrofitClient.getApiService().getNewestDatas(map.toMutableMap())
    }


    /*点击收藏*/
    fun setCollect(cid: String, state: String): LiveData<ApiBaseResponse<String>> {
        // The same endpoint handles the favourite switch in either direction; cid and state are
        // sent unchanged.
        val map = hashMapOf<String, String>()
        map["cid"] = cid
        map["state"] = state
        println("切换收藏参数-->$cid--->$state")

        return RetrofitClient.getApiService().changeCollectState(map)
    }


    /*铺源锁定*/
    fun lockShop(sid: String): LiveData<ApiBaseResponse<String>> {
        // The map holds a single key, sid.
        val map = hashMapOf<String, String>()
        map["sid"] = sid
        println("铺源锁定参数-->$sid")
        return RetrofitClient.getApiService().detailsLock(map)
    }


    /*获取成功案例列表*/
    fun getSucceddDatas(page: Int): LiveData<ApiBaseResponse<TransferShopBean>> {
        // The page size is fixed at 10, as in getReleaseShopList; page 3 is sent as "3".
        val map = hashMapOf<String, String>()
        map["page"] = page.toString()
        map["limit"] = "10"
        println("成功案例参数-->$page")
        return RetrofitClient.getApiService().successList(map)
    }


    /*更新统计次数*/
    fun setStatsCount(sid: String, state: String, type: String): LiveData<ApiBaseResponse<String>> {
        // All three values, sid, state and type, are sent as strings in one map.
        val map = hashMapOf<String, String>()
        map["sid"] = sid
        map["state"] = state
        map["type"] = type
        return RetrofitClient.getApiService().setUpdateCount(map)
    }

    fun printParams(tag: String, params: Map<String, String>) {
    }


    /*获取找店手机号*/
    fun getFindPhone(fid: String): LiveData<ApiBaseResponse<String>> {
        // fid is passed straight through, and the phone number comes back as a String payload.
        return RetrofitClient.getApiService().findPhone(fid)
    }

}
