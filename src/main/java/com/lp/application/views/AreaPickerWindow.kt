/*
 * Holds three indexes that pick a path through the province, city and district tree in
 * Constant.AREA_LIST. Picking in a column sets that column's index and resets the lower levels to
 * 0. It then refreshes all three columns and scrolls the reset ones to the top. refresh and
 * onConfirm both walk the same path from the current indexes.
 */
package com.lp.application.views

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lp.application.base.Constant
import com.lp.application.bean.ChildAreaBean
import com.lp.application.interfaces.AreaCallBackListener

/**
 * 省市区三级联动弹窗, 数据是 MyIntentService 从 area.json 读进 Constant.AREA_LIST 的树。
 * 没有下一级时回传 null。
 */
class AreaPickerWindow(mActivity: Activity) : BottomPickWindow(mActivity, "请选择区域") {

    /**
     * Null until setListener is called. onConfirm then reports nothing.
     */
    private var listener: AreaCallBackListener? = null
    private var provinceIndex = 0
    private var cityIndex = 0
    private var districtIndex = 0
    /**
     * A new province sends city and district back to their first items, e.g. (3, 2, 5) and a pick
     * of province 1 gives (1, 0, 0).
     */
    private val provinceAdapter = WindowLabelAdapter(mActivity) {
        provinceIndex = it
        cityIndex = 0
        districtIndex = 0
        refresh()
        columns[1].scrollToPosition(0)
        columns[2].scrollToPosition(0)
    }
    /**
     * A new city resets only the district.
     */
    private val cityAdapter = WindowLabelAdapter(mActivity) {
        cityIndex = it
        districtIndex = 0
        refresh()
        columns[2].scrollToPosition(0)
    }
    private val districtAdapter = WindowLabelAdapter(mActivity) {
        districtIndex = it
        refresh()
    }

    init {
        setColumn(0, LinearLayoutManager(mActivity), provinceAdapter)
        setColumn(1, LinearLayoutManager(mActivity), cityAdapter)
        setColumn(2, LinearLayoutManager(mActivity), districtAdapter)
    }

    fun setListener(listener: AreaCallBackListener) {
        this.listener = listener
    }

    fun showPCAWindow(anchor: View) {
        // 地区数据在后台线程读入, 每次弹出时再取
        refresh()
        show(anchor)
    }

    override fun onConfirm() {
        // getOrNull gives null instead of throwing, e.g. an empty AREA_LIST gives a null province
        // and so empty city and district lists.
        val province = Constant.AREA_LIST.getOrNull(provinceIndex)
        val city = childs(province).getOrNull(cityIndex)
        listener?.Confirm(province, city, childs(city).getOrNull(districtIndex))
    }

    private fun refresh() {
        val province = Constant.AREA_LIST.getOrNull(provinceIndex)
        val city = childs(province).getOrNull(cityIndex)
        // Each column highlights only its current index.
        provinceAdapter.setLabels(Constant.AREA_LIST.map { it.label }, setOf(provinceIndex))
        cityAdapter.setLabels(childs(province).map { it.label }, setOf(cityIndex))
        districtAdapter.setLabels(childs(city).map { it.label }, setOf(districtIndex))
    }

    // 数据来自Gson, child可能为null
    private fun childs(bean: ChildAreaBean?): List<ChildAreaBean> {
        val child: List<ChildAreaBean>? = bean?.child
        return child ?: listOf()
    }
}
