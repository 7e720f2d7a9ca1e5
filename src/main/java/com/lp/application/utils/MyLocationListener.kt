package com.lp.application.utils

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.lp.application.interfaces.LocationCallBackListener
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

/**
 * 定位: added to an activity's lifecycle, it asks for one fix when the activity is created (or at
 * once if added later), reports it or the error's reason, and stops asking when the activity is
 * destroyed.
 */
class MyLocationListener(activity: Activity, private val listener: LocationCallBackListener) :
    LifecycleObserver, TencentLocationListener {

    private val locationManager = TencentLocationManager.getInstance(activity.applicationContext)
    private var isLocating = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun startLocation() {
        // Set first: the answer may come before requestLocationUpdates returns.
        isLocating = true
        val error = locationManager.requestLocationUpdates(TencentLocationRequest.create(), this)
        // 0 means the request was registered
        if (error != 0) {
            isLocating = false
            listener.onLocationFail("定位失败:$error")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun stopLocation() {
        if (isLocating) {
            isLocating = false
            locationManager.removeUpdates(this)
        }
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // One answer is enough: stop before reporting, and ignore any later one.
        if (!isLocating) return
        stopLocation()
        if (error == 0) {
            listener.onLocationSucceed(location)
        } else {
            listener.onLocationFail(reason ?: "定位失败:$error")
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
        LogUtils.log("定位状态--->$name--->$status--->$desc")
    }
}
