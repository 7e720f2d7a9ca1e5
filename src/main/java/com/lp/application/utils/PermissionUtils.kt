/*
 * Checks a set of runtime permissions and requests any that are missing. The listener's grant runs
 * at once when nothing needs asking.
 */
package com.lp.application.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.lp.application.interfaces.PermissionCallBackListener

object PermissionUtils {

    fun checkPermission(
        activity: Activity,
        permissionArray: Array<String>,
        requestCode: Int,
        listener: PermissionCallBackListener
    ) {
        val permissionList = ArrayList<String>()
        // Below Marshmallow, permissions are granted at install time, so the else branch grants
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissionArray) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission)
                }
            }
            // Only permissions not yet granted are requested. An empty list means all were already
            // held.
            if (permissionList.size == 0) {
                listener.grant()
            } else {
                // The user's answer arrives through the activity's onRequestPermissionsResult with
                // requestCode, so neither grant nor denied is called here.
                ActivityCompat.requestPermissions(activity, permissionList.toTypedArray(), requestCode)
            }
        } else {
            listener.grant()
        }
    }

}
