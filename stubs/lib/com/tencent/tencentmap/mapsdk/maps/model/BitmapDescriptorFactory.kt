// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// BitmapDescriptorFactory: the marker icons the app asks for.
package com.tencent.tencentmap.mapsdk.maps.model

object BitmapDescriptorFactory {
    /** 默认的标记图标 */
    fun defaultMarker(): BitmapDescriptor = BitmapDescriptor("default")
}
