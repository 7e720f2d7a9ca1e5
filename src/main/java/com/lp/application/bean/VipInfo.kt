/*
 * Carries a VIP record as a data class whose properties are all mutable vars.
 */
package com.lp.application.bean

data class VipInfo(
        var vid: String,
        var seven_day: Int,
        var vip_name: String,
        var vip_end_day: String,
        var can_push_shop: String,
        var can_push_find_shop: String,
        var allow_mate: Boolean,
        var count: CountInfor
)
