package com.lp.application.bean

/**
 * 说明： 店铺信息bean
 */
data class ShopDetailsBean(
    var fid:String,
    var title:String,
    var update_time_text:String,//转让日期
    var get_transfer_text:String,//转让费格式化
    var square_text:String,//铺面面积
    var rent_text:String,//租金
    var area_more_name:String,//位置信息
    var area:String,//位置
    var area_path_name:String,//位置
    var find_mobile:String,//办证热线
    var phone_service:String,//手机服务
    var category:String,//商圈类别
    var shop_type:String,//商铺类型
    var view_count:String//查看次数
)
