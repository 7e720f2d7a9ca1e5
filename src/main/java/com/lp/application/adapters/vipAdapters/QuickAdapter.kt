/*
 * Shows CheckChildBean records in a RecyclerView in one of two forms, chosen by the type string
 * given at construction. When the list is empty it shows a single layout_empty row. A type of "0"
 * or "1" selects the transfer fields and ShopTransferDetailsActivity; any other value selects the
 * wanted fields and ShopWantedDetailsActivity. addList feeds the list and redraws it.
 * onBindViewHolder fills the item_quick_check views and wires a whole-row click that follows the
 * same type branch.
 */
package com.lp.application.adapters.vipAdapters

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.CheckChildBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.uis.activitys.details.ShopWantedDetailsActivity

class QuickAdapter(
    var mContext: Activity, var type: String, var lists: ArrayList<CheckChildBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the adapter's own list, not a copy, so edits through it appear only after a notify
     * call.
     */
    val dataSources: ArrayList<CheckChildBean>
        get() = lists

    /**
     * isClean true replaces the list and false appends, so 6 rows plus 6 new gives 12. The full
     * redraw also swaps the placeholder in or out.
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
        return QuickVh(view)
    }

    /**
     * Keeps one row for the placeholder when the list is empty: 0 items gives 1, and 4 items give
     * 4.
     */
    override fun getItemCount(): Int = if (lists.size == 0) 1 else lists.size

    override fun getItemViewType(position: Int): Int {
        if (lists.size == 0) return 0
        return 1
    }

    /**
     * The branch below depends only on type, not on the row, so all rows of one adapter show the
     * same set of fields. Changing type needs a notify call to rebind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuickVh) {
            holder.tvTitle.text = lists[position].title
            when (type) {
                "0", "1" -> {
                    // The transfer form shows area, shop_square_text and rent_text, with the rent
                    // value in a red font tag.
                    holder.tvArea.text = "区域: ${lists[position].path_full_name_text}"
                    holder.tvSq.text = "面积: ${lists[position].shop_square_text}"
                    holder.tvRent.text = Html.fromHtml(
                        "租金: <font color='#fa3314'>${lists[position].rent_text}<font>"
                    )
                }
                else -> {
                    // Any other type, such as "2", shows find_square_text and find_rent_text, with
                    // the rent shown as a budget.
                    holder.tvArea.text = "区域: ${lists[position].path_full_name_text}"
                    holder.tvSq.text = "面积: ${lists[position].find_square_text}"
                    holder.tvRent.text = Html.fromHtml(
                        "租金预算: <font color='#fa3314'>${lists[position].find_rent_text}<font>"
                    )
                }
            }

            // The click reads type when tapped, so it follows the same branch as the binding above
            // unless type changed in between.
            holder.acttchView.setOnClickListener {
                when (type) {
                    "0", "1" -> {
                        val intent = Intent(mContext, ShopTransferDetailsActivity::class.java)
                        intent.putExtra("sid", lists[position].sid)
                        // PushTopAdapter sends the bean's state; this passes the adapter's type
                        // string as the state extra instead.
                        intent.putExtra("state", type)
                        mContext.startActivity(intent)
                        mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                    }
                    else -> {
                        // Wanted records are opened by fid instead of sid, and no state extra is
                        // sent.
                        val intent = Intent(mContext, ShopWantedDetailsActivity::class.java)
                        intent.putExtra("fid", lists[position].fid)
                        mContext.startActivity(intent)
                        mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                    }
                }
            }
        }
    }

    class QuickVh(attchView: View) : RecyclerView.ViewHolder(attchView) {
        val tvTitle: TextView = attchView.findViewById(R.id.tv_quick_check_title)
        val tvArea: TextView = attchView.findViewById(R.id.tv_quick_check_area)
        val tvSq: TextView = attchView.findViewById(R.id.tv_quick_check_sq)
        val tvRent: TextView = attchView.findViewById(R.id.tv_quick_check_rent)
        val acttchView: View = attchView.findViewById(R.id.item)
    }
}
