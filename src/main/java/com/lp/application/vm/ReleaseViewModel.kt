/*
 * Wraps the server calls used when publishing shops and shop-finding posts: category and
 * business-type lists, image upload and deletion, publishing and editing, the user's own post
 * list, listing up, down and top actions, deletion, feedback and edit details. The class keeps no
 * fields. Each method either forwards its arguments or builds a string map, prints some of the
 * values to stdout, and returns the LiveData from RetrofitClient.getApiService() for the caller to
 * observe.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.AssetsBean
import com.lp.application.bean.CategoryBean
import com.lp.application.bean.FeedBackBean
import com.lp.application.bean.PictureBean
import com.lp.application.bean.TransferShopBean
import com.lp.application.bean.TransferShopDetailsBean
import com.lp.application.http.RetrofitClient
import com.lp.application.utils.SpUtils

import java.util.ArrayList

import okhttp3.MultipartBody

class ReleaseViewModel : ViewModel() {

    /*分类列表*/
    fun getCategoryList(): LiveData<ApiBaseResponse<ArrayList<CategoryBean>>> {
        // The query is fixed, with id "0" and type "tree", so every call asks the server for the
        // same category list.
        val map = hashMapOf<String, String>()
        map["id"] = "0"
        map["type"] = "tree"
        return RetrofitClient.getApiService().getCategory(map)
    }

    /*业态列表*/
    fun getAssortyList(): LiveData<ApiBaseResponse<ArrayList<String>>> {
        return RetrofitClient.getApiService().getAssorty()
    }

    /*获取更多业态*/
    fun getMoreAssort(): LiveData<ApiBaseResponse<ArrayList<String>>> {
        return RetrofitClient.getApiService().getMoreAssorty()
    }


    /*上传图片*/
    fun uploadImage(
        desc: Int,
        sid: Int,
        map: MultipartBody.Part
    ): LiveData<ApiBaseResponse<PictureBean>> {
        // Only desc and sid are printed; the image part itself is not.
        println("上传图片参数--->$desc--->$sid")
        // The image travels as one MultipartBody.Part, while desc and sid go as separate
        // arguments.
        return RetrofitClient.getApiService().uploadSingleImg(desc, sid, map)
    }

    /*发布店铺拼接参数*/
    fun releaseShop(map: Map<String, String>): LiveData<ApiBaseResponse<String>> {
        // Builds a string used only for the log line. For {"name":"A","area":"50"} it gives
        // "name=A&area=50&", keeping the trailing ampersand and following the map's iteration
        // order. The request is sent with the map, not with this string.
        var pinjie = ""
        for ((k, v) in map) {
            pinjie += "$k=$v&"
        }
        println("发布店铺拼接参数--->$pinjie")
        // toMutableMap gives the service a new mutable copy, so the caller's read-only map is left
        // as passed.
        return RetrofitClient.getApiService().releaseShop(map.toMutableMap())
    }

    /*修改发布店铺拼接参数*/
    fun editShop(map: Map<String, String>): LiveData<ApiBaseResponse<String>> {
        // This is the same log-only concatenation as releaseShop; only the endpoint differs.
        var pinjie = ""
        for ((k, v) in map) {
            pinjie += "$k=$v&"
        }
        println("修改发布店铺拼接参数--->$pinjie")
        return RetrofitClient.getApiService().editShop(map.toMutableMap())
    }


    /*修改时删除图片*/
    fun delShopPic(
        sid: String,
        batch: String,
        obj: String
    ): LiveData<ApiBaseResponse<String>> {
        // All three values are sent as strings under the keys batch, sid and obj.
        val map = hashMapOf<String, String>()
        map["batch"] = batch
        map["sid"] = sid
        map["obj"] = obj
        println("删除图片参数-->$sid--->$batch--->$obj")
        return RetrofitClient.getApiService().delPic(map)
    }


    /*获取广场租源*/
    fun getSqAsset(): LiveData<ApiBaseResponse<ArrayList<AssetsBean>>> {
        return RetrofitClient.getApiService().getSquareAsset()
    }


    /*获取租金租源*/
    fun getRentAsset(): LiveData<ApiBaseResponse<ArrayList<AssetsBean>>> {
        return RetrofitClient.getApiService().getRentAsset()
    }

    /*获取地区租源*/
    fun getAreaAsset(): LiveData<ApiBaseResponse<ArrayList<AssetsBean>>> {
        // A location must already be stored through SpUtils. If getLocationEntity returns null,
        // the !! throws NullPointerException before any request is made.
        val id = SpUtils.getLocationEntity()!!.id
        return RetrofitClient.getApiService().getAreaAsset(id)
    }

    /*找店发布*/
    fun releaseFindShop(map: Map<String, String>): LiveData<ApiBaseResponse<String>> {
        // Uses the same log string and map copy as releaseShop, sent to the shop-finding publish
        // endpoint.
        var pinjie = ""
        for ((k, v) in map) {
            pinjie += "$k=$v&"
        }
        println("找店发布拼接参数--->$pinjie")
        return RetrofitClient.getApiService().releaseFindShop(map.toMutableMap())
    }

    /*找店修改发布*/
    fun releaseEditFindShop(map: Map<String, String>): LiveData<ApiBaseResponse<String>> {
        // Uses the same concatenation and copy, sent to the shop-finding edit endpoint.
        var pinjie = ""
        for ((k, v) in map) {
            pinjie += "$k=$v&"
        }
        println("找店发布拼接参数--->$pinjie")
        return RetrofitClient.getApiService().releaseEditFindShop(map.toMutableMap())
    }


    /*我的发布列表*/
    fun getReleaseShopList(
        page: Int,
        state: String
    ): LiveData<ApiBaseResponse<TransferShopBean>> {
        val map = hashMapOf<String, String>()
        // The page is sent as its decimal string, so page 2 becomes "2".
        map["page"] = page.toString()
        map["state"] = state
        // The page size is fixed at 10 items.
        map["limit"] = "10"
        println("我的发布参数--->$page--->$state")
        return RetrofitClient.getApiService().getReleaseList(map)
    }


    /*根据id获取单个发布信息*/
    fun getSingleDatas(
        cid: String,
        state: String
    ): LiveData<ApiBaseResponse<TransferShopBean>> {
        // Reuses the release list endpoint: page "1" and limit "1" plus cid narrow the result to
        // one entry, which comes back in the same TransferShopBean wrapper as the paged list.
        val map = hashMapOf<String, String>()
        map["page"] = "1"
        map["state"] = state
        map["limit"] = "1"
        map["cid"] = cid
        println("我的发布单个列表--->$state--->$cid")
        return RetrofitClient.getApiService().getReleaseList(map)
    }


    /*置顶店铺*/
    fun setTop(sid: String): LiveData<ApiBaseResponse<String>> {
        println("置顶sid--->$sid")
        return RetrofitClient.getApiService().setTop(sid)
    }

    /*下架店铺*/
    fun setDown(sid: String): LiveData<ApiBaseResponse<String>> {
        // Transfer listings and find-shop listings use separate up and down endpoints; setDown and
        // setUp act on transfer listings.
        println("下架sid--->$sid")
        return RetrofitClient.getApiService().setTransferDown(sid)
    }

    /*上架*/
    fun setUp(sid: String): LiveData<ApiBaseResponse<String>> {
        println("上架sid--->$sid")
        return RetrofitClient.getApiService().setTransferUp(sid)
    }

    /*找店上架*/
    fun setFindUp(sid: String): LiveData<ApiBaseResponse<String>> {
        // setFindUp and setFindDown are the find-shop counterparts of setUp and setDown, each
        // passing sid straight through.
        println("上架sid--->$sid")
        return RetrofitClient.getApiService().setFindUp(sid)
    }


    /*找店下架*/
    fun setFindDown(sid: String): LiveData<ApiBaseResponse<String>> {
        println("上架sid--->$sid")
        return RetrofitClient.getApiService().setFindDown(sid)
    }


    /*删除*/
    fun delRelease(cid: String, state: String): LiveData<ApiBaseResponse<String>> {
        // cid and state are passed as two arguments rather than as a map.
        return RetrofitClient.getApiService().delRelease(cid, state)
    }

    /*店铺反馈意见*/
    fun setFeedback(params: Map<String, String>): LiveData<ApiBaseResponse<String>> {
        // The feedback fields go as a mutable copy of the caller's map.
        return RetrofitClient.getApiService().setFeedback(params.toMutableMap())
    }

    /*获取反馈意见列表*/
    fun getFeedback(
        state: String,
        cid: String
    ): LiveData<ApiBaseResponse<ArrayList<FeedBackBean>>> {
        println("反馈意见参数--->$state--->$cid")
        // state and cid are passed straight through as two arguments.
        return RetrofitClient.getApiService().getFeedback(state, cid)
    }


    /*获取店铺编辑详情*/
    fun getEditDetails(
        sid: String,
        state: String
    ): LiveData<ApiBaseResponse<TransferShopDetailsBean>> {
        // Builds the same sid and state map and calls the same endpoint as
        // ShopViewModel.getTransferDetails.
        val map = hashMapOf<String, String>()
        map["sid"] = sid
        map["state"] = state

        return RetrofitClient.getApiService().getTransferDetails(map)
    }

}
