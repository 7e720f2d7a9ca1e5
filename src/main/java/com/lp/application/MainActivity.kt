/*
 * Hosts five bottom-navigation tabs and, at startup, fetches a guest token, asks for location
 * permission and checks the located city against the server's list of open cities. business() runs
 * these steps in that order. The tab fragments are created once in initBottomBar and switched by
 * show and hide in swichFragment, with currentIndex and currentFragment recording which tab is
 * visible. The permission path runs through PermissionUtils, onRequestPermissionsResult, a
 * settings dialog and onActivityResult, all keyed on request code 101. Once permission is granted,
 * location() binds a listener to the activity lifecycle, and its success result feeds isOpentCity,
 * which saves a matching city and posts Constant.NOTIFY_LOCATION on LiveDataBus.
 */
package com.lp.application

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.interfaces.LocationCallBackListener
import com.lp.application.interfaces.PermissionCallBackListener
import com.lp.application.uis.fragments.TabCenterFragment
import com.lp.application.uis.fragments.TabHomeFragment
import com.lp.application.uis.fragments.TabManageFragment
import com.lp.application.uis.fragments.TabMessageFragment
import com.lp.application.uis.fragments.TabReleaseFragment
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyActivityManage
import com.lp.application.utils.MyLocationListener
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.PermissionUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.MainViewModel
import com.tencent.map.geolocation.TencentLocation
import java.util.ArrayList

class MainActivity : MyBaseActivity() {


