/*
 * Gives every bottom picker a popup with a title, up to three list columns, cancel and confirm.
 * Subclasses call setColumn to show and wire a column, call show to open the popup, and implement
 * onConfirm. WindowLabelAdapter is the column adapter: it reports a tapped position through
 * onPick, and only the owner's next setLabels changes which item is highlighted. Registered as a
 * lifecycle observer, the window dismisses itself on ON_DESTROY.
 */
package com.lp.application.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R

/**
 * 底部选择弹窗的共同部分: 标题, 至多三列列表, 取消/确定。
 * 确定时先调 onConfirm 再关闭; 作为生命周期观察者, 页面销毁时关闭。
 */
abstract class BottomPickWindow(mActivity: Activity, title: String) : PopupWindow(), LifecycleObserver {

    // 三列列表, 只有第一列默认可见
    protected val columns: List<RecyclerView>

    init {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.pop_pick_window, null)
        // Full width across the bottom of the window, with height fitted to the content.
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 可获取焦点, 返回键和点外面都会关闭
        this.isFocusable = true
        // Transparent, so only the inflated layout's own background shows.
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.contentView = view
        view.findViewById<TextView>(R.id.tv_window_title).text = title
        view.findViewById<View>(R.id.tv_window_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.tv_window_confirm).setOnClickListener {
            // onConfirm runs before dismiss, while the subclass indexes still hold the selection.
            onConfirm()
            dismiss()
        }
        // The order is fixed: columns[0], columns[1] and columns[2] are recy_window1, recy_window2
        // and recy_window3, and subclasses index into this list.
        columns = listOf(R.id.recy_window1, R.id.recy_window2, R.id.recy_window3).map {
            view.findViewById<RecyclerView>(it)
        }
    }

    //确定时 回调选中项
    protected abstract fun onConfirm()

    protected fun setColumn(index: Int, manager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>) {
        // Only columns passed here are made visible. The others keep the visibility set in the
        // layout.
        columns[index].visibility = View.VISIBLE
        columns[index].layoutManager = manager
        columns[index].adapter = adapter
    }

    //从anchor所在窗口底部弹出
    protected fun show(anchor: View) {
        // The isShowing check keeps repeated calls from opening the popup a second time.
        if (!isShowing) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Closes the popup when the observed lifecycle is destroyed, so it does not stay attached
        // to that window.
        dismiss()
    }
}

/**
 * 选择弹窗的文字项: 选中的绿框绿字, 其它灰框灰字; 点击把位置交给 onPick, 选中状态由弹窗决定。
 */
class WindowLabelAdapter(var mContext: Context, private val onPick: (Int) -> Unit) :
    RecyclerView.Adapter<WindowLabelAdapter.LabelVh>() {

    /**
     * Replaced as a whole by setLabels and never changed here.
     */
    private var labels: List<String> = arrayListOf()
    private var checked: Set<Int> = setOf()

    fun setLabels(labels: List<String>, checked: Set<Int>) {
        this.labels = labels
        this.checked = checked
        // Rebinds every row, so the old highlighted item loses its style too.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelVh {
        return LabelVh(LayoutInflater.from(mContext).inflate(R.layout.item_window_label, parent, false))
    }

    override fun getItemCount(): Int = labels.size

    override fun onBindViewHolder(holder: LabelVh, position: Int) {
        holder.tv.text = labels[position]
        // 复用的item保留旧样式, 两种都要设
        if (checked.contains(position)) {
            holder.tv.setBackgroundResource(R.drawable.border_green)
            holder.tv.setTextColor(ContextCompat.getColor(mContext, R.color.color00D))
        } else {
            holder.tv.setBackgroundResource(R.drawable.border_gray)
            holder.tv.setTextColor(ContextCompat.getColor(mContext, R.color.color656))
        }
        holder.tv.setOnClickListener {
            // Read when the tap happens, so the position stays right if items moved after binding.
            // NO_POSITION, for a row being removed, is ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) onPick(holder.adapterPosition)
        }
    }

    class LabelVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.tv_window_label)
    }
}
