/*
 * Holds one entry's creation time, note and status text, all as non-null strings.
 */
package com.lp.application.bean

data class FeedBackBean(
    var create_time: String,
    var note: String,
    var shop_status_text: String
)
