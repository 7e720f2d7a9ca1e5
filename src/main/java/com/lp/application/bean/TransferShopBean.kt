/*
 * Pairs a count with a list of ShopInforBean entries; the class does not check that count matches
 * the list size.
 */
package com.lp.application.bean

data class TransferShopBean(
        var count :Int,
        var list: ArrayList<ShopInforBean>
)
