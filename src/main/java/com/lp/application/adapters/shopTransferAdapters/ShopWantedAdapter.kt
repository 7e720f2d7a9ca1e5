/*
 * Binds a list of wanted-shop items to a RecyclerView, showing a circular image, title, update
 * time, area, size and a rent budget. When the list is empty, one placeholder row from
 * layout_empty is shown instead. Data is filled or replaced through addLists. Tapping a row opens
 * ShopWantedDetailsActivity with the item's fid.
 */
package com.lp.application.adapters.shopTransferAdapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.bean.ShopInforBean
import com.lp.application.uis.activitys.details.ShopWantedDetailsActivity

/**
 * The Activity is needed for overridePendingTransition when a row is tapped, and lists is changed
 * in place by addLists.
 */
class ShopWantedAdapter(var mContext: Activity,var lists:ArrayList<ShopInforBean>):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Holds the child views of one item_winted row, looked up once when the row is inflated.
     */
    class ShopWantedVh(view:View):RecyclerView.ViewHolder(view){
        val ivWanted = view.findViewById<ImageView>(R.id.iv_wanted)
        val tvTitle = view.findViewById<TextView>(R.id.tv_wand_title)
        val tvArea = view.findViewById<TextView>(R.id.tv_wanted_area)
        val tvSq = view.findViewById<TextView>(R.id.tv_wanted_square)
        val tvRent = view.findViewById<TextView>(R.id.tv_wanted_rent)
        val tvTime = view.findViewById<TextView>(R.id.tv_wand_time)
        val rootView = view.findViewById<View>(R.id.ll_root)
    }
    //add
    fun addLists(tempList:ArrayList<ShopInforBean>,isClean:Boolean){
        if(isClean){
            this.lists.clear()
        }
        this.lists.addAll(tempList)
        this.notifyDataSetChanged()
    }
    //getDatasSource
    val datasSource get() = lists
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 is the empty-state row, and its anonymous holder is never bound.
        if(viewType==0){
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent,false)
            return  object :RecyclerView.ViewHolder(view){}
        }else{
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_winted, parent,false)
            return ShopWantedVh(view)
        }
    }

    override fun getItemCount(): Int {
        // With no items the count is 1, so the placeholder row still appears.
        return if(lists.size==0){
            1
        }else{
            lists.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // One type covers every data row, and type 0 appears only when lists is empty.
        if(lists.size==0){
            return 0
        }else{
            return 1
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips the placeholder holder, since only ShopWantedVh rows carry data.
        if (holder is ShopWantedVh){
            // CircleCrop shapes the image into a circle, and icon_placeholder covers failed loads.
            Glide.with(mContext).load(lists[position].img).apply(RequestOptions.bitmapTransform(CircleCrop())).error(R.mipmap.icon_placeholder).into(holder.ivWanted)
            holder.tvTitle.text = lists[position].title
            holder.tvTime.text = lists[position].update_time_text
            holder.tvArea.text = "区域: ${lists[position].path_name}"
            holder.tvSq.text = "面积: ${lists[position].square_text}"
            // Only the rent value sits inside the font tag, so only that part is drawn in red and
            // its prefix keeps the default colour.
            holder.tvRent.text = Html.fromHtml("租金预算: <font color='#FF3333'>${lists[position].rent_text}</font>")
            // Only fid is passed to the detail screen; unlike the filter adapter, no state extra
            // is sent.
            holder.rootView.setOnClickListener {
                val intent = Intent(mContext, ShopWantedDetailsActivity::class.java)
                intent.putExtra("fid",lists[position].fid)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
            }
        }
    }
}
