/*
 * Holds an item's image and title; sid has a default, so callers may omit it.
 */
package com.lp.application.bean

data class HomeSuccessBean(
    var sid: String = "",
    var img: String,
    var title: String)
