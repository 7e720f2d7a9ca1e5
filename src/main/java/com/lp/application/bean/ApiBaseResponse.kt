package com.lp.application.bean

//基础model
data class ApiBaseResponse<T>(
    var code: Int, //错误码
    var msg: String,
    var data: T? = null //返回的数据
)
