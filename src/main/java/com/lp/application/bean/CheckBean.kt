/*
 * Pairs a mutable count with a mutable list of CheckChildBean entries; as a data class, equality
 * and copy cover both.
 */
package com.lp.application.bean

data class CheckBean(
    var count: Int,
    var list: ArrayList<CheckChildBean>

)
