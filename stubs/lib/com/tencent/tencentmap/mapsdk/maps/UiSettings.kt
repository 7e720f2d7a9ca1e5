// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// UiSettings: the map's controls as the app sets them; the zoom and logo positions are taken and dropped.
package com.tencent.tencentmap.mapsdk.maps

class UiSettings {
    var isZoomControlsEnabled = false
    var isMyLocationButtonEnabled = false

    fun setZoomPosition(position: Int) {
    }

    fun setLogoPosition(position: Int) {
    }
}
