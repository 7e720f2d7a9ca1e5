/*
 * Immutable data holder pairing an obj string with a url string.
 */
package com.lp.application.bean

data class PictureBean(
        val obj: String,
        val url: String
)
