/*
 * Pairs a search term with its count, which is kept as a string, not a number.
 */
package com.lp.application.bean

data class HotSearchBean(
    var search: String,
    var cnt: String
)
