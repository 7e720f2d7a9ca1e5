/*
 * Lists CheckChildBean records in a RecyclerView, showing one layout_empty row when the list is
 * empty. addList replaces or appends data and redraws the whole list. Each real row reuses the
 * item_quick_check layout, which QuickAdapter also uses. The row is filled with four labelled HTML
 * lines built from push_time, top_time, start_time_text and end_time_text. Its details button
 * opens ShopTransferDetailsActivity for that record.
 */
package com.lp.application.adapters.vipAdapters

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.CheckChildBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.utils.MyStringUtils

class PushTopAdapter(
    var mContext: Activity, var lists: ArrayList<CheckChildBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the adapter's own list, not a copy, so changes made through it need a notify call
     * before they show.
     */
    val dataSources: ArrayList<CheckChildBean>
        get() = lists

    /**
     * isClean true clears the old rows first; false appends, so 8 rows plus 4 new gives 12.
     * notifyDataSetChanged also moves between the placeholder and the real rows.
     */
    fun addList(tempList: ArrayList<CheckChildBean>, isClean: Boolean) {
        if (isClean) lists.clear()
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_quick_check, parent, false)
        return PushTopVh(view)
    }

    /**
     * With no data one row is still reported for the placeholder: 0 items gives 1, and 5 items
     * give 5.
     */
    override fun getItemCount(): Int = if (lists.size == 0) 1 else lists.size

    override fun getItemViewType(position: Int): Int {
        if (lists.size == 0) return 0
        return 1
    }

    /**
     * Only PushTopVh rows are bound; the placeholder holder has no fields to fill.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PushTopVh) {
            // The title is restyled on every bind to normal weight and 12sp, so it reads as a
            // small detail line instead of keeping the styling set by the shared item_quick_check
            // layout.
            holder.tvTitle.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            // push_time is formatted by MyStringUtils.timeStamp2Date and wrapped in a font tag, so
            // only the value is grey and the label keeps the view's own colour.
            holder.tvTitle.text = Html.fromHtml(
                "发布时间: <font color='#989898'>${MyStringUtils.timeStamp2Date(
                    lists[position].push_time
                )
                }</font>"
            )
            // In this line and the next two, only the label is coloured. The bean value follows as
            // plain text and is placed into the HTML string as it is.
            holder.tvArea.text =
                Html.fromHtml("<font color='#2E2E2E'>置顶时长: </font>${lists[position].top_time}")
            holder.tvSq.text = Html.fromHtml(
                "<font color='#2E2E2E'>开始时间: </font>${lists[position].start_time_text}"
            )
            holder.tvRent.text = Html.fromHtml(
                "<font color='#2E2E2E'>结束时间: </font>${lists[position].end_time_text}"
            )
            // Set on each bind so the details button shows on every real row.
            holder.tvDetails.visibility = View.VISIBLE
            // The intent carries the record's sid and its own state field. Calling
            // overridePendingTransition right after startActivity applies the slide animation to
            // this launch.
            holder.tvDetails.setOnClickListener {
                val intent = Intent(mContext, ShopTransferDetailsActivity::class.java)
                intent.putExtra("sid", lists[position].sid)
                intent.putExtra("state", lists[position].state)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
            }
        }
    }

    class PushTopVh(attchView: View) : RecyclerView.ViewHolder(attchView) {
        val tvTitle: TextView = attchView.findViewById(R.id.tv_quick_check_title)
        val tvArea: TextView = attchView.findViewById(R.id.tv_quick_check_area)
        val tvSq: TextView = attchView.findViewById(R.id.tv_quick_check_sq)
        val tvRent: TextView = attchView.findViewById(R.id.tv_quick_check_rent)
        val tvDetails: TextView = attchView.findViewById(R.id.tv_go_check_details)
    }
}
