/*
 * Base for fragments that inflates the subclass layout, then calls initView() once the view exists
 * and business() once the host activity is created. Every lifecycle step is logged with the
 * fragment's toString. The launch helpers start activities and set transitions on the host
 * activity held in attch. Forward screens slide in from the right, while login and bottom screens
 * rise from the bottom.
 */
package com.lp.application.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lp.application.R
import com.lp.application.uis.activitys.login.LoginActivity
import com.lp.application.utils.LogUtils

abstract class MyBaseFragment : Fragment() {

    /**
     * Set in onAttach; reading it before the fragment is attached throws, because it is lateinit.
     */
    lateinit var attch: Activity

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        attch = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.log("$this--->onCreate")
    }


    override fun onCreateView(inf: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        LogUtils.log("$this--->onCreateView")

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inf.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogUtils.log("$this--->onViewCreated")

        // initView() runs here, before business() in onActivityCreated, so business() can rely on
        // views already set up.
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        LogUtils.log("$this--->onActivityCreated")

        business()
    }


    override fun onDestroyView() {
        super.onDestroyView()

        LogUtils.log("$this--->onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtils.log("$this--->onDestroy")
    }


    fun launchActivity(clazz: Class<out Activity>) {
        startActivity(Intent(attch, clazz))

        // A Fragment has no overridePendingTransition, so the animation is set on the host
        // activity right after the start.
        attch.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)

        attch.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    /**
     * Same as launchActivity(intent) but with the bottom-up animation used for login.
     */
    fun launchBottomActivity(intent: Intent) {
        startActivity(intent)

        attch.overridePendingTransition(R.anim.enter_bottom, R.anim.alpha)
    }

    fun launchLoginActivity() {
        startActivity(Intent(attch, LoginActivity::class.java))
        attch.overridePendingTransition(R.anim.enter_bottom, R.anim.alpha)
    }

    /**
     * 初始化布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化组件
     */
    abstract fun business()

    /**
     * 初始化布局
     */
    abstract fun initView()
}
