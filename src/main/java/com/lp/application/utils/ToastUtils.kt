/*
 * Shows short or long toasts through the application context in MyApp, so callers need no
 * Activity.
 */
package com.lp.application.utils

import android.widget.Toast
import com.lp.application.MyApp

class ToastUtils {

    companion object {

        fun showShort(content: String) {
            Toast.makeText(MyApp.myContext, content, Toast.LENGTH_SHORT).show()
        }

        fun showLong(content: String) {
            Toast.makeText(MyApp.myContext, content, Toast.LENGTH_LONG).show()
        }

    }
}
