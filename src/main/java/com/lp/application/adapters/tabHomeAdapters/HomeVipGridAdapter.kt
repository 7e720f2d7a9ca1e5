/*
 * Shows the VIP entries as a four-column grid of icon-and-name cells inside a vlayout
 * DelegateAdapter, with one cell per VipBean in lists. Icons load through Glide at 44dp square,
 * and addlLists refreshes or extends the backing list before redrawing every cell.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide
import com.lp.application.R
import com.lp.application.bean.VipBean
import com.lp.application.utils.MyScreenUtils

class HomeVipGridAdapter(var mContext: Context, var lists: ArrayList<VipBean>) :
    DelegateAdapter.Adapter<HomeVipGridAdapter.VipGridViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipGridViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false)
        return VipGridViewHolder(view)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Four columns with 28dp horizontal and 11.5dp vertical gaps; for example, 6 entries fill one
     * row of four and a second row of two.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        val grid = GridLayoutHelper(4)
        grid.setAutoExpand(false)
        grid.setPaddingTop(MyScreenUtils.dp2px(16f))
        grid.setPaddingBottom(MyScreenUtils.dp2px(9.5f))
        grid.setVGap(MyScreenUtils.dp2px(11.5f))
        grid.setHGap(MyScreenUtils.dp2px(28f))
        grid.setBgColor(ContextCompat.getColor(mContext, R.color.colorFFF))
        return grid
    }

    override fun onBindViewHolder(holder: VipGridViewHolder, position: Int) {
        // Glide resizes the icon to 44dp square in pixels, and no error placeholder is set, unlike
        // the success-case strip.
        Glide.with(mContext).load(lists[position].url)
            .override(MyScreenUtils.dp2px(44f), MyScreenUtils.dp2px(44f))
            .into(holder.iv)
        holder.tv.setPadding(0, MyScreenUtils.dp2px(9f),0,0)
        holder.tv.text = lists[position].name
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    /**
     * isClean true replaces the contents and false appends them. notifyDataSetChanged then rebinds
     * every cell, because no changed range is tracked.
     */
    fun addlLists(tempList: ArrayList<VipBean>, isClean: Boolean) {
        if (isClean) {
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    /**
     * The holder caches the icon and name views, which come from the same item_grid layout the
     * other home grids inflate.
     */
    class VipGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv = itemView.findViewById<ImageView>(R.id.iv_grid)
        val tv = itemView.findViewById<TextView>(R.id.tv_grid)
    }
}
