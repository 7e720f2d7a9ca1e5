/*
 * Shows VipSetMealChildBean entries as rows with an icon and a name, built from the item_grid
 * layout. addList redraws everything after either replacing or appending data. onBindViewHolder
 * also clears the root background and resets its size, padding and text style on every bind.
 */
package com.lp.application.adapters.vipAdapters

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lp.application.R
import com.lp.application.bean.VipSetMealChildBean
import com.lp.application.utils.MyScreenUtils

/**
 * @describe vip
 */
class VipSetMealAdapter(var mContext: Activity, var lists: ArrayList<VipSetMealChildBean>) : RecyclerView.Adapter<VipSetMealAdapter.VipSetMealVh>() {
    /**
     * With isClean true the old entries are dropped before the new ones are added. In both cases
     * notifyDataSetChanged redraws all rows.
     */
    fun addList(tempList: ArrayList<VipSetMealChildBean>, isClean: Boolean) {
        if (isClean) lists.clear()
        this.lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipSetMealVh {
        return VipSetMealVh(LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false))
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: VipSetMealVh, position: Int) {
        // The background and layout params are reset on every bind, so whatever item_grid defines
        // is replaced each time.
        holder.rootView.background = null
        holder.rootView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        Glide.with(mContext).load(lists[position].icon)
                .override(MyScreenUtils.dp2px(50f), MyScreenUtils.dp2px(50f)).into(holder.iv)
        holder.tv.text = lists[position].name
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        holder.tv.setTextColor(Color.parseColor("#4D4D4D"))
        // The name gets 10dp of space above it and 33dp below it.
        holder.tv.setPadding(0, MyScreenUtils.dp2px(10f), 0, MyScreenUtils.dp2px(33f))
    }

    class VipSetMealVh(view: View) : RecyclerView.ViewHolder(view) {
        val iv: ImageView = view.findViewById(R.id.iv_grid)
        val tv: TextView = view.findViewById(R.id.tv_grid)
        val rootView: View = view.findViewById(R.id.itemView)
    }

}
