/*
 * Each call builds a new Dialog. Both buttons dismiss it, and the open button then starts
 * VipActivity with a slide in from the right.
 */
package com.lp.application.views

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView

import com.lp.application.R
import com.lp.application.uis.activitys.vip.VipActivity
import com.lp.application.utils.MyScreenUtils

/**
 * 开通VIP弹窗: shows text with 取消 and 开通VIP; the latter opens VipActivity.
 */
object OpenVipDialog {

    fun showVipDialog(activity: Activity, text: String) {
        if (activity.isFinishing) return
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_open_vip)
        dialog.findViewById<TextView>(R.id.tv_vip_dialog_content).text = text
        dialog.findViewById<TextView>(R.id.tv_vip_dialog_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_vip_dialog_open).setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before the new activity starts, so it is not left over this
            // activity when the user comes back.
            activity.startActivity(Intent(activity, VipActivity::class.java))
            activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
        }
        dialog.show()
        // Like the privacy dialog: transparent window, 80% of the screen width.
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = window.attributes
            // The width is set after show() and the height is left as the layout gives it.
            // Example: a 1080 px wide screen gives an 864 px wide dialog.
            params.width = (MyScreenUtils.getScreenWidth(activity) * 0.8).toInt()
            window.attributes = params
        }
    }
}
