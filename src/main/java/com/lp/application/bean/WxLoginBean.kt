/*
 * Holds the token and bind_mobile values returned by the wxLogin endpoint in ApiService.
 */
package com.lp.application.bean

data class WxLoginBean(var token:String,var bind_mobile:String)
