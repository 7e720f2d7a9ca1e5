// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// Marker: a marker added to the map from its options; remove() takes it off the map, showInfoWindow() opens its
// title window.
package com.tencent.tencentmap.mapsdk.maps.model

class Marker(val options: MarkerOptions, private val onRemove: (Marker) -> Unit) {

    val position: LatLng? get() = options.position
    val title: String? get() = options.title

    var isInfoWindowShown = false
        private set

    fun showInfoWindow() {
        isInfoWindowShown = true
    }

    fun remove() {
        isInfoWindowShown = false
        onRemove(this)
    }
}
