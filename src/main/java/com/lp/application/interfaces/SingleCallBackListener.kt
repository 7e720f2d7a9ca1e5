package com.lp.application.interfaces

/**
 * 单选弹出框回调
 */
interface SingleCallBackListener {
    //确定时  进行回调
    fun Confirm(label: String, value: String)

}
