/*
 * Shows a user's collected shops in a RecyclerView and falls back to a single empty-state row when
 * the list is empty. The adapter keeps working on the list passed in: addList and remove change it
 * and then send the matching change notices. Bound rows load a rounded image with Glide, fill in
 * the text and rebuild the tag labels. Delete and detail taps go to an optional
 * CollectOnClickListener with the shop's sid and its position at bind time.
 */
package com.lp.application.adapters.centerAdapters

import android.content.Context
import android.text.Html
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
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyScreenUtils

class MyCollectAdapter(var mContext: Context, var lists: ArrayList<ShopInforBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While null, taps on delete or on the row do nothing.
     */
    var listener: CollectOnClickListener? = null

    /**
     * Returns the adapter's own list, so changes made through it reach the adapter without any
     * notification.
     */
    val dataSources: ArrayList<ShopInforBean>
        get() = lists

    /**
     * With isClean true the new items replace the current ones; with false they are appended.
     * Either way the whole list is redrawn once.
     */
    fun addList(tempList: ArrayList<ShopInforBean>, isClean: Boolean) {

        if (isClean) {
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    /**
     * Position must be a valid index in lists.
     */
    fun remove(position: Int) {
        lists.removeAt(position)
        // The last item gives way to the empty-state row, which is announced as changed, not removed.
        if (lists.isEmpty()) notifyItemChanged(position) else notifyItemRemoved(position)// 通知数据与界面重新绑定
        // Rows after the removed one now sit at lower indices, and their click lambdas captured
        // the old ones, so they are rebound.
        notifyItemRangeChanged(position, lists.size)// 通知数据与界面重新绑定
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View type 0 is the empty layout in an anonymous holder that onBindViewHolder never fills
        // in.
        return if (viewType == 0) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)
            object : RecyclerView.ViewHolder(view) {}
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false)

            CollectVh(view)
        }

    }

    override fun getItemCount(): Int {
        // An empty list still reports one item, for the placeholder: 0 shops give 1 row, 3 shops
        // give 3 rows.
        return if (lists.size == 0) {
            1
        } else lists.size

    }

    override fun getItemViewType(position: Int): Int {

        // The type depends only on whether the list is empty, so every row shares the same type.
        return if (lists.size == 0) {
            0// 显示没有数据的界面
        } else 1

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is CollectVh) {
            // Corners are rounded by 10 pixels, and a failed load shows the placeholder icon.
            val options = RequestOptions.bitmapTransform(RoundedCorners(10))
            Glide.with(mContext)
                    .load(lists[position].img)
                    .apply(options)
                    .error(R.mipmap.icon_placeholder)
                    .into(holder.ivCollect)

            holder.tvCollectName.text = lists[position].title
            holder.tvCollectAddress.text = lists[position].path_name
            // Rent text comes first, then square text in grey inside a font tag.
            holder.tvCollectDesc.text = Html.fromHtml(lists[position].rent_text + "   <font color='#ADADAD'> " + lists[position].square_text + "</font>")
            // Recycled holders still carry the labels of their previous item
            holder.llType.removeAllViews()
            val shopType = lists[position].shop_type
            if (shopType != null) {
                for (type in shopType) {
                    // Blank entries add no label. A null list leaves the row without labels.
                    if (type.isNotEmpty()) {

                        val textView = TextView(mContext)
                        textView.text = type
                        // Every label shares the same layout params instance.
                        textView.layoutParams = lp
                        textView.gravity = Gravity.CENTER
                        textView.textSize = 8f
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color9A9))
                        textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF5F))
                        textView.setPadding(MyScreenUtils.dp2px(5f), MyScreenUtils.dp2px(3f), MyScreenUtils.dp2px(5f), MyScreenUtils.dp2px(3f))
                        holder.llType.addView(textView)
                    }
                }
            }


            holder.tvDelCollect.setOnClickListener {
                // Taps that FastClickUtils flags as too fast are ignored.
                if (!FastClickUtils.isFastClick()) {
                    listener?.del(lists[position].sid, position)
                }
            }

            holder.rootView.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    listener?.details(lists[position].sid, position)
                }
            }
        }

    }

    /**
     * Initialised when the adapter is built, so it is ready before the first bind even though it
     * is declared later. It adds a 4dp gap after each label.
     */
    private val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        this.marginEnd = MyScreenUtils.dp2px(4f)
    }

    /**
     * Looks up the child views once for each holder, so binds do not search the view tree again.
     */
    class CollectVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCollect = itemView.findViewById<ImageView>(R.id.iv_iconk)
        val tvCollectName = itemView.findViewById<TextView>(R.id.tv_collect_name)
        val tvCollectAddress = itemView.findViewById<TextView>(R.id.tv_collect_address)
        val tvCollectDesc = itemView.findViewById<TextView>(R.id.tv_collect_desc)
        val llType = itemView.findViewById<LinearLayout>(R.id.ll_label)
        val tvDelCollect = itemView.findViewById<TextView>(R.id.tv_del_collect)
        val rootView = itemView.findViewById<View>(R.id.root_view_)
    }

    /**
     * Receives the shop's sid and the row position captured at bind time.
     */
    interface CollectOnClickListener {
        fun details(cid: String, position: Int)
        fun del(cid: String, position: Int)
    }


}
