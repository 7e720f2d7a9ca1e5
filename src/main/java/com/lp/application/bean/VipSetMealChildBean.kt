/*
 * Holds three strings: a name, an icon and a summary.
 */
package com.lp.application.bean

data class VipSetMealChildBean(
        var name: String,
        var icon: String,
        var summary: String
)
