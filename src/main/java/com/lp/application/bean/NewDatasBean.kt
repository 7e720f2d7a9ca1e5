package com.lp.application.bean

/**
 * All three flags are non-null Strings rather than Booleans.
 */
data class NewDatasBean(
        var new:String,//有新聊天消息
        var shop:String,//有新商品
        var find_shop:String)//有新发现
