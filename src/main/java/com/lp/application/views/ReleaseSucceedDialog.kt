/*
 * A DialogFragment on the dialog_release layout. onViewCreated hides the progress bar and
 * percentage text and shows the success icon with 发布成功. onActivityCreated runs after the dialog is
 * built; it makes the window transparent and sizes it from the screen width.
 */
package com.lp.application.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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

/**
 * Published dialog: the uploading dialog's layout with the success icon and 发布成功 in place of
 * the progress.
 */
class ReleaseSucceedDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_release, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //背景透明, same size as the uploading dialog
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val m = window.attributes
            m.width = (MyScreenUtils.getScreenWidth(requireContext()) * 0.5).toInt()
            // Both sides come from the screen width, so the box keeps a 5:6 shape. Example: a 1080
            // px wide screen gives 540 by 648 px.
            m.height = (MyScreenUtils.getScreenWidth(requireContext()) * 0.6).toInt()
            window.attributes = m
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views exist here, after onCreateView, so the swap happens before the dialog first
        // appears.
        view.findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_succeed).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_resele_state).text = "发布成功"
    }

    /**
     * 发布成功对话框
     */
    fun showReleaseDialog(activity: FragmentActivity) {
        // Shown once: a second show of an added fragment would throw.
        if (isAdded) return
        // The tag lets the fragment be found again in the activity's support FragmentManager.
        show(activity.supportFragmentManager, "ReleaseSucceedDialog")
    }
}
