/*
 * Provides a one-item vlayout block holding a Material TabLayout with four fixed titles, and
 * reports the selected tab index to outside code through the listener lambda. The tabs and
 * MyTabLayoutListener are set up only on the first bind, guarded by the tabListener field, so
 * later rebinds leave the existing tabs and selection alone. The selected tab gets a custom
 * TextView styled bold at 15sp in color33D. The tab being left is set back to normal weight at
 * 12sp in color2E2.
 */
package com.lp.application.adapters.tabManageAdapters

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.google.android.material.tabs.TabLayout
import com.lp.application.R
import com.lp.application.utils.MyScreenUtils

class TablayoutAdapter : DelegateAdapter.Adapter<TablayoutAdapter.TablayoutVh> {
    var mContext: Context

    /**
     * Null until the first bind; once it is non-null, the tabs are not added again.
     */
    private var tabListener: MyTabLayoutListener? = null

    // 选中标签的位置交给外部
    var listener: ((Int) -> Unit)? = null

    /**
     * The order here fixes the index passed to listener, from 0 for 推荐 to 3 for 经营.
     */
    private val titleArray = arrayListOf("推荐", "选址", "转店", "经营")

    constructor(mContext: Context) {
        this.mContext = mContext
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TablayoutVh {
        val view = LayoutInflater.from(mContext).inflate(R.layout.vlayout_tablayout, parent, false)
        return TablayoutVh(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val helper = SingleLayoutHelper()
        // Gives a 10dp gap above the block and half a dp below, converted to pixels.
        helper.marginTop = MyScreenUtils.dp2px(10F)
        helper.marginBottom = MyScreenUtils.dp2px(0.5F)
        return helper
    }

    override fun onBindViewHolder(holder: TablayoutVh, position: Int) {
        if (tabListener == null) {
            tabListener = MyTabLayoutListener()
            // The listener is added before the tabs, so the automatic selection of the first tab
            // added to an empty TabLayout already reaches onTabSelected and listener receives 0.
            holder.tablayout.addOnTabSelectedListener(tabListener!!)
            holder.tablayout.removeAllTabs()
            for (text in titleArray) {
                holder.tablayout.addTab(holder.tablayout.newTab().setText(text))
            }
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    class TablayoutVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tablayout: TabLayout = itemView.findViewById(R.id.tablayout)
    }

    /**
     * TabLayout事件监听
     */
    inner class MyTabLayoutListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // Tabs that were never selected have no custom view, so this lookup yields null and
            // nothing is restyled.
            val view = tab?.customView?.findViewById<TextView>(R.id.tvId)
            view?.setTextColor(ContextCompat.getColor(mContext, R.color.color2E2))
            view?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            view?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                if (tab.customView == null) {
                    // The custom TextView is created on a tab's first selection and reused
                    // afterwards, found again through R.id.tvId.
                    tab.customView = TextView(mContext).apply { id = R.id.tvId }
                }
                val view = tab.customView?.findViewById<TextView>(R.id.tvId)
                // The text is set from titleArray because the custom view takes the place of the
                // tab's default label.
                view?.text = titleArray[tab.position]
                view?.gravity = Gravity.CENTER
                view?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                view?.setTextColor(ContextCompat.getColor(mContext, R.color.color33D))
                view?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                // Runs after styling on every selection, including the first automatic one;
                // nothing is called if no listener is set.
                listener?.invoke(tab.position)
            }
        }
    }
}
