/*
 * Helpers that adjust an Activity's window and read display metrics. The status-bar setter colours
 * the bar, then picks system UI flags from the transparency and text-colour choices, with each
 * part gated by API level. Orientation and background alpha are applied directly to the given
 * Activity or its window. dp2px uses the system-wide display density rather than any Context.
 */
package com.lp.application.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class MyScreenUtils {

    companion object {

        fun setStatusBar(activity: Activity, isTransparent: Boolean, isDarkText: Boolean, @ColorRes bgColor: Int ){
            val window = activity.window
            val decorView = window.decorView
            // statusBarColor exists only from Lollipop, so older devices keep their theme colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.statusBarColor = if (isTransparent) Color.TRANSPARENT else ContextCompat.getColor(activity, bgColor)
            }

            // Light status bar text needs Marshmallow; below it, neither flag is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (isTransparent){
                    if (isDarkText){
                        // LAYOUT_FULLSCREEN lets content draw under the transparent bar, and the
                        // LIGHT flag gives the bar dark icons.
                        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }else{
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                }else{
                    // An opaque bar with light text sets no flags, so any flags already on the
                    // decor view stay unchanged.
                    if (isDarkText){
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
            }
        }

        fun setLandscape(activity: Activity, isLandscape: Boolean){
            if (isLandscape){
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }else{
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }


        /**
         * Example: density 2.75 and dp 10 give 27.5, which Math.round makes 28; density 2.0 and dp
         * 1.5 give exactly 3.
         */
        fun dp2px(dp: Float): Int {
            val scale: Float = Resources.getSystem().displayMetrics.density
            return Math.round(scale * dp)
        }

        @SuppressLint("DefaultLocale")
        fun getScreenWidth(mContext: Context): Int {
            val result: Int
            val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // The cast on the line above throws if the service is missing, so reaching this point
            // means wm is non-null.
            result = if (wm != null) {
                val display = wm.defaultDisplay
                display.width
            } else {
                0
            }
            return result
        }

        fun getScreenHeight(mContext: Context): Int {
            val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return if (wm != null) wm.defaultDisplay.height else 0
        }

        //在需要改变Activity背景的时候调用
        fun setBackgroundAlpha(bgAlpha: Float, mContext: Activity) {
            //bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
            val lp = mContext.window
                .attributes
            // The alpha runs from 0.0, fully transparent, to 1.0, opaque, and applies to the whole
            // window.
            lp.alpha = bgAlpha
            mContext.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Reassigning attributes is what pushes the changed alpha and flag to the window.
            mContext.window.attributes = lp
        }

    }
}
