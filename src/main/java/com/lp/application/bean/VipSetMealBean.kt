/*
 * Nests two lists of child beans under one id and name.
 */
package com.lp.application.bean

import java.util.ArrayList

data class VipSetMealBean(
        var vid: String,
        var name: String,
        var gains: ArrayList<VipSetMealChildBean>,
        var meals: ArrayList<VipSetMealPriceBean>
)
