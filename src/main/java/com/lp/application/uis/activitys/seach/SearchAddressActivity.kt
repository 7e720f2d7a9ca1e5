/*
 * Lets the user pick a detailed address by showing their location on a Tencent map and listing
 * place suggestions from the Tencent Maps suggestion web service. Startup reads the keyword extra,
 * requests location and storage permissions, and builds the map and list; a granted permission
 * starts location, and each fix drops a marker and reloads page 1 of suggestions. Searches combine
 * the passed keyword with the typed text and are paged by pageIndex, with totalCount from the last
 * response deciding whether more pages exist. Tapping a result posts it on a LiveDataBus channel
 * and closes the screen.
 */
package com.lp.application.uis.activitys.seach

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.lp.application.R
import com.lp.application.adapters.AddressAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.TencentMapDataBean
import com.lp.application.bean.TencentMapPoiBean
import com.lp.application.interfaces.LocationCallBackListener
import com.lp.application.interfaces.PermissionCallBackListener
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.MyLocationListener
import com.lp.application.utils.PermissionUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.MyVerticalSpace
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.map.geolocation.TencentLocation
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.UiSettings
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_search_address.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.IOException
import java.net.URLEncoder

/**
 * Also acts as the pull-to-refresh and load-more listener of refreshLayout, so both gestures drive
 * the same search method.
 */
class SearchAddressActivity : MyBaseActivity(), OnRefreshLoadMoreListener {

