/*
 * Keeps the checked rows as positions in datas. Each tap in WindowLabelAdapter toggles one
 * position, and the 不限 row excludes all the others. refresh then hands the adapter the labels and
 * a copy of the set. Replacing the data empties the set, and on confirm the checked rows are read
 * back in list order.
 */
package com.lp.application.views

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.lp.application.bean.AssetsBean
import com.lp.application.interfaces.MultipleCallBackListener

/**
 * 互斥多选弹窗(期望区域): 可多选, 但"不限"与其它项互斥。
 * 确定时回传选中项的label和id(接口要的是区域ID拼接, 如 2,3,4), 各自按列表顺序用英文逗号拼接。
 */
class ExclusionWindow(mActivity: Activity, private val datas: ArrayList<AssetsBean>, title: String) :
    BottomPickWindow(mActivity, title) {

    private var listener: MultipleCallBackListener? = null
    private val checks = HashSet<Int>()
    /**
     * it is the tapped position. Example: with checks {1,2}, tapping row 0 (不限) gives {0}, and
     * tapping row 3 next gives {3}. Tapping a checked row unchecks it, so the set can end up
     * empty; onConfirm then passes two empty strings.
     */
    private val adapter = WindowLabelAdapter(mActivity) {
        if (checks.contains(it)) {
            checks.remove(it)
        } else {
            // 选"不限"清掉其它, 选其它清掉"不限"
            if (isUnlimited(it)) checks.clear() else checks.removeAll { index -> isUnlimited(index) }
            checks.add(it)
        }
        refresh()
    }

    init {
        setColumn(0, GridLayoutManager(mActivity, 3), adapter)
        refresh()
    }

    fun setListener(listener: MultipleCallBackListener) {
        this.listener = listener
    }

    fun notityDatasSourcesChange(list: ArrayList<AssetsBean>, clean: Boolean) {
        if (clean) datas.clear()
        datas.addAll(list)
        checks.clear()
        refresh()
    }

    fun showAssortyWindow(anchor: View) {
        show(anchor)
    }

    override fun onConfirm() {
        val checkDatas = datas.filterIndexed { index, _ -> checks.contains(index) }
        listener?.Confirm(checkDatas.joinToString(",") { it.label }, checkDatas.joinToString(",") { it.id })
    }

    private fun isUnlimited(index: Int) = datas[index].label == "不限"

    private fun refresh() {
        adapter.setLabels(datas.map { it.label }, HashSet(checks))
    }
}
