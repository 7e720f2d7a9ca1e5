// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// MapView: an empty FrameLayout holding the map; the lifecycle calls the activity forwards to it do nothing.
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    /** getMap() */
    val map = TencentMap()

    fun onStart() {
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onStop() {
    }

    fun onDestroy() {
    }
}
