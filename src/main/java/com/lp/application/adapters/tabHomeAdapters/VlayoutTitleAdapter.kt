/*
 * Renders a single section-header row holding a title and a "more" label. The caller supplies the
 * layout helper, so the hosting DelegateAdapter controls the row's placement and styling. The
 * title does double duty: it is shown in tv_title and is also matched in the click handler to
 * decide which screen the "more" label opens.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.lp.application.R
import com.lp.application.uis.activitys.shop.ShopTransferActivity
import com.lp.application.uis.activitys.shop.SuccessCaseActivity

class VlayoutTitleAdapter(
    var mContext: Activity, var layoutHelper: SingleLayoutHelper,
    var title: String
) : DelegateAdapter.Adapter<VlayoutTitleAdapter.TitleViewHolder>() {
    /**
     * Defaults to true, so the three-argument constructor always shows the right-hand label.
     */
    private var showRight: Boolean = true

    //是否显示右边部分
    constructor(mContext: Activity, layoutHelper: SingleLayoutHelper, title: String, showRightView: Boolean) : this(
        mContext,
        layoutHelper,
        title
    ) {
        // Runs after the primary constructor, replacing the default value set during
        // initialisation.
        this.showRight = showRightView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.vlayout_title, parent, false)
        return TitleViewHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Returns the same helper instance on each call rather than creating a new one.
        return layoutHelper
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        holder.tvTitle.text = title
        if (!showRight) {
            // INVISIBLE rather than GONE keeps the label's space, so the title sits in the same
            // place whether or not the right part is shown.
            holder.tvMore.visibility = View.INVISIBLE
        }
        holder.tvMore.setOnClickListener {
            // Only the two exact titles below navigate; any other title leaves the "more" click
            // with no effect.
            when (title) {
                "成功案例" -> {
                    val intent = Intent(mContext, SuccessCaseActivity::class.java)
                    mContext.startActivity(intent)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
                "猜你喜欢" -> {
                    val intent = Intent(mContext, ShopTransferActivity::class.java)
                    // ShopTransferActivity is started with "0" as the state extra and an empty
                    // search string.
                    intent.putExtra("state", "0")
                    intent.putExtra("search", "")
                    mContext.startActivity(intent)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvMore: TextView = itemView.findViewById(R.id.tv_more)
    }
}
