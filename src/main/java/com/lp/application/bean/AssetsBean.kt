/*
 * Holds one asset entry as four string fields: id, pid, label, value.
 */
package com.lp.application.bean

data class AssetsBean(
    var id: String,
    var pid: String,
    var label: String,
    var value : String
)
