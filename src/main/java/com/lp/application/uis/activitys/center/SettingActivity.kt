/*
 * Settings screen that sets up the toolbar, shows the app version prefixed with "v", opens
 * WebViewActivity for the agreement and about pages, and handles logging out. Logging out runs in
 * a fixed order: the exit button opens a confirmation dialog, its positive button calls logout(),
 * and logout() shows a loading dialog while it observes the result of CenterViewModel.logout().
 * The dialog is kept in a field so that onDestroy can cancel it.
 */
package com.lp.application.uis.activitys.center

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.LoadingDialog
import com.lp.application.vm.CenterViewModel

/**
 * @Package: com.lp.application.uis.activitys.center
 * @Description:设置
 */
class SettingActivity : MyBaseActivity() {

    private var centerViewModel: CenterViewModel? = null
    override fun getLayoutId(): Int = R.layout.activity_my_setting
    private var dialog: AlertDialog? = null
    override fun business() {
        // The ViewModel is set before initUi wires the clicks, so centerViewModel is non-null by
        // the time logout() runs; otherwise the safe-call chain there would skip the request
        // without any message.
        centerViewModel = ViewModelProvider(this)[CenterViewModel::class.java]
        initUi()
    }

    private fun initUi() {
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_toolbar_title).text = "设置"
        findViewById<TextView>(R.id.tv_current_version).text = "v${DeviceUtils.getVersionName()}"
        findViewById<Button>(R.id.btn_exit_login).setOnClickListener {
            showExitDialog()
        }
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            // WebViewActivity is told which page to show through the "from" extra ("agreement"
            // here, "about" below), and both pass an empty "id".
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("from","agreement")
            intent.putExtra("id", "")
            launchActivity(intent)
        }
        findViewById<TextView>(R.id.tv_about).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("from","about")
            intent.putExtra("id", "")
            launchActivity(intent)
        }

    }

    private fun showExitDialog() {
        // The dialog that show() returns is stored so that onDestroy can cancel it if the screen
        // closes while the dialog is still open.
        dialog = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("是否退出登录?")
            .setPositiveButton("确定") { _, _ ->
                 logout()
            }.setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.show()

    }

    private fun logout() {
        LoadingDialog.getInstance().showLoadingDialog(this,"请稍等...")
        // The observer is bound to this activity's lifecycle, so replies that arrive after it is
        // destroyed are not delivered.
        centerViewModel?.logout()?.observe(this) { response ->
            when (response.code) {
                // For code 1 with data, the login flag is cleared and the returned data is saved
                // as the token. Only when that chain returns true does the screen close the
                // loading dialog and leave through onBackPressed.
                1 -> {
                    if (response.data != null){
                        val b = SpUtils.saveLogin(false).saveToken(response.data!!)
                        if (b){
                            LoadingDialog.getInstance().closeLoadingDialog()
                            onBackPressed()
                        }
                    }else{
                        LoadingDialog.getInstance().closeLoadingDialog()
                        ToastUtils.showShort(response.msg)
                    }
                }
                else -> {
                    LoadingDialog.getInstance().closeLoadingDialog()
                    ToastUtils.showShort(response.msg)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling removes a dialog that is still on screen, and clearing the field drops the
        // reference held after destroy.
        if (dialog != null){
            dialog?.cancel()
            dialog = null
        }
    }
}