    /**
     * Created on first use and kept by the activity's ViewModelStore, so it survives configuration
     * changes.
     */
    private val mainViewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }

    //当前显示的底部碎片
    private var currentFragment: Fragment? = null

    //退出app的时间记录
    private var lastBackTimer = 0L

    /**
     * -1 means no tab is selected yet, so the first selection of index 0 always passes its guard.
     */
    private var currentIndex=-1

    override fun getLayoutId() = R.layout.activity_main

    override fun business() {
        getToken()
        checkLocationPermission()
        initBottomBar()
    }

    private fun getToken() {
        // The token request is skipped whenever a token is already stored or the user is logged
        // in.
        if (!SpUtils.isLogin() && SpUtils.getToken().isEmpty()) {
            //未登录并且没有token
            mainViewModel.getToken().observe(this, {
                // A code of 1 counts as success; any other code, or null data, leaves nothing
                // saved.
                if (it.code == 1) {
                    it.data?.let { token ->
                        //存储token
                        SpUtils.saveToken(token)
                    }
                }
            })
        }
    }

    //初始化底部tabbar
    private fun initBottomBar() {
        // Index order 0 to 4 matches the menu ids handled in the listener below.
        val fragmentsArray =
            arrayListOf(TabHomeFragment(), TabManageFragment(), TabReleaseFragment(), TabMessageFragment(), TabCenterFragment())
        // Tabs that the system restored after a restart are removed, so only the fresh ones below are shown.
        supportFragmentManager.beginTransaction().apply {
            // Matching is by class alone, so any restored instance of these five classes is
            // dropped, and commitNow finishes the removal before any new tab is added.
            supportFragmentManager.fragments.filter { old -> fragmentsArray.any { it.javaClass == old.javaClass } }.forEach { remove(it) }
        }.commitNow()
        //设置不渲染底部图标
        findViewById<BottomNavigationView>(R.id.bottomView).itemIconTintList = null
        // Each branch runs only when the tab changes; it records the index, sets the status bar,
        // then swaps the fragment, so reselecting the current tab does nothing.
        findViewById<BottomNavigationView>(R.id.bottomView).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.firstFragment -> {
                    //首页
                    if(currentIndex!=0){
                        currentIndex=0
                        MyScreenUtils.setStatusBar(this,true,true,R.color.colorFFF)
                        swichFragment(fragmentsArray[0])
                    }
                }
                R.id.secondFragment -> {
                    //管理
                    if(currentIndex!=1){
                        currentIndex=1
                        MyScreenUtils.setStatusBar(this,true,true,R.color.colorFFF)
                        swichFragment(fragmentsArray[1])
                    }
                }
                R.id.threeFragment -> {
                    //发布
                    if(currentIndex!=2){
                        currentIndex=2
                        MyScreenUtils.setStatusBar(this,true,true,R.color.colorFFF)
                        swichFragment(fragmentsArray[2])
                    }
                }
                R.id.fourFragment -> {
                    //消息
                    if(currentIndex!=3){
                        currentIndex=3
                        MyScreenUtils.setStatusBar(this,true,true,R.color.colorFFF)
                        swichFragment(fragmentsArray[3])
                    }
                }
                R.id.fiveFragment -> {
                    //中心
                    if(currentIndex!=4){
                        currentIndex=4
                        // The centre tab passes false as the third status-bar argument, while
                        // every other tab passes true.
                        MyScreenUtils.setStatusBar(this,true,false,R.color.colorFFF)
                        swichFragment(fragmentsArray[4])
                    }
                }
            }
            // Returning true lets the view mark the tapped item as selected.
            true
        }
        // Setting the selected id fires the listener above, which shows the home tab at startup.
        findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.firstFragment
    }

    //切换碎片
    private fun swichFragment(fragment: Fragment) {

        val fm = supportFragmentManager.beginTransaction()
        // A fragment that is already added is only shown while the previous one is hidden; if
        // currentFragment is null here, nothing is committed.
        if (fragment.isAdded) {
            currentFragment?.let {
                fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(fragment).hide(currentFragment!!).commit()
            }

        } else {
            // The first tab ever shown has no previous fragment to hide.
            if (currentFragment != null) {
                fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.container, fragment).hide(currentFragment!!).commit()
            } else {
                fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.container, fragment).commit()
            }
        }
        // The fragment is recorded right away, even though commit() applies the transaction later.
        currentFragment = fragment


    }

    //连按两次返回键退出app
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at time t shows the toast and records t; a second press at
            // t+1500 ms exits, while one at t+2500 ms shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - lastBackTimer > 2000) {
                lastBackTimer = System.currentTimeMillis()
                ToastUtils.showShort("再按一次退出应用")
            } else {
                MyActivityManage.exitApp()
            }
            // Back is always consumed, so the default finish never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    private var dialog:AlertDialog?=null
    private fun checkLocationPermission(){
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Request code 101 is reused for the settings round trip in showHintDialog, so both
        // results lead back to this check.
        PermissionUtils.checkPermission(this,permissions,101,object : PermissionCallBackListener{
            override fun grant() {
                location()
            }

            // A denial is only printed here; the settings prompt comes from
            // onRequestPermissionsResult.
            override fun denied(list: ArrayList<String>) {
                println("没有权限")
            }

        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read because one permission is requested, and an empty result
        // array is ignored.
        if(requestCode==101&&grantResults.isNotEmpty()){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                //有权限了重新请求
                location()
            }else{
                showHintDialog()
            }
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the settings screen re-runs the check, so a still-missing permission
        // leads to the prompt again.
        if(requestCode==101){
            println("权限设置界面回来再次检测权限")
            checkLocationPermission()
        }
    }

    private fun location(){
        // The listener is bound to this activity's lifecycle, which drives it through observer
        // callbacks.
        val myLocationListener = MyLocationListener(this,object : LocationCallBackListener {
            override fun onLocationSucceed(arg0: TencentLocation?) {
                LogUtils.log("mainActivity定位成功--->$arg0")
                // A successful fix goes on to the open-city check.
                isOpentCity(arg0!!)
            }

            override fun onLocationFail(arg0: String) {
                ToastUtils.showShort(arg0)
            }

        })
        lifecycle.addObserver(myLocationListener)
    }

    private fun showHintDialog(){
        // The dialog can't be cancelled, so the user must choose; confirming opens settings with
        // code 101, which onActivityResult picks up.
        dialog=AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setCancelable(false)
            .setMessage("需要使用定位权限,是否前往设置中开启!")
            .setPositiveButton("确定") { _, _ -> DeviceUtils.goSettingActivity(this, 101) }
            .setNegativeButton("取消") { dialog, _ -> dialog?.dismiss() }
            .show()

    }

    /**
     * Each call observes a fresh open-city request and compares the located city name to each
     * entry's full_name by exact string equality.
     */
    private fun isOpentCity(arg0: TencentLocation) {
        mainViewModel.getOpenCity().observe(this,{
            if(it.code==1){
                //获取开通城市成功
                it.data?.let {citys->
                    for(city in citys){
                        if(arg0.city==city.full_name){
                            LogUtils.log("首页定位城市是:${arg0.city}--->在开放城市列表中")

                            //找到定位开通的城市了就退出
                            if(SpUtils.saveLocationEntity(city))
                            LiveDataBus.get().with(Constant.NOTIFY_LOCATION)?.value=true
                            return@observe
                        }else{
                            // This is logged once for each entry before the match, or for every
                            // entry when none matches.
                            LogUtils.log("首页定位城市是:${arg0.city}--->不在开放城市列表中")
                        }
                    }
                }
            }else{
                //获取开通城市失败
                LogUtils.log("获取开通城市失败,设置默认城市")
            }
        })

    }

}
