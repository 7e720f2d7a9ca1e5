/*
 * Holds ten user profile fields as strings with no defaults, so lng and lat are text here rather
 * than numbers.
 */
package com.lp.application.bean

data class UserInfo(
    var mid: String,
    var mobile: String,
    var nick_name: String,
    var real_name: String,
    var avatar_url: String,
    var province: String,
    var city: String,
    var lng: String,
    var lat: String,
    var gender: String,
)
