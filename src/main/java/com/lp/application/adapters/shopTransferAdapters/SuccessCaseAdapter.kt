/*
 * Shows the shop cases as a list of cards, or a single empty placeholder row when there are no
 * cases. getItemCount and getItemViewType both check only whether lists is empty. For an empty
 * list they give one row of type 0, which onCreateViewHolder inflates into a bare holder and
 * onBindViewHolder leaves alone. Otherwise each row is a SuccessVh with image, title and view
 * count, and tapping it opens WebViewActivity for that case.
 */
package com.lp.application.adapters.shopTransferAdapters

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.bean.ShopInforBean
import com.lp.application.uis.activitys.details.WebViewActivity

/**
 * 适配器
 * 入驻案例
 */
class SuccessCaseAdapter(var mContext: Activity, var lists: ArrayList<ShopInforBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Looks up the item_guess views once per holder, so binding does not search the view tree
     * again.
     */
    class SuccessVh(view: View) : RecyclerView.ViewHolder(view){
        val iv = itemView.findViewById<ImageView>(R.id.iv_guess)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_guess_title)
        val ll_type = itemView.findViewById<LinearLayout>(R.id.ll_type)
        val rootView = itemView.findViewById<View>(R.id.shop_info_root_view)
    }

    /**
     * Mutates the adapter's own list in place: isClean true replaces the contents and false
     * appends to them, then every row is redrawn.
     */
    fun addLists(tempList : ArrayList<ShopInforBean>,isClean : Boolean){
        if(isClean) lists.clear()
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, not a copy, so direct edits to it skip adapter
     * notification.
     */
    fun getDatasSource() : ArrayList<ShopInforBean> = lists

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view type 0: empty placeholder layout
        if(viewType == 0){
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty,parent,false)
            // A bare anonymous holder is enough because onBindViewHolder only binds SuccessVh.
            return object : RecyclerView.ViewHolder(view){}
        }else{
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_guess,parent,false)
            return SuccessVh(view)
        }
    }

    /**
     * An empty list still reports one row so the placeholder shows; for example 0 cases give 1 and
     * 3 cases give 3.
     */
    override fun getItemCount(): Int = if(lists.size == 0) 1 else lists.size

    /**
     * The type never depends on position, so all rows share one type at a time.
     */
    override fun getItemViewType(position: Int): Int {
        if(lists.size == 0){
            return 0
        }
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SuccessVh) {
            val options = RequestOptions.bitmapTransform(RoundedCorners(10))
            Glide.with(mContext).load(lists[position].img).apply(options).error(R.mipmap.icon_placeholder).into(holder.iv)
            holder.tvTitle.setText(lists[position].title)
            // Recycled holders keep the label from their last binding, so it is removed before a
            // new view-count label is added.
            holder.ll_type.removeAllViews()
            val textView = TextView(mContext)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,8f)
            textView.setTextColor(mContext.resources.getColor(R.color.color999))
            textView.setText(lists[position].view_count_text)
            holder.ll_type.addView(textView)
            // Passes sid under "id" and "from" = "success" to WebViewActivity, with the screen
            // sliding in from the right.
            holder.rootView.setOnClickListener {
                var intent = Intent(mContext,WebViewActivity::class.java)
                intent.putExtra("id",lists[position].sid)
                intent.putExtra("from","success")
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
            }
        }
    }
}
