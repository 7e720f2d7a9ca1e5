/*
 * Bundles a login token, the bound mobile and the user's info.
 */
package com.lp.application.bean

data class LoginBean(var token:String,var bind_mobile:String,var user_info:UserInfo)
