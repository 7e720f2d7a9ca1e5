/*
 * Shows a user's orders in a RecyclerView, or a single empty-state row when there are none.
 * Callers pass each batch of orders to addList, which either replaces or extends the adapter's
 * list and then redraws every row. Each order row shows labelled fields built as HTML, with the
 * label plain and the value grey, and the order's pay_status decides which of those rows are
 * visible. Tapping the pay button on an order opens WXPayEntryActivity with that order's meal id,
 * price and order id.
 */
package com.lp.application.adapters.orderAdapters

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.OrderListBean
import com.lp.application.interfaces.OnClickReleaseListener
import com.lp.application.utils.MyScreenUtils
import com.lp.application.wxapi.WXPayEntryActivity

class MyOrderAdapter(
    var mContext: Activity,
    var state: String, //状态
    var lists: ArrayList<OrderListBean>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: OnClickReleaseListener? = null
    private val lp = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )


    /**
     * Returns the adapter's own list object, so edits made through it change what is shown, but no
     * redraw is requested for them.
     */
    val datasSouce: ArrayList<OrderListBean>
        get() = lists

    init {
        lp.marginEnd = MyScreenUtils.dp2px(2f)
    }

    /**
     * With isClean false, 10 held orders plus a batch of 10 gives 20 rows; with isClean true the
     * same call leaves 10. An empty batch with isClean true leaves no orders, so the empty row
     * appears.
     */
    fun addList(tempList: ArrayList<OrderListBean>, isClean: Boolean) {
        if (isClean) {
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)
            object : RecyclerView.ViewHolder(view) {}
        } else {
            val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false)
            MyOrderVh(view)
        }
    }

    /**
     * With no orders the count is 1, so the empty layout fills that single slot. This must agree
     * with getItemViewType, which returns 0 only in that same case.
     */
    override fun getItemCount(): Int {
        return if (lists.size == 0) {
            1
        } else {
            lists.size
        }
    }

    /**
     * The type depends only on the list size, not on the position: 0 selects the empty layout and
     * 1 selects an order row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (lists.size == 0) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty-state holder has no fields, so only order rows are bound.
        if (holder is MyOrderVh) {
            // Status "0" hides the period, date and status rows and shows the pay button. Status
            // "1" shows those three rows and hides the button. Status "2" shows only the status
            // row.
            when(lists[position].pay_status){
                "0"-> {//未支付
                    holder.tvperiod.visibility = View.GONE
                    holder.tvDate.visibility = View.GONE
                    holder.tvStatus.visibility = View.GONE
                    holder.tvPlay.visibility = View.VISIBLE
                }
                "1"->{//支付成功
                    holder.tvperiod.visibility = View.VISIBLE
                    holder.tvDate.visibility = View.VISIBLE
                    holder.tvStatus.visibility = View.VISIBLE
                    holder.tvPlay.visibility = View.GONE
                }
                "2"->{
                    holder.tvperiod.visibility = View.GONE
                    holder.tvDate.visibility = View.GONE
                    holder.tvStatus.visibility = View.VISIBLE
                    holder.tvPlay.visibility = View.GONE
                }
            }
            // The &#160; entities are non-breaking spaces, so the gap after each label is kept
            // when the HTML is rendered.
            holder.tvName.text = Html.fromHtml("套餐名称:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].vip_name+"</font>")
            holder.tvPrice.text = Html.fromHtml("消费金额:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].real_money_text+"</font>")
            holder.tvDuration.text = Html.fromHtml("购买时长:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].meal_name+"</font>")
            holder.tvNo.text = Html.fromHtml("订单编号:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].order_no+"</font>")
            holder.tvperiod.text = Html.fromHtml("有效期&#160;&#160;&#160;&#160:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].start+"&#160;至&#160;"+lists[position].end+"</font>")
            holder.tvDate.text = Html.fromHtml("支付时间:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].pay_time_text+"</font>")
            holder.tvStatus.text = Html.fromHtml("订单状态:&#160;&#160;&#160;<font color=\'#989898\'>"+lists[position].pay_status_text+"</font>")
            // The listener is set again on every bind, so a reused view opens the order for the
            // position it now shows.
            holder.tvPlay.setOnClickListener {
                val intent = Intent(mContext,WXPayEntryActivity::class.java)
                intent.putExtra("meal_id",lists[position].meal_id)
                intent.putExtra("meal_price",lists[position].real_money)
                intent.putExtra("oid",lists[position].oid)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)

            }
        }
    }

    /**
     * Every view is looked up once, when the holder is created, so binding only sets text and
     * visibility.
     */
    class MyOrderVh(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_order_name)
        val tvPrice:TextView = view.findViewById(R.id.tv_order_price)
        val tvDuration:TextView = view.findViewById(R.id.tv_order_duration)
        val tvperiod:TextView = view.findViewById(R.id.tv_order_period)
        val tvNo:TextView = view.findViewById(R.id.tv_order_no)
        val tvDate:TextView = view.findViewById(R.id.tv_order_play_date)
        val tvStatus:TextView = view.findViewById(R.id.tv_order_status)
        val tvPlay:TextView = view.findViewById(R.id.tv_order_go_play)
        val rootView: View? = view.findViewById(R.id.root_view)
    }

}
