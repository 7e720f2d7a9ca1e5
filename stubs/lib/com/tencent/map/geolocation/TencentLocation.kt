// Stand-in for the location SDK com.tencent.map.geolocation: served, but its classes fail JDK 17 verification and
// never deliver a fix off a phone. Own code: a plain device that reports the fix a setting gives it.
// TencentLocation: one fix, as the app reads it (MainActivity: city; LocationActivity: city;
// SearchAddressActivity: latitude, longitude, province, city, district, street).
package com.tencent.map.geolocation

interface TencentLocation {
    val latitude: Double
    val longitude: Double
    val province: String
    val city: String
    val district: String
    val street: String

    companion object {
        /** onLocationChanged 的 error: 定位成功 */
        const val ERROR_OK = 0
    }
}
