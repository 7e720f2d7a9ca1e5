/*
 * Holds one mutable detail record: text fields, four integer counters, two coordinates and lists
 * of strings or VipBean entries, all as constructor properties.
 */
package com.lp.application.bean

/**
 * Only lng and lat default to 0.0, so every other argument must be passed; equals, hashCode and
 * copy cover every listed property.
 */
data class TransferShopDetailsBean(
    var sid: String,
    var title: String,
    var state: String,
    var square: String,
    var rent: String,
    var transfer_money: String,
    var transfer_money_text: String,
    var address: String,
    var map_name: String,
    var assort_url: ArrayList<VipBean>,
    var shop_type: ArrayList<String>,
    var img_all: ArrayList<VipBean>,
    var note: String,
    var view_count: Int,
    var msg_count: Int,
    var phone_count: Int,
    var collect_count: Int,
    var phone_service: String,
    var url_service: String,
    var is_collect: String,
    var lng: Double = 0.0,
    var lat: Double = 0.0,
    var square_text: String,
    var rent_text: String,
    var area_path_name: String,
    var area_path: String,
    var category: String,
    var category_path: String,
    var assort: ArrayList<String>
)
