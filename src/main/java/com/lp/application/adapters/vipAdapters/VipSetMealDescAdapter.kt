/*
 * Shows each VipSetMealChildBean as a single TextView. The name is drawn coloured on one line,
 * with the summary in smaller grey text beneath it. The TextView is built in code instead of from
 * a layout.
 */
package com.lp.application.adapters.vipAdapters

import android.app.Activity
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.VipSetMealChildBean
import com.lp.application.utils.MyScreenUtils

/**
 * @describe vip
 */
class VipSetMealDescAdapter(var mContext: Activity, var lists: ArrayList<VipSetMealChildBean>) : RecyclerView.Adapter<VipSetMealDescAdapter.VipSetMealVh>() {
    fun addList(tempList: ArrayList<VipSetMealChildBean>, isClean: Boolean) {
        if (isClean) lists.clear()
        this.lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipSetMealVh {
        // The margin and gravity only take effect if the RecyclerView passes the params through as
        // a FrameLayout type.
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val view = TextView(mContext)
        // View.findViewById also matches the view itself, so giving this id lets VipSetMealVh find
        // the TextView directly.
        view.id = R.id.tvId
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.setMargins(0, MyScreenUtils.dp2px(20f), 0, 0)
        view.paint.isFakeBoldText = true
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        // This adds 10dp of extra space between the name line and the summary line.
        view.setLineSpacing(MyScreenUtils.dp2px(10f).toFloat(), 1f)
        view.gravity = Gravity.CENTER_HORIZONTAL
        view.layoutParams = params
        return VipSetMealVh(view)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: VipSetMealVh, position: Int) {
        // The br tag splits the name from the small grey summary. The text is rebuilt and replaced
        // on every bind.
        val spanned = Html.fromHtml("<font color='#47DECF'>" + lists[position].name + "</font><br><font color='#A2A5AB'><small>" + lists[position].summary + "</small></font>")
        holder.tv.text = spanned
    }

    class VipSetMealVh(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.tvId)
    }

}
