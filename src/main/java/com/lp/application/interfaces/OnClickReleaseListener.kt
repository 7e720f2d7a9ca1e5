/*
 * Handles the actions on one ShopInforBean list entry; each method gets the item, which may be
 * null, and its position.
 */
package com.lp.application.interfaces

import com.lp.application.bean.ShopInforBean

interface OnClickReleaseListener {

    fun up(bean: ShopInforBean?, index: Int)
    fun down(bean: ShopInforBean?, index: Int)
    fun del(bean: ShopInforBean?, index: Int)
    fun edit(bean: ShopInforBean?, index: Int)
    fun feedback(bean: ShopInforBean?, index: Int)
    fun details(bean: ShopInforBean?, index: Int)
    fun top(bean: ShopInforBean?, index: Int)
}
