/*
 * Holds name, url and obj as strings, and each must be passed on construction.
 */
package com.lp.application.bean

data class VipBean(
    var name: String,
    var url: String,
    var obj: String,
)
