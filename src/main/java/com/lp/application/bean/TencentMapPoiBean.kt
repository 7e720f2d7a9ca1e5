/*
 * Holds a response's status, message, count, request_id and a list of data entries.
 */
package com.lp.application.bean

data class TencentMapPoiBean(
    var status: Int,
    var message: String,
    var count: Int,
    var request_id: String,
    var data: ArrayList<TencentMapDataBean>,
)
