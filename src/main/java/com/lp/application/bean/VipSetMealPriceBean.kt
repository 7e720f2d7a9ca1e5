/*
 * Carries one price option, with both amounts and their display texts kept as strings.
 */
package com.lp.application.bean

data class VipSetMealPriceBean(
        var meal_id: String,
        var name: String,
        var money: String,
        var activity_money: String,
        var money_text: String,
        var activity_money_text: String
)
