/*
 * Holds one record's values, mostly preformatted text strings plus a numeric push_time and a
 * shop_type list, as a plain Kotlin data class.
 */
package com.lp.application.bean

/**
 * Every property is non-null with no default, so callers must supply all of them. Because each is
 * a var, mutating an instance changes its equals and hashCode results.
 */
data class CheckChildBean(
    var sid: String,
    var fid: String,
    var img: String,
    var title: String,
    var shop_square_text: String,
    var rent_text: String,
    var square_text: String,
    var transfer_money_text: String,
    var path_full_name_text: String,
    var state: String,
    var push_time_text: String,
    var check_time_text: String,
    var check_status_text: String,
    var reason_text: String,
    var push_time: Long,
    var top_time: String,
    var start_time_text: String,
    var end_time_text: String,
    var order_no: String,
    var find_rent_text: String,
    var find_square_text: String,
    var address: String,
    var sign: String,
    var shop_type: ArrayList<String>
)
