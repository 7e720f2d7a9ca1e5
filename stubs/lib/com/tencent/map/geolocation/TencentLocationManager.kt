// Stand-in for the location SDK com.tencent.map.geolocation: served, but its classes fail JDK 17 verification and
// never deliver a fix off a phone. Own code: a plain device that reports the fix a setting gives it.
//
// API (all the stand-in has):
//   val manager = TencentLocationManager.getInstance(context)
//   manager.requestLocationUpdates(TencentLocationRequest.create(), listener)   // returns 0
//   manager.removeUpdates(listener)
// requestLocationUpdates reads the system property `lp.location`, "latitude,longitude,province,city,district,street"
// (e.g. "39.9042,116.4074,北京市,北京市,东城区,东长安街"), and posts on the main looper one
// listener.onLocationChanged(fix, 0, "ok"). With the property absent or blank it posts
// onLocationChanged(null, 404, "定位失败：无定位信息"); with one that does not parse, (null, 404, "定位失败：定位信息有误").
// A listener removed (removeUpdates) before the post runs hears nothing.
package com.tencent.map.geolocation

import android.content.Context
import android.os.Handler
import android.os.Looper

class TencentLocationManager private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<TencentLocationListener>()

    fun requestLocationUpdates(request: TencentLocationRequest, listener: TencentLocationListener): Int {
        if (!listeners.contains(listener)) listeners.add(listener)
        val setting = System.getProperty(PROPERTY)
        mainHandler.post {
            if (!listeners.contains(listener)) return@post
            if (setting.isNullOrBlank()) {
                listener.onLocationChanged(null, ERROR_NO_FIX, "定位失败：无定位信息")
                return@post
            }
            val fix = parse(setting)
            if (fix == null) listener.onLocationChanged(null, ERROR_NO_FIX, "定位失败：定位信息有误")
            else listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "ok")
        }
        return 0
    }

    fun removeUpdates(listener: TencentLocationListener?) {
        listeners.remove(listener)
    }

    //"纬度,经度,省,市,区,街道"
    private fun parse(setting: String): TencentLocation? {
        val parts = setting.split(",").map { it.trim() }
        val latitude = parts.getOrNull(0)?.toDoubleOrNull() ?: return null
        val longitude = parts.getOrNull(1)?.toDoubleOrNull() ?: return null
        return Fix(latitude, longitude, parts.getOrElse(2) { "" }, parts.getOrElse(3) { "" },
            parts.getOrElse(4) { "" }, parts.getOrElse(5) { "" })
    }

    private data class Fix(
        override val latitude: Double,
        override val longitude: Double,
        override val province: String,
        override val city: String,
        override val district: String,
        override val street: String
    ) : TencentLocation

    companion object {
        /** 定位信息的设置 */
        const val PROPERTY = "lp.location"
        private const val ERROR_NO_FIX = 404

        private var instance: TencentLocationManager? = null

        fun getInstance(context: Context): TencentLocationManager =
            instance ?: TencentLocationManager().also { instance = it }
    }
}
