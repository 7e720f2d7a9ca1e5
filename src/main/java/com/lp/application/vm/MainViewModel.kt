/*
 * Forwards each request to RetrofitClient.getApiService() and returns its LiveData unchanged, with
 * no results cached or combined here. Methods without arguments pass straight through, while the
 * others pack their arguments into a string map, with page numbers turned into strings.
 * getHomeNewsDatas is the one method that reads stored state instead of taking a parameter, so a
 * location must have been saved in SpUtils before it is called.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.HomeMarqueeBean
import com.lp.application.bean.HomeSuccessBean
import com.lp.application.bean.LocationBean
import com.lp.application.bean.MessageBean
import com.lp.application.bean.MyInfor
import com.lp.application.bean.NewDatasBean
import com.lp.application.bean.PictureBean
import com.lp.application.bean.ShopInforBean
import com.lp.application.bean.TransferShopBean
import com.lp.application.bean.VipBean
import com.lp.application.http.RetrofitClient
import com.lp.application.utils.SpUtils

class MainViewModel : ViewModel() {


     fun getToken() :LiveData<ApiBaseResponse<String>>{
        return RetrofitClient.getApiService().getToken()
    }

    fun getOpenCity():LiveData<ApiBaseResponse<ArrayList<LocationBean>>> {
        val map=HashMap<String,String>()
        map["search"]=""
        return RetrofitClient.getApiService().getOpenCity(map)
    }

    fun getHomeBanner():LiveData<ApiBaseResponse<ArrayList<PictureBean>>> {
        return RetrofitClient.getApiService().getTabHomeBanner()
    }

    fun getHomeNewsDatas():LiveData<ApiBaseResponse<NewDatasBean>> {
        // The !! throws a NullPointerException if no location entity has been stored yet, so
        // callers must save a location before this runs.
        val cityId=SpUtils.getLocationEntity()!!.id
        println("城市id--->$cityId")
        return RetrofitClient.getApiService().getTabHomeNewDatas(cityId)
    }

    fun getHomeVip():LiveData<ApiBaseResponse<ArrayList<VipBean>>>{
        return RetrofitClient.getApiService().getTabHomeVip()
    }

    /**
     * Unlike getHomeNewsDatas, the city id here comes from the caller and not from SpUtils.
     */
    fun getHomeLike(cityId:String):LiveData<ApiBaseResponse<ArrayList<ShopInforBean>>>{
        val map=HashMap<String,String>()
        map["city"]=cityId
        println("猜你喜欢参数--->$cityId")
        return RetrofitClient.getApiService().getTabHomeLike(map)
    }

    fun getHomeMarquee():LiveData<ApiBaseResponse<ArrayList<HomeMarqueeBean>>>{
        return RetrofitClient.getApiService().getTabHomeMarquee()
    }

    fun getHomeSuccess():LiveData<ApiBaseResponse<ArrayList<HomeSuccessBean>>>{
        return RetrofitClient.getApiService().getTabHomeSuccess()
    }

    fun getManageBanner():LiveData<ApiBaseResponse<ArrayList<PictureBean>>>{
        return RetrofitClient.getApiService().getManageBanner()
    }

    fun getManageArticle(type:String,page:Int):LiveData<ApiBaseResponse<TransferShopBean>> {
        val map=HashMap<String,String>()
        map["type"]=type
        map["page"]=page.toString()
        // Page size is fixed at 10 here, while getMessage takes limit as a parameter. For example,
        // page 3 sends page=3 and limit=10.
        map["limit"]="10"
        println("百科文章拼接参数--->${type}--->${page}")
        return RetrofitClient.getApiService().getManageArticle(map)
    }

    fun getReleaseBanner():LiveData<ApiBaseResponse<ArrayList<PictureBean>>>{
        return RetrofitClient.getApiService().getReleaseBanner()
    }

    fun getMyInfor():LiveData<ApiBaseResponse<MyInfor>> {
        return RetrofitClient.getApiService().getMyInfor()
    }

    fun getMessage(page:Int,type: String,limit:String): LiveData<ApiBaseResponse<MessageBean>>{
        val map=HashMap<String,String>()
        map["page"]=page.toString()
        map["type"]=type
        // limit is already a string and is sent as given. Only page needs converting.
        map["limit"]=limit
        return RetrofitClient.getApiService().getMsg(map)
    }

    fun setMsgRead(msgId: String):LiveData<ApiBaseResponse<String>> {
        // msgId goes straight to the service without being wrapped in a map.
        return RetrofitClient.getApiService().setMsgRead(msgId)
    }
}
