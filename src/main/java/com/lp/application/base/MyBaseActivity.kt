/*
 * Base for activities that fixes portrait orientation and the status bar, inflates the subclass
 * layout and then runs the subclass business(). Its launch helpers pair each start with a slide
 * animation. Ordinary screens slide in from the right, login rises from the bottom, and going back
 * plays the reverse slide.
 */
package com.lp.application.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lp.application.R
import com.lp.application.uis.activitys.login.LoginActivity
import com.lp.application.utils.MyScreenUtils

abstract class MyBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置竖屏
        MyScreenUtils.setLandscape(this, false)

        //设置状态栏颜色
        MyScreenUtils.setStatusBar(this, true, true, R.color.colorFFF)

        setContentView(getLayoutId())

        // Runs after setContentView, so business() can look up views from getLayoutId().
        business()
    }


    fun launchActivity(clazz: Class<out Activity>) {
        startActivity(Intent(this, clazz))
        // Must follow startActivity to replace the default transition for this launch.
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun launchLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
        overridePendingTransition(R.anim.enter_bottom, R.anim.alpha)
    }

    /**
     * 设置需要加载的布局xml
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化组件
     */
    abstract fun business()


    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super, so the reverse slide applies to the finish that
        // super.onBackPressed() performs.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }
}
