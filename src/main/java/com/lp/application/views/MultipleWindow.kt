/*
 * The checked state lives in MoreAssortAdapter, which reports the checked labels comma-joined
 * after each tap; this class keeps them as a set of labels. On confirm, every row in datas whose
 * label is in the set is returned, in list order, with its label and value. Rows that share a
 * label are therefore picked together.
 */
package com.lp.application.views

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.lp.application.adapters.releaseAdapters.MoreAssortAdapter
import com.lp.application.bean.AssetsBean
import com.lp.application.interfaces.MultipleCallBackListener
import com.lp.application.utils.MyScreenUtils

/**
 * 多选弹窗: 确定时回传选中项的label和value, 各自按列表顺序用英文逗号拼接。
 */
class MultipleWindow(mActivity: Activity, private val datas: ArrayList<AssetsBean>, title: String) :
    BottomPickWindow(mActivity, title) {

    private var listener: MultipleCallBackListener? = null
    private val adapter = MoreAssortAdapter(mActivity, arrayListOf())
    private val checkLabels = HashSet<String>()

    init {
        // 适配器的项右边和下边各留15dp
        columns[0].setPadding(MyScreenUtils.dp2px(15f), MyScreenUtils.dp2px(15f), 0, 0)
        setColumn(0, GridLayoutManager(mActivity, 3), adapter)
        adapter.listener = object : MultipleCallBackListener {
            // 每次点击回传当前选中的label, 逗号拼接
            override fun Confirm(label: String, value: String) {
                checkLabels.clear()
                // Splitting an empty string on commas would yield one empty label, hence the
                // check.
                if (label.isNotEmpty()) checkLabels.addAll(label.split(","))
            }
        }
        adapter.addList(ArrayList(datas.map { it.label }), true)
    }

    fun setListener(listener: MultipleCallBackListener) {
        this.listener = listener
    }

    fun notityDatasSourcesChange(list: ArrayList<AssetsBean>, clean: Boolean) {
        if (clean) datas.clear()
        datas.addAll(list)
        // 适配器重置所有选中状态
        checkLabels.clear()
        // The adapter gets only the new list's labels and the same clean flag, mirroring the
        // change made to datas.
        adapter.addList(ArrayList(list.map { it.label }), clean)
    }

    fun showAssortyWindow(anchor: View) {
        show(anchor)
    }

    override fun onConfirm() {
        val checks = datas.filter { checkLabels.contains(it.label) }
        listener?.Confirm(checks.joinToString(",") { it.label }, checks.joinToString(",") { it.value })
    }
}
