package com.lp.application.views

import android.app.Activity

/**
 * 找店开通VIP弹窗: the wanted-shop screens' way in to VIP; the same dialog as OpenVipDialog.
 */
object OpenFindVipDialog {

    fun showVipDialog(activity: Activity, text: String) {
        OpenVipDialog.showVipDialog(activity, text)
    }
}
