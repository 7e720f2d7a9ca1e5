/*
 * Shows one line of a list at a time in a single TextView, as a one-item vlayout section, and
 * moves to the next line on a self-reposting main-thread Handler task. addLists fills the list and
 * rebinds, and binding shows the line at the current index. The loop starts on ON_RESUME, stops on
 * ON_PAUSE, and also follows setOnHiddenChange. The bound TextView is kept in a field so the task
 * can change its text between binds.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.lp.application.R
import com.lp.application.bean.HomeMarqueeBean
import com.lp.application.utils.MyScreenUtils

/**
 * 跑马灯 部分: one line at a time, the next one every MARQUEE_DELAY ms. Register it with the
 * fragment's lifecycle so the scrolling runs only while the fragment is resumed.
 */
class HomeMarqueeAdapter(var mContext: Activity) :
    DelegateAdapter.Adapter<HomeMarqueeAdapter.MarqueeViewHolder>(), LifecycleObserver {

    /**
     * Milliseconds between lines, used both for the first post after start and for every repost.
     */
    private val MARQUEE_DELAY = 3000L

    private val lists = ArrayList<HomeMarqueeBean>()

    // Index of the line on screen.
    private var index = 0

    private var marqueeView: TextView? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each run advances to the next line and reposts itself, so the loop keeps going, even on an
     * empty list, until stop removes it.
     */
    private val nextRunnable = object : Runnable {
        override fun run() {
            if (lists.isNotEmpty()) {
                // The modulo wraps to the start, e.g. 3 lines at index 2 gives (2 + 1) % 3 = 0.
                index = (index + 1) % lists.size
                showLine()
            }
            handler.postDelayed(this, MARQUEE_DELAY)
        }
    }

    /**
     * 刷新数据
     * @param isClean 是否清空原来的列表
     */
    fun addLists(tempList: ArrayList<HomeMarqueeBean>, isClean: Boolean) {
        if (isClean) {
            lists.clear()
            // Reset together with the clear, so index never points past the new list in showLine.
            index = 0
        }
        lists.addAll(tempList)
        // Rebinding the single item runs onBindViewHolder, which shows the line at the current
        // index.
        notifyDataSetChanged()
    }

    private fun showLine() {
        if (lists.isNotEmpty()) {
            // Before the first bind marqueeView is null, and the safe call then sets no text.
            marqueeView?.text = "${lists[index].name}  ${lists[index].mobile}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarqueeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.vlayout_marquee, parent, false)
        return MarqueeViewHolder(view)
    }

    override fun onBindViewHolder(holder: MarqueeViewHolder, position: Int) {
        // The newest bound TextView is the one the task writes into.
        marqueeView = holder.tvMarquee
        showLine()
    }

    override fun getItemCount(): Int {
        // Always one row: the lines take turns inside it instead of being separate items.
        return 1
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val helper = SingleLayoutHelper()
        // A 10 dp gap above the section, converted to pixels.
        helper.marginTop = MyScreenUtils.dp2px(10f)
        return helper
    }

    private fun start() {
        // Removed first so that two starts never run two loops.
        handler.removeCallbacks(nextRunnable)
        handler.postDelayed(nextRunnable, MARQUEE_DELAY)
    }

    private fun stop() {
        handler.removeCallbacks(nextRunnable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        stop()
    }

    /**
     * 碎片隐藏时暂停，显示时继续
     */
    fun setOnHiddenChange(hidden: Boolean) {
        if (hidden) stop() else start()
    }

    class MarqueeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMarquee: TextView = itemView.findViewById(R.id.tv_marquee)
    }
}
