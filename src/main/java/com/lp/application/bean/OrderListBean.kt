package com.lp.application.bean

/**
 * 套餐订单列表
 */
data class OrderListBean (
        var oid: String,
        var create_time: String,
        var meal_id: String,
        var order_no: String,
        var real_money_text: String,
        var real_money: String,
        var pay_time: Long,
        var pay_time_text: String,
        var pay_status: String,
        var pay_status_text: String,
        var order_state: String,
        var order_state_text: String,
        var vip_name: String,
        var meal_name: String,
        var start: String,
        var end: String,
        var can_appeal: String,
        var need_pay: String
)
