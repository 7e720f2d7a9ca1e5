package com.lp.application.bean

/**
 * 说明： 腾讯地图bean
 */
data class TencentMapDataBean(
    var id:String,
    var title:String,
    var address:String,//详细地址
    var tel:String,//电话
    var category:String,//类别
    var type:Int,//类型
    var location:TxLocationBean,//经纬度
    var _distance:Double,//距离
    var ad_info:AdinfoBean,
    var province:String,//省
    var city:String,//市
    var district:String//县
)
