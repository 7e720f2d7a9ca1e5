/*
 * Holds one node of a nested area tree, whose child list holds further nodes of the same type.
 */
package com.lp.application.bean

import java.util.ArrayList

data class ChildAreaBean(
    var id: String,
    var pid: String,
    var label: String,
    var value: String,
    var child: ArrayList<ChildAreaBean>
)
