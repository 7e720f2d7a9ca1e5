/*
 * Pairs a UserInfo with a VipInfo in one mutable data holder.
 */
package com.lp.application.bean

data class MyInfor(
        var user:UserInfo,
        var vip:VipInfo
)
