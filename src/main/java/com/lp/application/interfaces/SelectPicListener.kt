package com.lp.application.interfaces

/**
 * 图片选择回调接口
 */
interface SelectPicListener {
    //添加图片
    fun add(maxSelect: Int)

    //删除图片
    fun del(index: Int, data: String)
}
