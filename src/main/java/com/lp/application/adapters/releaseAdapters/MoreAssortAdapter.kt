/*
 * A RecyclerView adapter that shows each string as a tappable tag with multi-select. The selection
 * state lives in checkMap, keyed by the string itself, so equal strings share one state. The
 * two-argument addList must fill lists and checkMap before any bind or marking call. Tapping a tag
 * flips its entry, restyles it, and sends the comma-joined selected strings to listener.
 */
package com.lp.application.adapters.releaseAdapters

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.interfaces.MultipleCallBackListener
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyScreenUtils

import java.util.ArrayList
import java.util.HashMap

class MoreAssortAdapter(
    var mContext: Context,
    var lists: ArrayList<String>
) : RecyclerView.Adapter<MoreAssortAdapter.MoreAssortVh>() {

    //存放选中状态的map集合
    private var checkMap = HashMap<String, Boolean>()

    //接口回调
    var listener: MultipleCallBackListener? = null

    //添加数据
    fun addList(tempList: ArrayList<String>, isClean: Boolean) {
        // With isClean, both the list and the selection map are emptied first; otherwise the new
        // items are appended.
        if (isClean) {
            lists.clear()
            checkMap.clear()
        }
        lists.addAll(tempList)
        // This walks the whole list, not just tempList, so every earlier selection is reset to
        // false on each add.
        lists.forEach {
            checkMap[it] = false
        }
        notifyDataSetChanged()
    }

    //标记数据源
    fun addList(selectList: ArrayList<String>) {
        try {
            // These strings are set to true even if they are not in lists, so they still appear in
            // the Confirm string with no row to show them.
            selectList.forEach {
                checkMap[it] = true
            }
        } catch (e: Exception) {
            LogUtils.log("类型转换异常")
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreAssortVh {
        // Each row is full width and 30dp high, with 15dp right and bottom margins.
        val mParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MyScreenUtils.dp2px(30f)))
        mParams.setMargins(0, 0, MyScreenUtils.dp2px(15f), MyScreenUtils.dp2px(15f))

        val tvAssort = TextView(mContext)
        // The id lets MoreAssortVh's findViewById return this same view.
        tvAssort.id = R.id.tvId

        tvAssort.layoutParams = mParams

        tvAssort.gravity = Gravity.CENTER
        tvAssort.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

        tvAssort.setTextColor(ContextCompat.getColor(mContext, R.color.color2D2))
        tvAssort.background = ContextCompat.getDrawable(mContext, R.drawable.shape_gray2)

        return MoreAssortVh(tvAssort)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: MoreAssortVh, position: Int) {
        holder.tvAssort.text = lists[position]

        // The !! means each shown string must already be a key in checkMap.
        if (!checkMap[lists[position]]!!) {
            holder.tvAssort.background = ContextCompat.getDrawable(mContext, R.drawable.shape_gray2)
            holder.tvAssort.setTextColor(ContextCompat.getColor(mContext, R.color.color2D2))
        } else {
            holder.tvAssort.background = ContextCompat.getDrawable(mContext, R.drawable.shape_green3)
            holder.tvAssort.setTextColor(ContextCompat.getColor(mContext, R.color.colorFFF))
        }

        holder.tvAssort.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The flip is stored and reported first; the styling below then uses the old
                // value, so a selected tag turns gray.
                val isClick = checkMap[lists[position]]!!
                checkMap[lists[position]] = !isClick

                onItemClick()

                if (isClick) {
                    holder.tvAssort.background = ContextCompat.getDrawable(mContext, R.drawable.shape_gray2)
                    holder.tvAssort.setTextColor(ContextCompat.getColor(mContext, R.color.color2D2))
                } else {
                    holder.tvAssort.background = ContextCompat.getDrawable(mContext, R.drawable.shape_green3)
                    holder.tvAssort.setTextColor(ContextCompat.getColor(mContext, R.color.colorFFF))
                }
            }

        })
    }


    private fun onItemClick() {
        val sb = StringBuilder()
        // Keys come in HashMap order, not list order.
        for ((key, value) in checkMap) {
            if (value) {
                sb.append(key).append(",")
            }
        }
        // The trailing comma is dropped only when something was appended, e.g. "A,B," becomes
        // "A,B", and no selection gives "".
        val subString = when (sb.trim().isNotEmpty()) {
            true -> sb.deleteCharAt(sb.length - 1)
            else -> sb
        }


        // The same joined string is passed as both arguments.
        listener?.Confirm(subString.toString(), subString.toString())
    }

    class MoreAssortVh(itemView: View) : RecyclerView.ViewHolder(itemView){

        val tvAssort:TextView= itemView.findViewById(R.id.tvId)

    }
}
