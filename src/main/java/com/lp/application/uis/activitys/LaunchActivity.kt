/*
 * Decides what happens at startup based on the first-run flag from SpUtils. On a first run,
 * business() sets up the launch pager and shows a privacy dialog that cannot be cancelled. On
 * later runs it opens MainActivity and finishes straight away. In the dialog, back or refusal
 * exits the app, agreeing dismisses it and clears the first-run flag, and the privacy link opens
 * WebViewActivity.
 */
package com.lp.application.uis.activitys

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.lp.application.MainActivity
import com.lp.application.R
import com.lp.application.adapters.LaunchAdapter
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.utils.MyActivityManage
import com.lp.application.utils.SpUtils
import com.lp.application.views.PrivacyDialog

class LaunchActivity : MyBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_launch
    }

    override fun business() {
        jump()
    }

    private fun jump() {
        if (SpUtils.isFirst()) {
            val launchAdapter = LaunchAdapter(this)
            val vpLaunch = findViewById<ViewPager2>(R.id.vp_launch)
            vpLaunch.adapter = launchAdapter
            showPrivacyDialog()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes this screen from the back stack, so pressing back in MainActivity
            // does not return here.
            finish()
        }
    }

    /**
     * 显示隐私协议服务协议
     */
    private fun showPrivacyDialog() {
        val privacyDialog = PrivacyDialog()
        // With isCancelable false, the dialog can't be dismissed by the default cancel gestures,
        // so the listener callbacks below are the way out.
        privacyDialog.isCancelable = false
        privacyDialog.show(supportFragmentManager, "privacy")
        privacyDialog.listener = (object : PrivacyDialog.PrivacyListener {
            override fun onKeyBack() {
                MyActivityManage.exitApp()
            }

            override fun onAgree() {
                privacyDialog.dismiss()
                // The flag is cleared only on agreement, so exiting or refusing shows the dialog
                // again on the next launch.
                SpUtils.setFirst(false)
            }

            override fun onNotAgree() {
                MyActivityManage.exitApp()
            }

            override fun onGoPrivacy() {
                val intent = Intent(this@LaunchActivity, WebViewActivity::class.java)
                intent.putExtra("from", "privacy")
                intent.putExtra("id", "")
                launchActivity(intent)
            }
        })
    }
}
