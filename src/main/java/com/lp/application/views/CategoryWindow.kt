/*
 * A two-level picker over datas: the left column lists the top categories and the right column
 * lists the children of the chosen one. Each pick updates firstIndex or secondIndex and redraws
 * both columns through refresh. notifyDatasChange swaps in new data and resets both indexes. On
 * confirm the listener gets the whole list and both indexes.
 */
package com.lp.application.views

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lp.application.bean.CategoryBean
import com.lp.application.bean.CategoryChildBean
import com.lp.application.interfaces.CategoryCallBackListener

/**
 * 行业分类二级联动弹窗: 左列一级, 右列所选一级的子类; 确定时回传整个列表和两级下标。
 */
class CategoryWindow(mActivity: Activity, private val datas: ArrayList<CategoryBean>) :
    BottomPickWindow(mActivity, "请选择行业分类") {

    private var listener: CategoryCallBackListener? = null
    private var firstIndex = 0
    private var secondIndex = 0
    private val firstAdapter = WindowLabelAdapter(mActivity) {
        // 换一级时二级回到第一项
        firstIndex = it
        secondIndex = 0
        refresh()
        columns[1].scrollToPosition(0)
    }
    private val secondAdapter = WindowLabelAdapter(mActivity) {
        secondIndex = it
        refresh()
    }

    init {
        setColumn(0, LinearLayoutManager(mActivity), firstAdapter)
        setColumn(1, LinearLayoutManager(mActivity), secondAdapter)
        // The first fill happens here, so the columns have labels before the first show.
        refresh()
    }

    fun setListener(listener: CategoryCallBackListener) {
        this.listener = listener
    }

    fun notifyDatasChange(list: ArrayList<CategoryBean>, clean: Boolean) {
        if (clean) datas.clear()
        datas.addAll(list)
        // Reset because the old indexes may point past the new list.
        firstIndex = 0
        secondIndex = 0
        refresh()
    }

    fun showCategoryWindow(anchor: View) {
        show(anchor)
    }

    override fun onConfirm() {
        // The indexes are passed as they are, e.g. 0 and 0 even when datas is empty.
        listener?.Confirm(datas, firstIndex, secondIndex)
    }

    private fun refresh() {
        // 数据来自Gson, child可能为null
        val child: List<CategoryChildBean>? = datas.getOrNull(firstIndex)?.child
        firstAdapter.setLabels(datas.map { it.label }, setOf(firstIndex))
        secondAdapter.setLabels((child ?: listOf()).map { it.label }, setOf(secondIndex))
    }
}
