/*
 * checkIndex is the one checked row, or -1 for none. Each tap replaces it, and refresh sends the
 * labels with it as a one-element set. Replacing the data resets it to -1.
 */
package com.lp.application.views

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.lp.application.bean.AssetsBean
import com.lp.application.interfaces.SingleCallBackListener

/**
 * 单选弹窗: 确定时回传选中项的label和value; 没选时不回调。
 */
class SingleWindow(mActivity: Activity, private val datas: ArrayList<AssetsBean>, title: String) :
    BottomPickWindow(mActivity, title) {

    private var listener: SingleCallBackListener? = null
    private var checkIndex = -1
    private val adapter = WindowLabelAdapter(mActivity) {
        checkIndex = it
        refresh()
    }

    init {
        setColumn(0, GridLayoutManager(mActivity, 3), adapter)
        refresh()
    }

    fun setListener(listener: SingleCallBackListener) {
        this.listener = listener
    }

    fun notityDatasSourcesChange(list: ArrayList<AssetsBean>, clean: Boolean) {
        if (clean) datas.clear()
        datas.addAll(list)
        checkIndex = -1
        refresh()
    }

    fun showAssortyWindow(anchor: View) {
        show(anchor)
    }

    override fun onConfirm() {
        // getOrNull turns -1, or an index past a list that has shrunk, into no callback.
        datas.getOrNull(checkIndex)?.let {
            listener?.Confirm(it.label, it.value)
        }
    }

    private fun refresh() {
        // With checkIndex -1 the set holds -1, which matches no row, so nothing shows as checked.
        adapter.setLabels(datas.map { it.label }, setOf(checkIndex))
    }
}
