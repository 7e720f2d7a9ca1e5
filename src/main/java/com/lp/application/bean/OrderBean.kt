/*
 * Holds an Int count alongside an ArrayList of OrderListBean entries.
 */
package com.lp.application.bean

import java.util.ArrayList

data class OrderBean (
        var count:Int,
        var list:ArrayList<OrderListBean>
)
