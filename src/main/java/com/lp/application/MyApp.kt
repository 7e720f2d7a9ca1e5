/*
 * Carries the app's real startup as Tinker's delegate. When the base context is attached, it
 * installs MultiDex and Tinker through Beta. In onCreate it stores the application context in a
 * static holder, starts MyIntentService, registers itself for activity lifecycle callbacks and
 * initialises Bugly. Those callbacks log creation, pause and destruction, and keep
 * MyActivityManage in step by adding each activity when it is created and removing it when it is
 * destroyed.
 */
package com.lp.application

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.multidex.MultiDex
import com.lp.application.services.MyIntentService
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyActivityManage
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.tinker.entry.DefaultApplicationLike

class MyApp(application: Application, tinkerFlags: Int, tinkerLoadVerifyFlag: Boolean, applicationStartElapsedTime: Long, applicationStartMillisTime: Long, tinkerResultIntent: Intent) :
    DefaultApplicationLike(
        application,
        tinkerFlags,
        tinkerLoadVerifyFlag,
        applicationStartElapsedTime,
        applicationStartMillisTime,
        tinkerResultIntent
    ), Application.ActivityLifecycleCallbacks {
    companion object{
        @SuppressLint("StaticFieldLeak")
        private lateinit var mContext: Context
        /**
         * Reading this before onCreate assigns mContext throws
         * UninitializedPropertyAccessException.
         */
        val myContext: Context
            get() = mContext
    }
    override fun onCreate() {
        super.onCreate()
        // The context is set first so myContext is ready for the service and for Bugly setup.
        mContext=application
        application.startService(Intent(application,MyIntentService::class.java))
        application.registerActivityLifecycleCallbacks(this)
        initBugly()
    }

    private fun initBugly() {
        // Limits upgrade prompts to MainActivity.
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Beta.smallIconId = R.drawable.notify_small_icon
        Bugly.init(application, "YOUR_BUGLY_APP_ID", false)
    }

    override fun onBaseContextAttached(base: Context?) {
        super.onBaseContextAttached(base)
        // Runs at base-context attach, before onCreate, so MultiDex is installed before Tinker.
        MultiDex.install(base)
        Beta.installTinker(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogUtils.log("$activity--->onActivityCreated")
        // Registering each created activity lets MyActivityManage act on all open activities.
        MyActivityManage.addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
        LogUtils.log("$activity--->onActivityPaused")
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtils.log("$activity--->onActivityDestroyed")
        // Removal on destroy keeps the tracked list to live activities only.
        MyActivityManage.delActivity(activity)
    }

}
