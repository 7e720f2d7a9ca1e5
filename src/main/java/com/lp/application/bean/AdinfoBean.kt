package com.lp.application.bean

//城市bean
data class AdinfoBean(
    var adcode: Int,
    var province: String,
    var city: String,
    var district: String
)
