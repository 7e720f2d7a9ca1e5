/*
 * Static helpers for app and device queries, all on the companion object: version name and code,
 * the ANDROID_ID setting, opening this app's system settings page, detecting a soft navigation bar
 * and measuring its height, and showing or hiding the soft keyboard. getVersionName and getIMEI
 * read MyApp.myContext with !!, so they throw if it is not set yet. The other helpers use the
 * Context or Activity passed to them. Several helpers catch exceptions and return a default
 * instead of failing.
 */
package com.lp.application.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.lp.application.MyApp
import java.lang.reflect.Method

class DeviceUtils {

    companion object {

        /**
         * 得到版本名
         */
        fun getVersionName(): String {
            // A missing package gives "1.0.0" instead of an error, but a null MyApp.myContext
            // still throws before the try can help.
            try {
                // 获取packagemanager的实例
                val packageManager = MyApp.myContext!!.packageManager
                val packInfo = packageManager.getPackageInfo(MyApp.myContext!!.packageName, 0)
                return packInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return "1.0.0"
            }

        }

        /**
         * 获取应用版本号
         *
         * @param context 上下文
         * @return 成功则返回应用版本号，失败则返回0
         */
        fun getAppVersionCode(context: Context): Long {
            var versionCode: Long = 0
            try {
                val manager: PackageManager = context.applicationContext.packageManager
                val info: PackageInfo = manager.getPackageInfo(context.packageName, 0)

                // On API 28 and later longVersionCode also holds the high major-version bits;
                // older releases only have the int versionCode, which is widened to Long.
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode
                } else {
                    info.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                println("版本号--->${Unit}")
            }

            // Stays 0 when the package lookup fails, so callers can take 0 to mean the version is
            // unknown.
            return versionCode
        }

        /**
         * 手机唯一标识
         */
        fun getIMEI(): String {
            // Reads ANDROID_ID through the content resolver; the result can be null even though
            // the return type is non-null String.
            return Settings.System.getString(MyApp.myContext!!.contentResolver, Settings.Secure.ANDROID_ID)
        }


        /**
         * 跳转到手机设置界面
         *
         * @param requestCode
         */
        fun goSettingActivity(mContext: Activity, requestCode: Int) {
            try {
                // The "package:" URI points the details screen at this app; the result returns to
                // mContext's onActivityResult with requestCode, and errors such as no matching
                // activity are only printed.
                val packageURI: Uri = Uri.parse("package:" + mContext.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                mContext.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * 是否有虚拟导航条
         *
         * @param mContext
         * @return
         */
        fun isHasNavigationBar(mContext: Context): Boolean {
            // Starts from the framework boolean config_showNavigationBar; if the resource is not
            // found, getIdentifier returns 0 and the value starts as false.
            val id: Int = mContext.resources.getIdentifier("config_showNavigationBar", "bool", "android")
            var hasNavigationBar: Boolean = id > 0 && mContext.resources.getBoolean(id)
            try {
                // SystemProperties is not part of the public SDK, so it is reached by reflection;
                // if that fails, the resource-based value is kept.
                val systemPropertiesClazz: Class<*> = Class.forName("android.os.SystemProperties")
                val m: Method = systemPropertiesClazz.getMethod("get", String::class.java)
                val navBarOverride: String = m.invoke(systemPropertiesClazz, "qemu.hw.mainkeys") as String
                // "1" in qemu.hw.mainkeys means hardware keys are present, so there is no bar; "0"
                // forces a bar; any other value, including an empty one, leaves the resource
                // result unchanged.
                if ("1" == navBarOverride) {
                    hasNavigationBar = false
                } else {
                    if ("0" == navBarOverride) {
                        hasNavigationBar = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return hasNavigationBar
        }

        /**
         * 获取虚拟导航条高度
         *
         * @return
         */
        fun getVirtualBarHeigh(mContext: Context): Int {
            var vh = 0
            val wm: WindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display: Display = wm.getDefaultDisplay()
            val dm: DisplayMetrics = DisplayMetrics()
            // getRealMetrics is called by reflection; real metrics include the navigation bar,
            // while Display.height excludes it.
            try {
                val c: Class<*> = Class.forName("android.view.Display")
                val method: Method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
                method.invoke(display, dm)
                // The bar height is the difference between the two heights, for example 2340 real
                // pixels minus 2208 usable gives 132; the result stays 0 if reflection throws.
                vh = dm.heightPixels - wm.getDefaultDisplay().height
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return vh
        }

        /**
         * 手动打开键盘
         */
        fun showKeyborad(activity: Activity, et: EditText) {
            val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 asks for the keyboard without SHOW_IMPLICIT or SHOW_FORCED; et should already
            // have focus for the request to take effect.
            imm.showSoftInput(et, 0)
        }

        /**
         * 隐藏软键盘
         */
        fun hideKeyBoard(activity: Activity, et: EditText) {
            val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hiding works through the field's window token, so et must be attached to a window.
            imm.hideSoftInputFromWindow(et.windowToken, 0)
        }
    }
}
