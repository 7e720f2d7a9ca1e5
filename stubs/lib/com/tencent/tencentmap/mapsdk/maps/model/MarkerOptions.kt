// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// MarkerOptions: a marker's position, title, anchor, icon and draggability, set in a chain.
package com.tencent.tencentmap.mapsdk.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var icon: BitmapDescriptor? = null
        private set
    var isDraggable = false
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String): MarkerOptions = apply { this.title = title }

    fun anchor(u: Float, v: Float): MarkerOptions = apply {
        anchorU = u
        anchorV = v
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions = apply { this.icon = icon }

    fun draggable(draggable: Boolean): MarkerOptions = apply { isDraggable = draggable }
}
