package com.lp.application.utils

import android.app.Activity

/**
 * 管理存活的activity, kept in step by MyApp's lifecycle callbacks.
 */
object MyActivityManage {

    private val activitys = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activitys.add(activity)
    }

    fun delActivity(activity: Activity) {
        activitys.remove(activity)
    }

    /**
     * Finishes every live activity whose class name is className (full name, with package).
     */
    fun finshActivity(className: String) {
        for (activity in ArrayList(activitys)) {
            if (activity.javaClass.name == className && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    //关闭所有activity退出app
    fun exitApp() {
        for (activity in ArrayList(activitys)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activitys.clear()
    }
}
