/*
 * Carries the signed parameters that the wxPay endpoint returns to start a WeChat payment.
 */
package com.lp.application.bean

data class WxPayBean(var appid:String,var partnerid:String,var prepayid:String,var packageX:String,var noncestr:String,var timestamp:String,var sign:String)
