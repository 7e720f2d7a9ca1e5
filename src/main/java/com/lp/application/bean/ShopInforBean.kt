/*
 * Holds one shop listing as mutable fields: its ids, area, rent and transfer fee (each with text
 * and min/max forms), location, review and rental status texts, types and categories. Implementing
 * Serializable lets instances go through Java object serialization.
 */
package com.lp.application.bean

import java.io.Serializable

/**
 * Only status, title, update_time_text and square_text have defaults, so every other field must be
 * passed. The generated copy() is shallow, so a copy shares its ArrayList fields with the
 * original.
 */
data class ShopInforBean(
    var fid: String,
    var sid: String,
    var state: String,
    var status: Int=0,
    var id: String,
    var title: String = "",
    var update_time_text: String = "",
    var square_text: String = "",
    var square: String,
    var square_min: String,
    var square_max: String,
    var rent: String,
    var rent_text: String,
    var rent_min: String,
    var rent_max: String,
    var transfer_money_text: String, //转让费
    var transfer_money: String, //转让费
    var img: String,
    var path_name: String, //地址name
    var path_id: String,  //地址id
    var lat: String,//纬度
    var lng: String,//经度
    var state_text: String, //审核状态text
    var status_text: String, //租售状态
    var address: String, //地址
    var shop_type: ArrayList<String>,
    var shop_type_text: ArrayList<String>,
    var path_full_name_text: String,
    var view_count_text: String,
    var create_time: String,
    var avatar_url: String,
    var area_more_name: String,
    var get_transfer_text: String,
    var find_shop_status_text: String,
    var shop_lower_shelf_status_text: String,
    var sign: String,
    var area_more: String,
    var cate_name: String,
    var cate_id: String,
    var note: String,
    var assort: ArrayList<String>,
    var is_v: String
) : Serializable {

}
