/*
 * Reports a Tencent location result, which may be null, or a failure message.
 */
package com.lp.application.interfaces

import com.tencent.map.geolocation.TencentLocation

/**
 * 定位结果接口回调
 */
interface LocationCallBackListener {

    fun onLocationSucceed(location: TencentLocation?);

    fun onLocationFail(msg: String);

}
