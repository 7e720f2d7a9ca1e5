/*
 * Shows VipBean entries as items that each pair a 22dp icon, loaded by Glide from url, with the
 * entry's name. addList either replaces or extends the backing list and then redraws every item.
 */
package com.lp.application.adapters.shopTransferAdapters

import android.content.Context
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
import com.lp.application.bean.VipBean
import com.lp.application.utils.MyScreenUtils

class FacilityAdapter(var mContext: Context, var lists: ArrayList<VipBean>) :
    RecyclerView.Adapter<FacilityAdapter.FacilityVh>() {

    class FacilityVh(view: View) : RecyclerView.ViewHolder(view) {
        val iv_grid: ImageView = view.findViewById(R.id.iv_grid)
        val tv_grid: TextView = view.findViewById(R.id.tv_grid)
        val rootView: View = view.findViewById(R.id.itemView)
    }


    /**
     * With isClean false, the new entries are appended after the existing ones; in both cases the
     * list object passed to the constructor is the one changed.
     */
    fun addList(tempList: ArrayList<VipBean>, isClean: Boolean) {
        if (isClean) lists.clear()
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacilityVh {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false)
        return FacilityVh(view)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: FacilityVh, position: Int) {
        // Each item fills the parent's width and leaves a 7dp gap below it.
        val params =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = MyScreenUtils.dp2px(7f)
        holder.rootView.layoutParams = params
        // override makes Glide load the image at 22dp square rather than at the ImageView's size.
        Glide.with(mContext).load(lists[position].url)
            .override(MyScreenUtils.dp2px(22f), MyScreenUtils.dp2px(22f)).into(holder.iv_grid)
        holder.tv_grid.text = lists[position].name
        // The text style is set again on every bind, so these values replace whatever item_grid
        // declares: 12sp, colour #464046, and 6dp of space above the text.
        holder.tv_grid.setTextColor(Color.parseColor("#464046"))
        holder.tv_grid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        holder.tv_grid.setPadding(0, MyScreenUtils.dp2px(6f), 0, 0)
    }
}
