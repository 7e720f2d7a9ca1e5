/*
 * Binds the home screen's recommended shop listings as a vlayout linear section, with one
 * item_guess row for each entry in datas. A row shows a rounded image, title, address, rent with
 * area, a strip of type tags built at bind time, and a sign badge whose color depends on the sign
 * text. All tag views share the layout params lp, whose end margin is set once in init. Row taps
 * pass through FastClickUtils before ShopTransferDetailsActivity opens with the listing's sid and
 * state. addLists appends or replaces entries and redraws the whole section.
 */
package com.lp.application.adapters.tabHomeAdapters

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

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.bean.ShopInforBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyScreenUtils

/**
 * 首页-猜你喜欢
 */
class HomeGuessAdapter(var mContext: Activity, var datas : ArrayList<ShopInforBean>): DelegateAdapter.Adapter<HomeGuessAdapter.GuessViewHolder>() {

    /**
     * One LayoutParams object is set on every tag TextView, so a change to it reaches all tags
     * that use it.
     */
    private val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)

    init {
        // The end margin is set once here and spaces each tag from the next one.
        lp.marginEnd = MyScreenUtils.dp2px(4f)
    }
    /**
     * Besides the text and image views, this holds llType for the tags and tvSign for the badge.
     */
    class GuessViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val iv = itemView.findViewById<ImageView>(R.id.iv_guess)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_guess_title)
        val tvAddress = itemView.findViewById<TextView>(R.id.tv_guess_address)
        val tvRent = itemView.findViewById<TextView>(R.id.tv_guress_price)
        val llType = itemView.findViewById<LinearLayout>(R.id.ll_type)
        val rootView = itemView.findViewById<View>(R.id.shop_info_root_view)
        val tvSign = itemView.findViewById<TextView>(R.id.tv_transfer_sign)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuessViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_guess,parent,false)
        return GuessViewHolder(inflate)
    }

    /**
     * There is no placeholder row, so an empty datas gives the section no rows at all.
     */
    override fun getItemCount(): Int = datas.size

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    override fun onBindViewHolder(holder: GuessViewHolder, position: Int) {
        // Glide's RoundedCorners radius is in pixels, not dp; a failed load shows
        // icon_placeholder.
        val options = RequestOptions.bitmapTransform(RoundedCorners(10))
        Glide.with(mContext).load(datas[position].img).apply(options).error(R.mipmap.icon_placeholder).into(holder.iv)
        // Sizes are set in sp on every bind: title 14, address and rent 12.
        holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        holder.tvTitle.setText(datas[position].title)
        holder.tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        holder.tvAddress.setText(datas[position].path_name)
        holder.tvRent.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        // Rent and area are separated by two non-breaking spaces and the area is grey; rent_text
        // "A" and square_text "B" show as "A  B" with B grey.
        holder.tvRent.setText(Html.fromHtml("${datas[position].rent_text}" + "&#160;&#160;<font color='#A7A8AE'>${datas[position].square_text}<font>"))
        // Recycled rows still hold their old tags, so they are removed before new ones are added.
        holder.llType.removeAllViews()
        val shop_type = datas[position].shop_type
        // A null shop_type adds no tags, and empty strings are skipped so no blank chips appear.
        shop_type?.forEach {
            if(it.length > 0){
                val textView = TextView(mContext)
                textView.setText(it)
                textView.setLayoutParams(lp)
                textView.setGravity(Gravity.CENTER)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,8f)
                textView.setTextColor(ContextCompat.getColor(mContext,R.color.color9A9))
                textView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorF5F))
                // Tag padding is 5dp left and right and 3dp top and bottom.
                textView.setPadding(MyScreenUtils.dp2px(5f),MyScreenUtils.dp2px(3f),MyScreenUtils.dp2px(5f),MyScreenUtils.dp2px(3f))
                holder.llType.addView(textView)
            }
        }
        //标签设置
        if(datas[position].sign != null){
            holder.tvSign.setText(datas[position].sign)
            when(datas[position].sign){
                "专享" -> {
                    holder.tvSign.visibility = View.VISIBLE
                    holder.tvSign.setBackgroundColor(Color.parseColor("#F85922"))
                }
                "新上" -> {
                    holder.tvSign.visibility = View.VISIBLE
                    holder.tvSign.setBackgroundColor(Color.parseColor("#01D2BB"))
                }
                "热门" -> {
                    holder.tvSign.visibility = View.VISIBLE
                    holder.tvSign.setBackgroundColor(Color.parseColor("#F74130"))
                }
                "置顶" -> {
                    holder.tvSign.visibility = View.VISIBLE
                    holder.tvSign.setBackgroundColor(Color.parseColor("#2F83ED"))
                }
                "锁定" -> {
                    holder.tvSign.visibility = View.VISIBLE
                    holder.tvSign.setBackgroundColor(Color.parseColor("#F9BC80"))
                }
                else ->{
                    // INVISIBLE rather than GONE keeps the badge's space, so rows with and without
                    // a badge line up.
                    holder.tvSign.visibility = View.INVISIBLE
                }
            }
        }else{
            holder.tvSign.visibility = View.INVISIBLE
        }
        holder.rootView.setOnClickListener {
            // The detail screen opens only when FastClickUtils.isFastClick() returns false, so
            // taps in quick succession are dropped.
            if(!FastClickUtils.isFastClick()){
                val intent = Intent(mContext, ShopTransferDetailsActivity::class.java)
                // The position is captured when the row is bound, and sid and state are read from
                // datas at that index when the tap happens.
                intent.putExtra("sid",datas[position].sid)
                intent.putExtra("state",datas[position].state)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
            }
        }
    }

    /**
     * If isClean is true the list is cleared before tempList is added; otherwise tempList is
     * appended. The whole section is then redrawn because no changed range is tracked.
     */
    fun addLists(tempList : ArrayList<ShopInforBean>, isClean : Boolean){
        if(isClean) datas.clear()
        datas.addAll(tempList)
        notifyDataSetChanged()
    }
}
