package com.lp.application.interfaces

/**
 * 多选弹出框回调
 */
interface MultipleCallBackListener {
    //确定时  进行回调
    fun Confirm(label: String, value: String)

}
