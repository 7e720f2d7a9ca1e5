/*
 * Screen for choosing a city from the server's list of open cities, which also shows the device's
 * current city. business() sets up the list, checks fine-location permission and loads the open
 * cities through MainViewModel. Request code 101 ties the steps together: a permission result
 * either starts location tracking or shows a dialog that opens app settings, and returning from
 * settings runs the check again. Picking a city saves it, posts true on the NOTIFY_LOCATION
 * LiveDataBus channel and closes with a bottom exit animation.
 */
package com.lp.application.uis.activitys

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.LocationAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.LocationBean
import com.lp.application.interfaces.LocationCallBackListener
import com.lp.application.interfaces.PermissionCallBackListener
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyLocationListener
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.PermissionUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.MyVerticalSpace
import com.lp.application.vm.MainViewModel
import com.tencent.map.geolocation.TencentLocation
import java.util.ArrayList

class LocationActivity : MyBaseActivity() {
    /**
     * Assigned in initUi, which business() calls before getOpenCityList uses it.
     */
    private var mainViewModel: MainViewModel? = null
    private var dialog: AlertDialog? = null
    /**
     * Starts with an empty list and is filled when the open-city response arrives.
     */
    private var adapter: LocationAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_location
    }

    override fun business() {
        initUi()
        checkLocationPermission()
        getOpenCityList()
    }

    private fun initUi() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        findViewById<TextView>(R.id.iv_cancle_select_city).setOnClickListener {
            onBackPressed()
        }
        adapter = LocationAdapter(this, arrayListOf())
        findViewById<RecyclerView>(R.id.recy_open_city).adapter = adapter
        // Draws a 0.5dp divider in colorF7F between rows of the city list.
        val mVerticalSpace = MyVerticalSpace(
            MyScreenUtils.dp2px(0.5F),
            ContextCompat.getColor(this, R.color.colorF7F)
        )
        findViewById<RecyclerView>(R.id.recy_open_city).addItemDecoration(mVerticalSpace)
        adapter?.listener = (object : LocationAdapter.OnSelectCityListener {
            override fun onClick(bean: LocationBean) {
                val isSuccess = SpUtils.saveLocationEntity(bean)
                // The notification is posted and the screen closed only when the save succeeds;
                // otherwise the user stays on this screen.
                if (isSuccess) {
                    LiveDataBus.get().with(Constant.NOTIFY_LOCATION)?.value = true
                    onBackPressed()
                }
            }
        })
    }

    private fun checkLocationPermission() {
        val per = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Code 101 is also the code checked in onRequestPermissionsResult and used for the
        // settings round-trip in onActivityResult.
        PermissionUtils.checkPermission(this, per, 101, object : PermissionCallBackListener {
            override fun denied(list: ArrayList<String>) {
                // The denied callback only logs; the settings dialog comes from
                // onRequestPermissionsResult.
                println("没有权限")
            }

            override fun grant() {
                println("有权限")
                onNext()
            }
        })
    }

    /**
     * 权限申请回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, matching the single permission requested. An empty array,
        // as on an interrupted request, is ignored.
        if (requestCode == 101 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onNext()
            } else {
                showPermissionDialog()
            }
        }
    }

    /**
     * 回调处理onActivityResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returning from the settings screen, which was opened with 101, runs the permission
            // check again, so a permission granted there starts location.
            101 -> {
                checkLocationPermission()
            }
        }
    }

    /**
     * 获取已开放城市列表
     */
    private fun getOpenCityList() {
        // The observer is tied to this activity's lifecycle. Code 1 means success and fills the
        // adapter when data is present. Any other code shows msg as a toast, or an empty string if
        // msg is null.
        mainViewModel?.getOpenCity()?.observe(this as LifecycleOwner,
            Observer<ApiBaseResponse<ArrayList<LocationBean>>> { t ->
                println("定位当前开放城市--->${t?.code}--->${t?.msg}")
                if (t?.code == 1) {
                    if (t.data != null) {
                        adapter?.addList(t.data!!, true)
                    }
                } else
                    ToastUtils.showShort(t?.msg ?: "")
            })
    }

    /**
     * 重写返回，过度动画
     */
    override fun onBackPressed() {
        // Finishing first and then overriding the transition gives the exit the alpha and
        // exit_bottom animations. The cancel button, a city choice and the dialog's cancel button
        // all close the screen through here.
        finish()
        overridePendingTransition(R.anim.alpha, R.anim.exit_bottom)
    }

    /***********************************************************************************************/
    /***                              帮助方法                                                    ***/
    /***********************************************************************************************/


    /**
     * 显示定位权限弹窗
     */
    private fun showPermissionDialog() {
        // The positive button opens app settings with 101, and the return arrives in
        // onActivityResult. The negative button closes the screen.
        dialog = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("需要使用定位权限,是否前往设置中开启!")
            .setPositiveButton(
                "确定"
            ) { dialog, which -> DeviceUtils.goSettingActivity(this, 101) }
            .setNegativeButton(
                "取消"
            ) { dialog, which -> this@LocationActivity.onBackPressed() }.show()
    }

    /**
     * 开启定位
     */
    private fun onNext() {
        // Each call creates a new listener and adds it as a lifecycle observer. onNext can run
        // from grant(), from a granted permission result and from the check after returning from
        // settings.
        val myLocationListener = MyLocationListener(this, object : LocationCallBackListener {
            override fun onLocationSucceed(location: TencentLocation?) {
                LogUtils.log("定位成功--->$location")
                // A null location sets the text to null, which leaves the city label empty.
                findViewById<TextView>(R.id.tv_location_city).text = location?.city
            }

            override fun onLocationFail(message: String) {
                ToastUtils.showShort(message)
            }

        })
        lifecycle.addObserver(myLocationListener)
    }

}
