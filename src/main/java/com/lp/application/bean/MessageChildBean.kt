/*
 * Describes one message: its ids, type, send time, summary, content and read state.
 */
package com.lp.application.bean

data class MessageChildBean(
    var msg_id: String,
    var type: String,
    var send_time: Long,
    var summary: String,
    var content: MessageContent,
    var content_type: String,
    var to_mid: String,
    var is_vip: String,
    var read_time: String
)
