package com.lp.application.views

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView

import com.lp.application.R

/**
 * 加载中弹窗: one shared instance; one dialog at a time, which the user cannot close.
 */
class LoadingDialog private constructor() {

    companion object {
        private val instance = LoadingDialog()

        fun getInstance(): LoadingDialog = instance
    }

    private var dialog: Dialog? = null
    private var owner: Activity? = null

    fun showLoadingDialog(activity: Activity, text: String) {
        // A dialog still open (maybe over another activity) is closed first.
        closeLoadingDialog()
        if (activity.isFinishing) return
        val loading = Dialog(activity)
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading.setContentView(R.layout.dialog_loading)
        loading.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading.findViewById<TextView>(R.id.tv_loading_text).text = text
        loading.setCancelable(false)
        loading.setCanceledOnTouchOutside(false)
        loading.show()
        dialog = loading
        owner = activity
    }

    fun closeLoadingDialog() {
        val loading = dialog ?: return
        val activity = owner
        dialog = null
        owner = null
        // A dialog whose activity is gone has left the window already.
        if (loading.isShowing && activity?.isDestroyed == false) {
            loading.dismiss()
        }
    }
}
