/*
 * Pairs a mobile string with a name; both are required non-null strings.
 */
package com.lp.application.bean

data class HomeMarqueeBean(
    var mobile: String,
    var name: String)
