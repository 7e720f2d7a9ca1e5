/*
 * Shows a list of published listings as RecyclerView rows, with a single placeholder row when the
 * list is empty. getItemCount and getItemViewType switch to that placeholder only when the list
 * has no items, and onCreateViewHolder inflates either the empty layout or an item row to match.
 * onBindViewHolder fills each item row from the ShopInforBean at that position; the state passed
 * to the constructor decides which image, status text and tag fields are read. Button taps go to
 * the optional OnClickReleaseListener with the item and its bound position. addList and del change
 * the shared list and send the matching RecyclerView notifications.
 */
package com.lp.application.adapters.releaseAdapters

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.bean.ShopInforBean
import com.lp.application.interfaces.OnClickReleaseListener
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyScreenUtils

/**
 * description:发布 我的 adapter
 */
class MyReleaseAdapter(var mContext:Context,var state:String,var lists: ArrayList<ShopInforBean>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    //按钮监听
    var listener: OnClickReleaseListener? = null

    /**
     * Returns the adapter's own backing list, not a copy, so changes made by the caller alter what
     * the adapter shows without any notification.
     */
    fun getDatasSouce():ArrayList<ShopInforBean>{
       return  lists
    }

    //LinearLayout.LayoutParams
    private val lp =  LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

    /**
     * 加载更多数据
     */
    fun  addList( tempList:ArrayList<ShopInforBean>,isClean:Boolean){
        // With isClean the new page replaces the current rows; otherwise it is appended. With 10
        // rows shown, addList of 5 items gives 15 rows when isClean is false and 5 when it is
        // true.
        if (isClean){
            lists.clear()
        }
        lists.addAll(tempList)
        // A full refresh also covers a switch between the empty placeholder row and real rows,
        // which changes the view type at position 0.
        notifyDataSetChanged()
    }

    /**
     *  删除并刷新
     */
    fun  del(position:Int){
        // position must be a valid data index. Removing the last item leaves an empty list, and
        // the empty-state row then takes its place: a change, not a removal.
        lists.removeAt(position)
        // Example: with one item left, del(0) empties the list, but getItemCount still reports 1,
        // so row 0 is changed into the placeholder rather than removed.
        if (lists.isEmpty()) notifyItemChanged(position) else notifyItemRemoved(position)
        // The click handlers capture the position they were bound with, so rows from position
        // onward are rebound to give them their new indexes.
        notifyItemRangeChanged(position,lists.size)
    }

    /**
     * This init block runs after the lp initializer above it, because Kotlin runs property
     * initializers and init blocks in declaration order, so lp already exists here. Every tag
     * TextView shares this one LayoutParams object and so gets the same 2dp end margin.
     */
    init {
        lp.marginEnd = MyScreenUtils.dp2px(2f)
    }

    /**
     * View type 0 gets a plain anonymous holder around the empty layout, and onBindViewHolder
     * leaves it alone. Every other type gets a MyReleaseVh.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0 ){
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }else{
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_release_list, parent, false)
            return MyReleaseVh(view)
        }
    }

    //添加了布局是否为空的判断处理
    override fun getItemCount()= if(lists.size==0) 1 else lists.size

    /**
     * Type 0 is used only when the list is empty, and in that case it is the only row.
     */
    override fun getItemViewType(position: Int): Int {
        if (lists.size==0){return 0}else return 1 }

    /**
     * The type check skips the placeholder holder, which has no data to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyReleaseVh){
            holder.tvAddress.text=lists[position].address
            // Two &#160; non-breaking spaces separate the rent text from the square text, which is
            // drawn in grey.
            holder.tvDesc.text=Html.fromHtml("${lists[position].rent_text}&#160;&#160;<font color='#A7A8AE'>${lists[position].square_text}<font>")
            // state is compared as a string; only "2" selects the second set of fields
            // (avatar_url, find_shop_status_text, shop_type_text) in the else branch.
            if(state != "2") {
                Glide.with(mContext)
                    .load(lists[position].img)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(10)))
                    .error(R.mipmap.icon_placeholder)
                    .into(holder.ivRelease)
                // The status text is put in parentheses before the title, for example
                // "(text)title".
                holder.tvTitle.text = "(${lists[position].shop_lower_shelf_status_text})${lists[position].title}"
                // Statuses 0 and 2 show only the edit button plus a check-state icon,
                // icon_checking for 0 and icon_checked_fail for 2. Status 1 hides the icon and
                // shows all of the action buttons.
                when (lists[position].status) {
                    0, 2 -> {
                        holder.tvTop.visibility = View.GONE
                        holder.tvEdit.visibility = View.VISIBLE
                        holder.tvFeedback.visibility = View.GONE
                        holder.tvDown.visibility = View.GONE
                        holder.tvUP.visibility = View.GONE
                        holder.ivCheckState.visibility = View.VISIBLE
                        holder.ivCheckState.setImageResource(if (lists[position].status == 0) R.mipmap.icon_checking else R.mipmap.icon_checked_fail)
                    }
                    1 -> {
                        holder.ivCheckState.visibility = View.INVISIBLE
                        holder.tvEdit.visibility = View.VISIBLE
                        holder.tvTop.visibility = View.VISIBLE
                        holder.tvFeedback.visibility = View.VISIBLE
                        holder.tvDown.visibility = View.VISIBLE
                        holder.tvUP.visibility = View.VISIBLE
                    }
                }
                // A null sign or an unknown sign value hides the badge.
                if(lists[position].sign!=null){
                    // The text is set before the value is matched, so an unrecognised sign still
                    // gets its text, but the badge stays invisible.
                    holder.tvSign.text=lists[position].sign
                    when(lists[position].sign){
                        "专享"->{
                            holder.tvSign.visibility = View.VISIBLE
                            holder.tvSign.setBackgroundColor(Color.parseColor("#F85922"))
                        }
                        "新上"->{
                            holder.tvSign.visibility = View.VISIBLE
                            holder.tvSign.setBackgroundColor(Color.parseColor("#01D2BB"))
                        }
                        "热门"->{
                            holder.tvSign.visibility = View.VISIBLE
                            holder.tvSign.setBackgroundColor(Color.parseColor("#F74130"))
                        }
                        "置顶"->{
                            holder.tvSign.visibility = View.VISIBLE
                            holder.tvSign.setBackgroundColor(Color.parseColor("#2F83ED"))
                        }
                        "锁定"->{
                            holder.tvSign.visibility = View.VISIBLE
                            holder.tvSign.setBackgroundColor(Color.parseColor("#F9BC80"))
                        }
                        else -> {
                            holder.tvSign.visibility = View.INVISIBLE
                        }
                    }
                }else{
                    holder.tvSign.visibility = View.INVISIBLE
                }
                // Holders are recycled, so the tags added for an earlier item must be cleared
                // before this item's tags are added.
                holder.llType.removeAllViews()
                if(lists[position].shop_type!=null) {
                    for (it in lists[position].shop_type ?: listOf()) {
                        // Blank tag strings are skipped, so they produce no empty chips.
                        if (it.isNotEmpty()) {
                            val textView = TextView(mContext)
                            textView.text = it
                            // This is the shared lp created with the adapter, so all tags carry
                            // its 2dp end margin.
                            textView.layoutParams = lp
                            textView.gravity = Gravity.CENTER
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color9A9))
                            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF5F))
                            textView.setPadding(
                                MyScreenUtils.dp2px(5f),
                                MyScreenUtils.dp2px(2f),
                                MyScreenUtils.dp2px(5f),
                                MyScreenUtils.dp2px(2f)
                            )
                            holder.llType.addView(textView)
                        }
                    }
                }
            }else{
                // This branch fills the same row as the first one, but from avatar_url,
                // find_shop_status_text and shop_type_text.
                Glide.with(mContext)
                    .load(lists[position].avatar_url)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(10)))
                    .error(R.mipmap.icon_placeholder)
                    .into(holder.ivRelease)
                holder.tvTitle.text = "(${lists[position].find_shop_status_text})${lists[position].title}"
                when (lists[position].status) {
                    0, 2 -> {
                        holder.tvTop.visibility = View.GONE
                        holder.tvEdit.visibility = View.VISIBLE
                        holder.tvFeedback.visibility = View.GONE
                        holder.tvDown.visibility = View.GONE
                        holder.tvUP.visibility = View.GONE
                        holder.ivCheckState.visibility = View.VISIBLE
                        holder.ivCheckState.setImageResource(if (lists[position].status == 0) R.mipmap.icon_checking else R.mipmap.icon_checked_fail)
                    }
                    1 -> {
                        holder.ivCheckState.visibility = View.INVISIBLE
                        // Unlike the first branch, the top button stays hidden here even for
                        // status 1.
                        holder.tvTop.visibility = View.GONE
                        holder.tvEdit.visibility = View.VISIBLE
                        holder.tvFeedback.visibility = View.VISIBLE
                        holder.tvDown.visibility = View.VISIBLE
                        holder.tvUP.visibility = View.VISIBLE
                    }
                }
                // The sign badge is always hidden in this branch.
                holder.tvSign.visibility=View.INVISIBLE
                // Cleared for the same recycling reason as the first branch, before this item's
                // shop_type_text tags are added.
                holder.llType.removeAllViews()
                if(lists[position].shop_type_text!=null) {
                    for (it in lists[position].shop_type_text ?: listOf()) {
                        if (it.isNotEmpty()) {
                            val textView = TextView(mContext)
                            textView.text = it
                            textView.layoutParams = lp
                            textView.gravity = Gravity.CENTER
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color9A9))
                            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF5F))
                            textView.setPadding(
                                MyScreenUtils.dp2px(5f),
                                MyScreenUtils.dp2px(2f),
                                MyScreenUtils.dp2px(5f),
                                MyScreenUtils.dp2px(2f)
                            )
                            holder.llType.addView(textView)
                        }
                    }
                }
            }

            //下架
            holder.tvDown.setOnClickListener {
                // A tap reaches the listener only when FastClickUtils.isFastClick returns false.
                // If no listener is set, the tap does nothing.
                if (!FastClickUtils.isFastClick()) {
                    // position is the value captured when the row was bound, which is why del
                    // rebinds the rows after the removed one.
                    listener?.down(lists[position],position)
                }
            }
            //上架
            holder.tvUP.setOnClickListener {
                // Gated like the other handlers. The up call gets the same item and the position
                // captured at binding.
                if (!FastClickUtils.isFastClick()) {
                    listener?.up(lists[position],position)
                }
            }
            //置顶
            holder.tvTop.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    // The top button can be visible only for status 1 in the branch where state is
                    // not "2", so this handler fires only for such rows.
                    listener?.top(lists[position],position)
                }
            }
            //查看反馈
            holder.tvFeedback.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    // Forwards the item and its bound position when the tap is not a fast click.
                    listener?.feedback(lists[position],position)
                }
            }
            //编辑
            holder.tvEdit.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    // Edit is the one action button visible for statuses 0, 1 and 2 in both
                    // branches.
                    listener?.edit(lists[position],position)
                }
            }
            //详情
            holder.rootView.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    // A tap anywhere on the row root opens details, under the same fast-click
                    // check.
                    listener?.details(lists[position],position)
                }
            }
            //删除
            holder.tvDel.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    // This only reports the tap. Removing the row is done by a separate call to
                    // the adapter's del once the listener decides.
                    listener?.del(lists[position],position)
                }
            }
        }
    }

    /**
     *  VH
     */
    class MyReleaseVh(view: View): RecyclerView.ViewHolder(view){
        /**
         * All views are looked up once, when the holder is built, so binding does no lookups. Each
         * id must exist in item_release_list, because the properties are non-null and a missing
         * view fails when the holder is constructed.
         */
        val rootView:View=view.findViewById(R.id.root_view)
        val ivRelease:ImageView=view.findViewById(R.id.iv_release)
        val tvTitle:TextView=view.findViewById(R.id.tv_release_title)
        val tvAddress:TextView=view.findViewById(R.id.tv_release_address)
        val tvDesc:TextView=view.findViewById(R.id.tv_release_desc)
        val tvSign:TextView=view.findViewById(R.id.tv_release_sign)
        val tvTop:TextView=view.findViewById(R.id.tv_release_top)
        val tvEdit:TextView=view.findViewById(R.id.tv_release_etit)
        val tvFeedback:TextView=view.findViewById(R.id.tv_release_feedback)
        val tvDown:TextView=view.findViewById(R.id.tv_release_sold_out)
        val tvUP:TextView=view.findViewById(R.id.tv_release_go_up)
        val tvDel:TextView=view.findViewById(R.id.tv_del_release)
        val ivCheckState:ImageView=view.findViewById(R.id.iv_release_check_state)
        val llType:LinearLayout=view.findViewById(R.id.ll_shop_type)
    }

}
