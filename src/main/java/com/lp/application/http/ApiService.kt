/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and Retrofit turns each method into a
 * POST request. Every method returns LiveData wrapping ApiBaseResponse, so a call adapter that
 * produces LiveData must be registered on the Retrofit instance before create() builds this
 * interface; without it, Retrofit rejects these methods. Parameters reach the server as
 * url-encoded form fields, either named one by one with @Field or taken whole from a caller-built
 * map with @FieldMap, while uploadSingleImg alone sends multipart parts. Paths that start with a
 * slash resolve against the host root and drop any path in the base URL, while the few without
 * one, such as app/home/userAgreement, m/del_pic and m/mate_log, resolve relative to the base
 * URL's path.
 */
package com.lp.application.http

import androidx.lifecycle.LiveData

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.AssetsBean
import com.lp.application.bean.CategoryBean
import com.lp.application.bean.CheckBean
import com.lp.application.bean.FeedBackBean
import com.lp.application.bean.HomeMarqueeBean
import com.lp.application.bean.HomeSuccessBean
import com.lp.application.bean.HotSearchBean
import com.lp.application.bean.LocationBean
import com.lp.application.bean.LoginBean
import com.lp.application.bean.MessageBean
import com.lp.application.bean.MyInfor
import com.lp.application.bean.NewDatasBean
import com.lp.application.bean.OrderBean
import com.lp.application.bean.PictureBean
import com.lp.application.bean.RichTextBean
import com.lp.application.bean.ShopDetailsBean
import com.lp.application.bean.ShopInforBean
import com.lp.application.bean.TransferShopBean
import com.lp.application.bean.TransferShopDetailsBean
import com.lp.application.bean.VipBean
import com.lp.application.bean.VipSetMealBean
import com.lp.application.bean.WxLoginBean
import com.lp.application.bean.WxPayBean

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

//数据固定格式
interface ApiService {
    //登录
    @FormUrlEncoded
    @POST("/login_mobile")
    fun login(@FieldMap params:MutableMap<String,String>): LiveData<ApiBaseResponse<LoginBean>>

    //获取图形验证码
    @POST("/verify_token")
    fun getGraphCode():LiveData<ApiBaseResponse<String>>

    //发送验证码
    @FormUrlEncoded
    @POST("/send_code")
    fun sendCode(@FieldMap params:MutableMap<String,String>):LiveData<ApiBaseResponse<String>>

    //用户协议
    @POST("app/home/userAgreement")
    fun getAgreement(): LiveData<ApiBaseResponse<RichTextBean>>

    //获取微信二维码
    @POST("/app/app_gzh_code")
    fun getGzhCode(): LiveData<ApiBaseResponse<String>>

    //公告列表
    @POST("/app/news/app_banner")
    fun getManageBanner():LiveData<ApiBaseResponse<ArrayList<PictureBean>>>

    //发布页Banner
    @POST("/app/release/app_banner")
    fun getReleaseBanner():LiveData<ApiBaseResponse<ArrayList<PictureBean>>>

    //微信支付
    @FormUrlEncoded
    @POST("/app/pay/wx")
    fun wxPay(@Field("meal_id") meal_id:String,@Field("oid") oid:String):LiveData<ApiBaseResponse<WxPayBean>>

    //微信登录
    @FormUrlEncoded
    @POST("/app/appWxLogin")
    fun wxLogin(@Field("js_code") wxCode:String):LiveData<ApiBaseResponse<WxLoginBean>>

    //获取设备Token
    @POST("/get_token")
    fun getToken():LiveData<ApiBaseResponse<String>>


    /**
     * 个人中心
     */

    //个人信息
    @POST("/m/info")
    fun getMyInfor():LiveData<ApiBaseResponse<MyInfor>>

    //设置
    @POST("/app/app_about")
    fun getAbout():LiveData<ApiBaseResponse<String>>

    //反馈
    @FormUrlEncoded
    @POST("/app/appeal/appeal")
    fun getFeedback(@Field("state") state:String,@Field("cid") cid:String):LiveData<ApiBaseResponse<ArrayList<FeedBackBean>>>

    @FormUrlEncoded
    @POST("/app/appeal/appealAdd")
    fun setFeedback(@FieldMap params:MutableMap<String,String>):LiveData<ApiBaseResponse<String>>

    //收藏
    @FormUrlEncoded
    @POST("/m/record")
    fun getCollectList(@FieldMap params:MutableMap<String,String>):LiveData<ApiBaseResponse<TransferShopBean>>

