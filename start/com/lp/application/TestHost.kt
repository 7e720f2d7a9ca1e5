package com.lp.application

import android.Manifest
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a phone gives the app and Robolectric doesn't: shared by the start and the tests. */
object TestHost {

    fun device() {
        val app = RuntimeEnvironment.getApplication()
        // A phone answers Settings.System's android_id from Settings.Secure (DeviceUtils.getIMEI reads it there).
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1c0ffee0ddba11")
        // The location stand-in's fix: Beijing, an open city of the stand-in backend.
        System.setProperty("lp.location", "39.9042,116.4074,北京市,北京市,东城区,东长安街")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
