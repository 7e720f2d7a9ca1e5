// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// TencentMap: the map's state: ui settings, the camera moved to, the markers added (removed ones leave the list).
package com.tencent.tencentmap.mapsdk.maps

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

class TencentMap {

    val uiSettings = UiSettings()

    private val markerList = ArrayList<Marker>()
    /** 地图上的标记 */
    val markers: List<Marker> get() = markerList

    /** 当前镜头, null 直到 moveCamera */
    var cameraPosition: CameraPosition? = null
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.cameraPosition
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options) { markerList.remove(it) }
        markerList.add(marker)
        return marker
    }

    fun setMyLocationEnabled(enabled: Boolean) {
    }
}
