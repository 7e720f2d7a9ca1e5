/*
 * Shows purchase options as fixed-size price cards and lets the user pick one, reporting the pick
 * through OnSelectMealListener. selectPosition is the state shared by binding, clicks and addList:
 * binding draws the matching card with a green border, a click on another card reports it and
 * rebinds the list, and addList clears the selection. The price shown and the price reported both
 * prefer activity_money_text and activity_money over the regular fields.
 */
package com.lp.application.adapters.vipAdapters

import android.app.Activity
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.VipSetMealPriceBean
import com.lp.application.utils.MyScreenUtils

class VipSetMealPriceAdapter(var mContext: Activity, var lists: ArrayList<VipSetMealPriceBean>) : RecyclerView.Adapter<VipSetMealPriceAdapter.VipSetMealVh>() {

    var listener: OnSelectMealListener? = null

    /**
     * Index of the selected card, or -1 when none is selected, in which case every card gets the
     * gray border.
     */
    private var selectPosition = -1
    private val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        setMargins(MyScreenUtils.dp2px(27f), 0, MyScreenUtils.dp2px(27f), 0)
    }


    fun addList(tempList: ArrayList<VipSetMealPriceBean>, isClean: Boolean) {
        if (isClean) {
            this.lists.clear()
        }

        lists.addAll(tempList)

        // The old index would point at a different item after the list changes, so the selection
        // is cleared.
        selectPosition = -1

        notifyDataSetChanged()
    }

    class VipSetMealVh(view: View) : RecyclerView.ViewHolder(view) {
        val tv1: TextView = view.findViewById(R.id.tv_set_meal_time)
        val tv2: TextView = view.findViewById(R.id.tv_set_meal_price)
        val tv3: TextView = view.findViewById(R.id.tv_set_meal_old_price)
        val rootView: LinearLayout = view.findViewById(R.id.llMealRoot)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipSetMealVh {
        return VipSetMealVh(LayoutInflater.from(mContext).inflate(R.layout.item_set_meal_price, parent, false))
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: VipSetMealVh, position: Int) {
        // Card width is the screen width minus 75dp, split in three; if the screen were 1080px and
        // dp2px(75f) gave 225, each card would be 285px wide.
        val i = (MyScreenUtils.getScreenWidth(mContext) - MyScreenUtils.dp2px(75f)) / 3
        val dp2px = MyScreenUtils.dp2px(113f)
        val params = LinearLayout.LayoutParams(i, dp2px)

        holder.rootView.layoutParams = params

        holder.tv1.text = lists[position].name


        // A non-empty activity price is shown as the main price, and tv3 the regular price struck
        // through beside it; without one, tv3 stays empty.
        if (lists[position].activity_money_text.isEmpty()) {
            holder.tv2.text = lists[position].money_text
        } else {
            holder.tv2.text = lists[position].activity_money_text
        }

        //设置中划线
        holder.tv3.paint.flags = holder.tv3.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.tv3.text = if (lists[position].activity_money_text.isEmpty()) "" else lists[position].money_text

        // Only the selected card is green, so changing the selection needs a rebind of the
        // previous card too.
        if (selectPosition == position) {
            holder.rootView.background = ContextCompat.getDrawable(mContext, R.drawable.border_green)
        } else {
            holder.rootView.background = ContextCompat.getDrawable(mContext, R.drawable.border_gray)
        }

        holder.rootView.setOnClickListener {

            // Tapping the already selected card does nothing, so the listener is not told twice
            // about the same choice.
            if (selectPosition == position) {
                return@setOnClickListener
            }

            // The reported price follows the same rule as the text in tv2, so the amount sent
            // matches the amount shown.
            if (lists[position].activity_money_text.isEmpty()) {
                listener?.onSelect(lists[position].meal_id, lists[position].money)
            } else {
                listener?.onSelect(lists[position].meal_id, lists[position].activity_money)
            }

            selectPosition = position
            // A full rebind repaints both the newly selected card and the one that was selected
            // before.
            notifyDataSetChanged()
        }
    }


    /**
     * Receives the chosen item's meal_id and whichever price string was applied.
     */
    interface OnSelectMealListener {
        fun onSelect(meal_id: String, meal_price: String)

    }
}
