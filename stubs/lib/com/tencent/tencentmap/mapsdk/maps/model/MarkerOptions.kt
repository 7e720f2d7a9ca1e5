// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// MarkerOptions: a marker's position and title, set in a chain; anchor, icon and draggability are taken and dropped.
package com.tencent.tencentmap.mapsdk.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String): MarkerOptions = apply { this.title = title }

    fun anchor(u: Float, v: Float): MarkerOptions = this

    fun icon(icon: BitmapDescriptor): MarkerOptions = this

    fun draggable(draggable: Boolean): MarkerOptions = this
}
