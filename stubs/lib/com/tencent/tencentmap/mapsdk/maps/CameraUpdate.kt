// Stand-in for the map SDK com.tencent.tencentmap.mapsdk.maps: served, but its MapView loads a native renderer that
// a JVM cannot, so no screen with a map could start. A plain stand-in, not a renderer: it draws nothing and keeps
// what the app gives the map (camera, markers, settings) in its TencentMap.
// CameraUpdate: the camera a moveCamera puts the map at.
package com.tencent.tencentmap.mapsdk.maps

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition

class CameraUpdate(val cameraPosition: CameraPosition)
