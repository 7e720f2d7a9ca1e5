/*
 * Holds one message's text with its sid, fid and state, all mutable strings.
 */
package com.lp.application.bean

data class MessageContent (
        var text:String,
        var sid:String,
        var state:String,//状态
        var fid:String
)