    private var dialog: AlertDialog? = null
    private var tencentMap: TencentMap? = null
    private var REQUEST_LOCATION_PERMISSION = 101
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }
    /**
     * One-based page number sent as page_index; reset to 1 by every new search, refresh or
     * location fix, and raised only by load-more.
     */
    private var pageIndex = 1
    private var keyword = ""
    var addressAdapter: AddressAdapter? = null
    /**
     * Total number of matches reported by the last successful response, compared with the
     * adapter's item count to decide whether another page exists.
     */
    var totalCount = 0
    private var marker: Marker? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_search_address
    }

    override fun business() {
        try {
            // The keyword property is a non-null String, so a missing extra throws here; the catch
            // then closes the screen with a toast.
            keyword = intent.getStringExtra("keyword")
            checkPermission()
            initUi()
            println("搜索区域-->$keyword")
        } catch (e: Exception) {
            finish()
            ToastUtils.showShort("程序异常")
        }
    }

    private fun initUi() {
        iv_toolbar_back.setOnClickListener {
            onBackPressed()
        }
        tv_toolbar_title.text = "详细地址"
        //获取地图
        tencentMap = mapView.map
        tencentMap?.apply {
            //添加可交互的UI组件
            val uiSettings: UiSettings = uiSettings
            //显示缩放按钮
            uiSettings.isZoomControlsEnabled = true
            //改变缩放按钮的位置
            uiSettings.setZoomPosition(0)
            //显示定位按钮
            uiSettings.isMyLocationButtonEnabled = true //可触发定位并显示当前位置
            setMyLocationEnabled(true)
        }
        tv_seact_address.setOnClickListener {
            // A new search starts from the first page and clears the no-more-data state, so
            // load-more works again after an earlier search ran out of pages.
            pageIndex = 1
            DeviceUtils.hideKeyBoard(this, et_seach_address)
            refreshLayout.setNoMoreData(false)
            suerSugg(true)
        }
        refreshLayout.setOnRefreshLoadMoreListener(this)
        recy_details.addItemDecoration(MyVerticalSpace(1, ContextCompat.getColor(this, R.color.colorCEC)))
        addressAdapter = AddressAdapter(this, arrayListOf())
        recy_details.adapter = addressAdapter
        // Choosing an address publishes the bean on the NOTIFY_DETAILS_ADDRESS channel and then
        // leaves the screen.
        addressAdapter?.listener = (object :AddressAdapter.OnClickAddressListener{
            override fun Click(bean: TencentMapDataBean) {
               val data= LiveDataBus.get().with(Constant.NOTIFY_DETAILS_ADDRESS)
               data?.setValue(bean)
                onBackPressed()
            }
        })
    }

    private fun checkPermission() {
        val per = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Location only starts from the grant callback; a denial is left to
        // onRequestPermissionsResult, which shows the settings dialog.
        PermissionUtils.checkPermission(this, per, REQUEST_LOCATION_PERMISSION,
            object : PermissionCallBackListener {
                override fun grant() {
                    startLocation()
                }

                override fun denied(deniedList: ArrayList<String>) {
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings dialog opens system settings with this same request code, so coming back
        // from settings checks the permissions again.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            checkPermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant results of 0 mean granted; one non-zero entry among the results is enough to show
        // the dialog. An empty result array leaves bool true and starts location.
        var bool = true
        for (item in grantResults) {
            if (item != 0) {
                bool = false
            }
        }
        if (bool) {
            startLocation()
        } else {
            showPermissionDialog(REQUEST_LOCATION_PERMISSION)
        }
    }

    private fun startLocation() {
        val listener = MyLocationListener(this, object : LocationCallBackListener {
            override fun onLocationSucceed(t: TencentLocation?) {
                println("定位信息--->$t")
                // Without a fix no marker or search runs.
                if (t == null) return
                    addMarker(t)
                pageIndex=1
                suerSugg(true)
            }

            override fun onLocationFail(errorMessage: String) {
                ToastUtils.showShort(errorMessage)
            }
        })
        // The listener is registered as a lifecycle observer, and every successful fix it reports
        // moves the marker and reloads suggestions from page 1.
        lifecycle.addObserver(listener)
    }

    /**
     * 显示地图标记
     */
    fun addMarker(t: TencentLocation){
        //移除之前的已定位标记
        if (marker != null) {
            // Only one location marker is kept: the previous one is removed before adding the new
            // one.
            marker?.remove()
        }
        //地理坐标
        val ll = LatLng(t.latitude, t.longitude)
        marker = tencentMap?.addMarker(
            MarkerOptions()
                .position(ll)
                .title(t.province + t.city + t.district + t.street)
                .anchor(0.5f, 0.5f)
        )

        //显示Marker
        marker?.showInfoWindow()

        //对地图进行调整，将marker所标注的地理位置点显示在地图中心
        val update = CameraUpdateFactory.newCameraPosition(
            CameraPosition(
                LatLng(
                    t.latitude,
                    t.longitude
                ), 15f, 45f, 45f
            )
        )
        // The camera is moved straight to the fix at zoom 15, with 45 degree tilt and 45 degree
        // bearing, without animation.
        tencentMap?.moveCamera(update)
    }

    /**
     * 显示请求权限弹框
     */
    private fun showPermissionDialog(code: Int) {
        // The dialog cannot be dismissed by tapping outside: the user must either open settings or
        // leave the screen.
        dialog = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("需要定位与读写文件权限,是否前往设置中开启!")
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                DeviceUtils.goSettingActivity(this, code)
            }
            .setNegativeButton("取消") { _, _ ->
                onBackPressed()
            }.show()
    }

    /**
     * 根据关键词查询
     */
    private fun suerSugg(isRefresh: Boolean) {
        // The request keyword is the passed keyword followed by the typed text, URL-encoded as
        // UTF-8.
        val str = URLEncoder.encode("$keyword${et_seach_address.text}", "UTF-8")
        val appInfo = packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        // The service key comes from the TencentMapSDK meta-data entry of the app manifest.
        val tencentKey = appInfo.metaData.getString("TencentMapSDK")
        val url =
            "${System.getProperty("lp.map_host", "https://apis.map.qq.com")}/ws/place/v1/suggestion?key=$tencentKey&keyword=$str&page_index=$pageIndex&page_size=10"
        val request = Request.Builder().url(url).build()
        //日志中不输出key
        println("搜索路径--->keyword=$str&page_index=$pageIndex&page_size=10")
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("搜索失败--->$e")
            }

            override fun onResponse(call: Call, response: Response) {
                // Only successful 200 responses are parsed; other codes are logged and their
                // response closed.
                if (response.isSuccessful && response.code == 200) {
                    // If the activity was destroyed while the request ran, the result is dropped
                    // instead of touching the adapter.
                    if (isDestroyed) {
                        call.cancel()
                        response.close()
                        return
                    }
                    if (response.body != null) {
                        try {
                            val json = response.body?.string()
                            val bean = Gson().fromJson(json, TencentMapPoiBean::class.java)
                            // JSON is parsed on the OkHttp thread, but the adapter is only touched
                            // on the UI thread, and only when status is 0 and data is present.
                            this@SearchAddressActivity.runOnUiThread {
                                if (bean.status == 0 && bean.data != null) {
                                    totalCount=bean.count
                                    addressAdapter?.addList(bean.data, isRefresh)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    println("搜索失败--->${response.code}")
                    response.close()
                }
            }

        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val dataSouce = addressAdapter?.getDataSouce()
        if (dataSouce != null) {
            // Example: with 10 items shown and totalCount 25, page 2 is requested; with 30 shown
            // and totalCount 25, the footer switches to no more data. A null data source does
            // nothing.
            if (dataSouce.size < totalCount) {
                pageIndex++
                suerSugg(false)
                // The load-more indicator closes after a 2000 ms delay, whether or not the
                // response has arrived by then.
                refreshLayout.finishLoadMore(2000)
            }else{
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        suerSugg(true)
        // Refresh reloads page 1 and closes the indicator after 2000 ms, independent of the
        // request.
        refreshLayout.finishRefresh(2000)
    }

    override fun onStart() {
        // The map view needs every lifecycle callback forwarded to it, so each override passes the
        // event on alongside the activity's own handling.
        mapView.onStart()
        super.onStart()
    }

    override fun onResume() {
        mapView.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
        // The permission dialog is cancelled on destroy.
        dialog?.cancel()
        dialog = null
    }


}