    //删除收藏
    @FormUrlEncoded
    @POST("/app/center/collectDel")
    fun delCollect(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //会员中心
    @FormUrlEncoded
    @POST("/m/order")
    fun getOrderList(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<OrderBean>>

    //更新浏览量
    @FormUrlEncoded
    @POST("/shop/update_count")
    fun setUpdateCount(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //登出
    @POST("/m/logout")
    fun logout():LiveData<ApiBaseResponse<String>>

    /**
     * 发布
     */
    //发布-列表
    @FormUrlEncoded
    @POST("/m/my_push")
    fun getReleaseList(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopBean>>

    /**
     * Deletes one of the user's published items, identified by cid together with state, and sends
     * both as fixed form fields rather than through a map like getReleaseList above. For example,
     * cid "12" with state "1" yields the body cid=12&state=1, and an empty string is still sent as
     * an empty field value rather than being left out. Nothing in the method checks that the pair
     * matches a listed item, so the caller must pass the values of the item being removed. The
     * result carries only a string payload, so the caller must refresh the list itself.
     */
    @FormUrlEncoded
    @POST("/m/my_push_delete")
    fun delRelease(@Field("cid") cid:String,@Field("state") state:String):LiveData<ApiBaseResponse<String>>

    //删除相册
    @FormUrlEncoded
    @POST("m/del_pic")
    fun delPic(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //发布-资质
    @FormUrlEncoded
    @POST("m/mate_log")
    fun getResourceList(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<CheckBean>>

    //发布-上平置顶
    @FormUrlEncoded
    @POST("/m/shop/set_top")
    fun setTop(@Field("sid") sid:String):LiveData<ApiBaseResponse<String>>

    //上平置顶记录
    @FormUrlEncoded
    @POST("/m/top_log")
    fun getPushTop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<CheckBean>>

    //快速入驻
    @FormUrlEncoded
    @POST("/m/check_log")
    fun getQuickCheck(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<CheckBean>>

    //删除浏览历史
    @FormUrlEncoded
    @POST("/m/record_delete")
    fun delBrowse(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //消息
    @FormUrlEncoded
    @POST("/msg/get")
    fun getMsg(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<MessageBean>>

    //消息已读
    @FormUrlEncoded
    @POST("/msg/read")
    fun setMsgRead(@Field("msg_id") msg_id:String):LiveData<ApiBaseResponse<String>>

    //上架
    @FormUrlEncoded
    @POST("/xcx/Home/shop_up")
    fun setTransferUp(@Field("sid") sid:String):LiveData<ApiBaseResponse<String>>

    //创租下架
    @FormUrlEncoded
    @POST("/xcx/Home/shop_down")
    fun setTransferDown(@Field("sid") sid:String):LiveData<ApiBaseResponse<String>>

    //寻租上架
    @FormUrlEncoded
    @POST("/xcx/find_shop/find_shop_status_up")
    fun setFindUp(@Field("fid") sid:String):LiveData<ApiBaseResponse<String>>

    //寻租下架
    @FormUrlEncoded
    @POST("/xcx/find_shop/find_shop_status")
    fun setFindDown(@Field("fid") sid:String):LiveData<ApiBaseResponse<String>>

    //编辑商铺
    @FormUrlEncoded
    @POST("/m/push/shop_edit")
    fun editShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //发布寻租信息
     @FormUrlEncoded
     @POST("/m/push/find_shop")
    fun releaseFindShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //验证上架数量
    @FormUrlEncoded
    @POST("/m/shop/vip_lock")
    fun detailsLock(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //编辑寻租信息
    @FormUrlEncoded
    @POST("/m/push/find_shop_edit")
    fun releaseEditFindShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //查看联系方式
    @FormUrlEncoded
    @POST("/app/find_shop/show_find_phone")
    fun findPhone(@Field("fid") fid:String):LiveData<ApiBaseResponse<String>>

    //发布信息
    @FormUrlEncoded
    @POST("/m/push/shop")
    fun releaseShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //单张图片上传
    @Multipart
    @POST("/m/up_pic")
    fun uploadSingleImg(@Part("batch") description:Int,@Part("sid") sid:Int,@Part file: MultipartBody.Part):LiveData<ApiBaseResponse<PictureBean>>

    //创建房租首页保存收藏
    @FormUrlEncoded
    @POST("/m/shop/collect")
    fun changeCollectState(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    /**
     * 创租
     */

    //创租首页
    @FormUrlEncoded
    @POST("/xcx/home/shop")
    fun transferShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopBean>>

    //首页Banner
    @POST("/xcx/home/banner")
    fun getTabHomeBanner():LiveData<ApiBaseResponse<ArrayList<PictureBean>>>

    //猜你喜欢
    @FormUrlEncoded
    @POST("/xcx/home/you_like")
    fun getTabHomeLike(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<ArrayList<ShopInforBean>>>

     //获取商铺详情
    @FormUrlEncoded
    @POST("/xcx/shop/detail")
    fun getTransferDetails(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopDetailsBean>>

    /**
     * 首页
     */
     //首页所有信息
    @FormUrlEncoded
    @POST("/app/home/new_data")
    fun getTabHomeNewDatas(@Field("city") city_id:String):LiveData<ApiBaseResponse<NewDatasBean>>

    //获取最新默认数据
    @FormUrlEncoded
    @POST("/app/Home/new_data_default")
    fun getNewestDatas(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopBean>>

    //首页-公告列表
    @FormUrlEncoded
    @POST("/app/news/news_list")
    fun getManageArticle(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopBean>>

    //首页-公告详情
    @FormUrlEncoded
    @POST("/app/news/news_list_default")
    fun getArticleDetails(@Field("id") id:String):LiveData<ApiBaseResponse<RichTextBean>>

    //首页-VIP套餐
    @POST("/vip/set_meal")
    fun getVipSetMeal():LiveData<ApiBaseResponse<ArrayList<VipSetMealBean>>>

    //首页-加入VIP
    @POST("/app/home/join_vip")
    fun getTabHomeVip():LiveData<ApiBaseResponse<ArrayList<VipBean>>>

    //首页-热门搜索
    @POST("/hot_search")
    fun getHotSearch():LiveData<ApiBaseResponse<ArrayList<HotSearchBean>>>

    //首页-开通城市
    @FormUrlEncoded
    @POST("/city")
    fun getOpenCity(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<ArrayList<LocationBean>>>

    //获取顶部广播
    @POST("/app/home/app_roll")
    fun getTabHomeMarquee():LiveData<ApiBaseResponse<ArrayList<HomeMarqueeBean>>>


    //首页-成功入驻
    @POST("/app/home/success_shop")
    fun getTabHomeSuccess():LiveData<ApiBaseResponse<ArrayList<HomeSuccessBean>>>


    //首页成功入驻详情
    @FormUrlEncoded
    @POST("/app/Home/shop_success_detail")
    fun successDetails(@Field("sid") sid:String):LiveData<ApiBaseResponse<String>>

    //首页成功入驻列表
    @FormUrlEncoded
    @POST("/app/home/success_shop_list")
    fun successList(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopBean>>

     //线上入驻
    @FormUrlEncoded
    @POST("/app/home/sub_phone")
    fun transferOnlineShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<String>>

    //首页-租金列表
    @POST("/asset/list/rent")
    fun getRentAsset():LiveData<ApiBaseResponse<ArrayList<AssetsBean>>>

    //首页-区域列表
    @FormUrlEncoded
    @POST("/asset/tree/area")
    fun getAreaAsset(@Field("id") cityId:String):LiveData<ApiBaseResponse<ArrayList<AssetsBean>>>

    //首页-面积列表
    @POST("/asset/list/square")
    fun getSquareAsset():LiveData<ApiBaseResponse<ArrayList<AssetsBean>>>

    //首页-分类列表
    @FormUrlEncoded
    @POST("/asset/tree/category")
    fun getCategory(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<ArrayList<CategoryBean>>>

    //首页-二级分类列表
    @POST("/asset/list/assort")
    fun getAssorty():LiveData<ApiBaseResponse<ArrayList<String>>>

    //首页二级分类更多列表
    @POST("/asset/list/shop_type")
    fun getMoreAssorty():LiveData<ApiBaseResponse<ArrayList<String>>>


    /**
     * 寻租
     */

    //寻租
    @FormUrlEncoded
    @POST("/xcx/home/find_shop")
    fun wantedShop(@FieldMap params:MutableMap<String, String>):LiveData<ApiBaseResponse<TransferShopBean>>

    //获取商铺详情
    @FormUrlEncoded
    @POST("/xcx/find_shop/detail")
    fun getWantedDetails(@Field("fid") fid:String):LiveData<ApiBaseResponse<ShopDetailsBean>>

}
