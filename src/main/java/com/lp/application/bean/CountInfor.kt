/*
 * Carries four counters as strings, so callers must parse them before any arithmetic.
 */
package com.lp.application.bean

data class CountInfor(
    var vip_lock: String,
    var collects: String,
    var views: String,
    var total: String
)
