// Stand-in for the location SDK com.tencent.map.geolocation: served, but its classes fail JDK 17 verification and
// never deliver a fix off a phone. Own code: a plain device that reports the fix a setting gives it.
// TencentLocationRequest: what is asked for. TencentLocationRequest.create() then setInterval(ms) (optional, dropped;
// the stand-in reports once per requestLocationUpdates whatever the interval).
package com.tencent.map.geolocation

class TencentLocationRequest private constructor() {

    fun setInterval(interval: Long): TencentLocationRequest {
        return this
    }

    companion object {
        fun create(): TencentLocationRequest = TencentLocationRequest()
    }
}
