/*
 * Holds a message list with its total and unread counts.
 */
package com.lp.application.bean

import java.util.ArrayList

data class MessageBean(
    var count: Int,
    var not_read: Int,
    var list: ArrayList<MessageChildBean>
)
