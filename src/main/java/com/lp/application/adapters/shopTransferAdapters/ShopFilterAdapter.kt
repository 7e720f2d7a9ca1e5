/*
 * Binds a list of shop items to a RecyclerView, one card per item, showing an image, title,
 * address, price and area, a row of type tags, a status label and a verification badge. When the
 * list is empty, one placeholder row from layout_empty is shown instead. Callers fill or replace
 * the data through addLists, which redraws the whole list. Tapping a card opens
 * ShopTransferDetailsActivity with that item's sid and state.
 */
package com.lp.application.adapters.shopTransferAdapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.bean.ShopInforBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.utils.MyScreenUtils

/**
 * mContext must be an Activity, not just a Context, because the click handler calls
 * overridePendingTransition on it. The lists passed in is used directly and changed in place by
 * addLists.
 */
class ShopFilterAdapter(var mContext: Activity, var lists:ArrayList<ShopInforBean>):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Looks up each child view once per inflated item_guess row, so binding a recycled row does
     * not repeat findViewById.
     */
    class FilterVh(itemView: View): RecyclerView.ViewHolder(itemView){
        val iv = itemView.findViewById<ImageView>(R.id.iv_guess)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_guess_title)
        val tvAddress = itemView.findViewById<TextView>(R.id.tv_guess_address)
        val tvDesc = itemView.findViewById<TextView>(R.id.tv_guress_price)
        val llType = itemView.findViewById<LinearLayout>(R.id.ll_type)
        val rootView = itemView.findViewById<View>(R.id.ll_root)
        val tvSign = itemView.findViewById<TextView>(R.id.tv_transfer_sign)
        val ivAuthentication = itemView.findViewById<ImageView>(R.id.iv_authentication_label)
    }
    /**
     * One LayoutParams object is shared by every tag TextView this adapter creates; the init block
     * gives it a 4dp end margin so tags in llType are spaced apart.
     */
    private val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    init {
        lp.marginEnd = MyScreenUtils.dp2px(4f)
    }

    //add
    fun addLists(tempList:ArrayList<ShopInforBean>,isClean:Boolean){
        if(isClean){
            this.lists.clear()
        }
        this.lists.addAll(tempList)
        this.notifyDataSetChanged()
    }
    //get
    val datasSource get() = lists
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 gets a bare anonymous holder that onBindViewHolder skips, because it is not a
        // FilterVh.
        if(viewType==0){
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent,false)
            return  object :RecyclerView.ViewHolder(view){}
        }else{
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_guess, parent,false)
            return FilterVh(view)
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the placeholder can be drawn. For example, 0
        // items gives 1 row and 3 items give 3 rows.
        return if(lists.size==0){
            1
        }else{
            lists.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, never on position. That matches
        // getItemCount, which keeps the placeholder as the only row when the list is empty.
        if(lists.size==0){
            return 0
        }else{
            return 1
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterVh){
            val options = RequestOptions.bitmapTransform(RoundedCorners(10))
            // The image gets rounded corners with a radius of 10 pixels, and icon_placeholder is
            // shown if the load fails.
            Glide.with(mContext).load(lists[position].img).apply(options).error(R.mipmap.icon_placeholder).into(holder.iv)
            // is_v is compared as a string, so only "1" shows the badge; null or any other value
            // hides it.
            if(lists[position].is_v=="1"){
                holder.ivAuthentication.visibility=View.VISIBLE
            }else{
                holder.ivAuthentication.visibility=View.GONE
            }
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
            holder.tvTitle.text = lists[position].title
            holder.tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
            holder.tvAddress.text = lists[position].path_name
            holder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
            // The rent text and square text are joined by two non-breaking spaces, and the square
            // text is drawn in grey.
            holder.tvDesc.text = Html.fromHtml(lists[position].rent_text + "&#160;&#160;" + "<font color='#A7A8AE'>" + lists[position].square_text + "<font>")
            // A recycled holder still holds the previous item's tags, so they are cleared before
            // the new ones are added.
            holder.llType.removeAllViews()
            // A null shop_type adds no tags, and empty strings in it are skipped.
            lists[position].shop_type?.forEach {
                if(it.isNotEmpty()) {
                    val textView = TextView(mContext)
                    textView.text = it
                    textView.layoutParams = lp
                    textView.gravity = Gravity.CENTER
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,8f)
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color9A9))
                    textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF5F))
                    textView.setPadding(MyScreenUtils.dp2px(5f), MyScreenUtils.dp2px(3f), MyScreenUtils.dp2px(5f), MyScreenUtils.dp2px(3f))
                    holder.llType.addView(textView)
                }
            }
            // The listener is set again on every bind. The sid and state extras are read from
            // lists when the tap happens, and then a right-to-left slide replaces the default
            // transition.
            holder.rootView.setOnClickListener {
                val intent = Intent(mContext, ShopTransferDetailsActivity::class.java)
                intent.putExtra("sid",lists[position].sid)
                intent.putExtra("state",lists[position].state)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
            }
            if (lists[position].sign!=null){
                holder.tvSign.text = lists[position].sign
                println("标签状态--->${lists[position].sign}")
                // Each of the five known labels gets its own colour or image background. Any other
                // value, like a null sign, hides the label but keeps its space (INVISIBLE, not GONE).
                when (lists[position].sign){
                    "新上"->{
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#01D2BB"))
                    }
                    "锁定"->{
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundResource(R.mipmap.label_locked)
                    }
                    "热门"->{
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundResource(R.mipmap.label_hot)
                    }
                    "置顶"->{
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundResource(R.mipmap.label_top)
                    }
                    "专享"->{
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#F85922"))
                    }else->{
                    holder.tvSign.visibility = View.INVISIBLE
                }
                }
            }else{
                holder.tvSign.visibility = View.INVISIBLE
            }
        }
    }
}
