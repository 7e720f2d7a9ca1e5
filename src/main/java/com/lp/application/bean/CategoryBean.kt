package com.lp.application.bean

import java.util.ArrayList

//目录bean
data class CategoryBean(
    var id: String,
    var pid: String,
    var value: String,
    var label: String,
    var path_id: String,
    var path_name: String,
    var child : ArrayList<CategoryChildBean>
)
