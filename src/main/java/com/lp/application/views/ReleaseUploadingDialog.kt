/*
 * Shows a non-cancelable upload progress dialog whose bar and percentage label move forward by a
 * fixed step each time updateProgress is called, measured against a total given by the caller.
 * showReleaseDialog has to come first so the views exist. Until onViewCreated has run, pb and tvPb
 * stay null and updates only move the counter. When the count reaches the total, the dialog closes
 * itself after a short delay, and onDismiss clears the counter so the same instance can be shown
 * again.
 */
package com.lp.application.views

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.lp.application.R
import com.lp.application.utils.MyScreenUtils

class ReleaseUploadingDialog : DialogFragment() {
    private var currentProgress = 0

    /*进度条*/
    private var pb: ProgressBar? = null
    private var tvPb: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_release, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //背景透明
        if (dialog != null) {
            if (dialog!!.window != null) {
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val m = dialog!!.window!!.attributes
                // Both sizes come from the screen width, so on a 1080 px wide screen the dialog is
                // 540 px wide and 648 px tall.
                m.width = (MyScreenUtils.getScreenWidth(context!!) * 0.5).toInt()
                m.height = (MyScreenUtils.getScreenWidth(context!!) * 0.6).toInt()
                dialog!!.window!!.attributes = m
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pb = view.findViewById(R.id.pb)
        tvPb = view.findViewById(R.id.tv_current_progress)
        val ivSucceed = view.findViewById<ImageView>(R.id.iv_succeed)
        val tvState = view.findViewById<TextView>(R.id.tv_resele_state)
        ivSucceed.visibility = View.INVISIBLE
        tvState.text = "上传中...."
    }

    /**
     * 加载对话框
     */
    fun showReleaseDialog(activity: FragmentActivity) {
        // Set before show, so the back key and taps outside the dialog cannot close it while the
        // upload runs.
        isCancelable = false
        show(activity.supportFragmentManager, "ReleaseUploadingDialog")
    }

    fun updateProgress(totalProgress :Int){
        currentProgress += 100
        // Each call adds 100 to the count, so with totalProgress 400 successive calls show 25, 50,
        // 75 and then 100 percent.
        val progress = ((currentProgress * 100.00) / totalProgress).toInt()
        println("进度--->$progress")
        tvPb?.text = "$progress%"
        pb?.progress = progress
        // The dialog closes only when the count equals the total exactly.
        if(currentProgress == totalProgress){
            // The 800 ms delay keeps 100% visible before closing; by then the screen may have been
            // stopped or left.
            Handler().postDelayed({
                if (isAdded) dismissAllowingStateLoss()
            }, 800)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        currentProgress = 0
        pb?.progress = 0
        tvPb?.text = "0%"
    }
}
