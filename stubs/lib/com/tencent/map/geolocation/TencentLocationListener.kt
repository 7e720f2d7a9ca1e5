// Stand-in for the location SDK com.tencent.map.geolocation: served, but its classes fail JDK 17 verification and
// never deliver a fix off a phone. Own code: a plain device that reports the fix a setting gives it.
// TencentLocationListener: what a location listener hears from TencentLocationManager.
package com.tencent.map.geolocation

interface TencentLocationListener {
    /**
     * A fix or a failure. error 0 (TencentLocation.ERROR_OK): location is the fix, reason "ok";
     * otherwise location is null and reason says why (e.g. "定位失败：无定位信息").
     */
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)

    /** A location source's state (name "gps", "wifi", ...); this stand-in never calls it. */
    fun onStatusUpdate(name: String?, status: Int, desc: String?)
}
