package com.lp.application.interfaces

import com.lp.application.bean.ChildAreaBean

/**
 * 区域选择器  回调接口
 */
interface AreaCallBackListener {
    //确定时  进行回调
    fun Confirm(
        province: ChildAreaBean?,
        city: ChildAreaBean?,
        district: ChildAreaBean?
    )
}
