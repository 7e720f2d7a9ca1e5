package com.lp.application.interfaces

import com.lp.application.bean.CategoryBean

/**
 * 类别选择器  回调接口
 */
interface CategoryCallBackListener {
    //确定时  进行回调
    fun Confirm(datas:ArrayList<CategoryBean>,index1: Int, index2: Int)
}
