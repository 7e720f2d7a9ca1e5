/*
 * Turns filterView into a bar of three tabs, each opening its own AreaGridsWindow under the whole
 * bar. A pick calls back into this class, which renames the tab through setTab and forwards the
 * pick to FilterManageListener. Lists arrive through the notify methods, which put a 不限 row first
 * when it is missing and reset the tab. The square and rent lists also swap id for value, so their
 * callbacks carry the value. The raw square and rent lists are kept so that a later area list can
 * replay them and reset those two tabs.
 */
package com.lp.application.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.lp.application.R
import com.lp.application.bean.AssetsBean

/**
 * 店铺列表的筛选条: 区域, 面积, 租金三个标签, 点开各自的下拉列表(AreaGridsWindow)。
 * 选中的label替换标签文字, "不限"恢复原标签; 页面销毁时关闭下拉。
 */
class FilterViewManage(var mActivity: Activity, var filterView: ViewGroup) : LifecycleObserver {

    private var listener: FilterManageListener? = null
    private val areaWindow = AreaGridsWindow(mActivity)
    private val sqWindow = AreaGridsWindow(mActivity)
    private val rentWindow = AreaGridsWindow(mActivity)
    private val tvArea: TextView
    private val tvSq: TextView
    private val tvRent: TextView
    private var sqDatas = ArrayList<AssetsBean>()
    private var rentDatas = ArrayList<AssetsBean>()
    /**
     * Stays false until the first area list arrives; from the second area list on,
     * notifyAreaDatasChange also resets the square and rent tabs.
     */
    private var areaNotified = false

    init {
        // 筛选条只放这三个标签
        filterView.removeAllViews()
        LayoutInflater.from(mActivity).inflate(R.layout.layout_filter_bar, filterView, true)
        tvArea = filterView.findViewById(R.id.tv_filter_area)
        tvSq = filterView.findViewById(R.id.tv_filter_square)
        tvRent = filterView.findViewById(R.id.tv_filter_rent)
        tvArea.setOnClickListener { areaWindow.showAsDropDown(filterView) }
        tvSq.setOnClickListener { sqWindow.showAsDropDown(filterView) }
        tvRent.setOnClickListener { rentWindow.showAsDropDown(filterView) }

        areaWindow.listener = object : AreaGridsWindow.OnAreaWindowListener {
            override fun filter(cityId: String, areaId: String, areaName: String) {
                setTab(tvArea, "区域", areaId, areaName)
                listener?.OnFilterArea(cityId, areaId)
            }
        }
        // 面积和租金列表的id位放的是value(见 notifySquareDatasChange)
        sqWindow.listener = object : AreaGridsWindow.OnAreaWindowListener {
            override fun filter(cityId: String, areaId: String, areaName: String) {
                setTab(tvSq, "面积", areaId, areaName)
                listener?.OnFilterSq(areaId)
            }
        }
        rentWindow.listener = object : AreaGridsWindow.OnAreaWindowListener {
            override fun filter(cityId: String, areaId: String, areaName: String) {
                setTab(tvRent, "租金", areaId, areaName)
                listener?.OnFilterRent(areaId)
            }
        }
    }

    fun setListener(listener: FilterManageListener) {
        this.listener = listener
    }

    /**
     * 地区列表在进入页面时下发, 切换城市时再下发; 切换城市时页面已清空全部筛选, 三个标签和选中项一起复原。
     */
    fun notifyAreaDatasChange(list: ArrayList<AssetsBean>) {
        areaWindow.notify(withUnlimited(list))
        setTab(tvArea, "区域", "", "")
        if (areaNotified) {
            notifySquareDatasChange(sqDatas)
            notifyRentDatasChange(rentDatas)
        }
        areaNotified = true
    }

    fun notifySquareDatasChange(list: ArrayList<AssetsBean>) {
        sqDatas = list
        // withUnlimited runs first, so the added 不限 row's empty value also becomes its id, and
        // picking it restores the tab name.
        sqWindow.notify(valueAsId(withUnlimited(list)))
        setTab(tvSq, "面积", "", "")
    }

    fun notifyRentDatasChange(list: ArrayList<AssetsBean>) {
        rentDatas = list
        rentWindow.notify(valueAsId(withUnlimited(list)))
        setTab(tvRent, "租金", "", "")
    }

    /**
     * Runs only once this object has been added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        areaWindow.dismiss()
        sqWindow.dismiss()
        rentWindow.dismiss()
    }

    // 没有"不限"时在最前面补一项, 值为空即不筛选
    private fun withUnlimited(list: ArrayList<AssetsBean>): ArrayList<AssetsBean> {
        if (list.any { it.label == "不限" }) return list
        // The added row has an empty id and value, the label 不限, and the pid of the first item, or
        // an empty pid when the list is empty.
        val datas = arrayListOf(AssetsBean("", list.firstOrNull()?.pid ?: "", "不限", ""))
        datas.addAll(list)
        return datas
    }

    // AreaGridsWindow 回传的是id, 面积租金要的是value("min,max")
    private fun valueAsId(list: ArrayList<AssetsBean>): ArrayList<AssetsBean> {
        // Example: a row with id 7 and value "50,100" becomes one with id "50,100", which
        // OnFilterSq then receives as its value.
        return ArrayList(list.map { AssetsBean(it.value, it.pid, it.label, it.value) })
    }

    private fun setTab(tv: TextView, name: String, value: String, label: String) {
        // An empty value shows the tab's own name in the first colour; any other value shows the
        // picked label in the second colour.
        tv.text = if (value.isEmpty()) name else label
        tv.setTextColor(ContextCompat.getColor(mActivity, if (value.isEmpty()) R.color.color3B3 else R.color.color33D))
    }

    interface FilterManageListener {
        fun OnFilterArea(cityId: String, areaId: String)
        fun OnFilterSq(value: String)
        fun OnFilterRent(value: String)
    }
}
