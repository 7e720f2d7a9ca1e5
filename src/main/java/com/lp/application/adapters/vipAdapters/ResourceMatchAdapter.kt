/*
 * Shows a list of CheckChildBean entries, with a single placeholder row when the list is empty.
 * Callers fill or replace the data through addLists, and getItemCount and getItemViewType both
 * read the same list to choose between the placeholder and real rows. Each real row shows an
 * image, title, address, rent and area text, one small tag view per non-empty shop_type, and an
 * optional coloured sign badge. Tapping a row opens ShopTransferDetailsActivity with that entry's
 * sid and state. One layout-params object, given its end margin in init, is reused for every tag
 * view.
 */
package com.lp.application.adapters.vipAdapters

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
import com.lp.application.bean.CheckChildBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.utils.MyScreenUtils

class ResourceMatchAdapter(var mContext: Activity, var lists: ArrayList<CheckChildBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With isClean true the new items replace the current ones; otherwise they are appended.
     * Either way the whole list is redrawn.
     */
    fun addLists(tempList: ArrayList<CheckChildBean>, isClean: Boolean) {
        if (isClean) lists.clear()
        this.lists.addAll(tempList)
        notifyDataSetChanged()
    }

    fun getDatasSource() = lists

    /**
     * This single instance is set on every tag TextView that is created. Its 4dp end margin is
     * applied in init.
     */
    private val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 comes only from the empty-list case in getItemViewType, so the placeholder
        // holder is plain and never bound.
        return when (viewType) {
            0 -> object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)) {}
            else -> ResourceVh(LayoutInflater.from(mContext).inflate(R.layout.item_guess, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row, so the placeholder can show. For example, 0 items
        // gives 1 row and 3 items give 3 rows.
        return if (lists.size == 0) 1 else lists.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, never on position. So either every
        // row is the placeholder or every row is a ResourceVh.
        return if (lists.size == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResourceVh) {
            // RoundedCorners takes its radius in pixels, so the corners do not scale with screen
            // density.
            val options = RequestOptions.bitmapTransform(RoundedCorners(10))
            Glide.with(mContext).load(lists[position].img).apply(options)
                    .error(R.mipmap.icon_placeholder).into(holder.iv)
            holder.tvTitle.text = lists[position].title
            holder.tvAddress.text = lists[position].address
            // Two non-breaking spaces separate the rent text from the square text, which is drawn
            // in grey.
            holder.tvDesc.text = Html.fromHtml(lists[position].rent_text + "&#160;&#160;<font color='#A7A8AE'>" + lists[position].square_text + "<font>")
            // Holders are recycled, so tags added during an earlier bind must be cleared first or
            // they would pile up.
            holder.llType.removeAllViews()
            lists[position].shop_type?.forEach {
                // Empty strings in shop_type produce no tag.
                if (it.isNotEmpty()) {
                    //加入动态的TextView
                    val view = TextView(mContext)
                    view.text = it
                    view.layoutParams = lp
                    view.gravity = Gravity.CENTER
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                    view.setTextColor(ContextCompat.getColor(mContext, R.color.color9A9))
                    view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF5F))
                    view.setPadding(MyScreenUtils.dp2px(5f), MyScreenUtils.dp2px(3f), MyScreenUtils.dp2px(5f), MyScreenUtils.dp2px(3f))
                    holder.llType.addView(view)
                }
            }
            // The listener is reset on every bind, so a recycled holder opens the entry it is now
            // showing.
            holder.rootView.setOnClickListener {
                val intent = Intent(mContext, ShopTransferDetailsActivity::class.java)
                intent.putExtra("sid", lists[position].sid)
                intent.putExtra("state", lists[position].state)
                mContext.startActivity(intent)
                // The transition is set right after startActivity so the slide animation applies
                // to this launch.
                mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
            }
            // When sign is null this block does not run, and the badge is hidden below it.
            lists[position].sign?.let {
                holder.tvSign.text = lists[position].sign
                // Each of the five known labels makes the badge visible with its own background
                // colour. The branches set VISIBLE again because a recycled holder may have been
                // hidden. Any other value hides the badge.
                when (lists[position].sign) {
                    "专享" -> {
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#F85922"))
                    }
                    "热门" -> {
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#F74130"))
                    }
                    "新上" -> {
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#01D2BB"))
                    }
                    "锁定" -> {
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#F9BC80"))
                    }
                    "置顶" -> {
                        holder.tvSign.visibility = View.VISIBLE
                        holder.tvSign.setBackgroundColor(Color.parseColor("#2F83ED"))
                    }
                    else -> holder.tvSign.visibility = View.INVISIBLE
                }
            } ?: run { holder.tvSign.visibility = View.INVISIBLE }
        }
    }

    class ResourceVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(R.id.iv_guess)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_guess_title)
        val tvAddress: TextView = itemView.findViewById(R.id.tv_guess_address)
        val tvDesc: TextView = itemView.findViewById(R.id.tv_guress_price)
        val llType: LinearLayout = itemView.findViewById(R.id.ll_type)
        val rootView: View = itemView.findViewById(R.id.cardView)
        val tvSign: TextView = itemView.findViewById(R.id.tv_transfer_sign)
    }


    /**
     * This runs once per adapter, after lp has been set up because lp is declared above it.
     */
    init {
        lp.setMarginEnd(MyScreenUtils.dp2px(4f))
    }

}
