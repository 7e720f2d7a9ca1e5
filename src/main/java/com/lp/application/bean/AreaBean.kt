package com.lp.application.bean

import java.util.ArrayList

//地区数据bean
data class AreaBean(
    var data: ArrayList<ChildAreaBean>
)
