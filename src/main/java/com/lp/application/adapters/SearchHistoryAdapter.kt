/*
 * Shows past search strings as plain text rows built in code and hands the tapped string to the
 * listener. addList replaces or appends the strings, and clean empties them. Both call
 * notifyDataSetChanged so the view matches the list.
 */
package com.lp.application.adapters

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.utils.MyScreenUtils

class SearchHistoryAdapter(var mContext: Context, var list: ArrayList<String>) : RecyclerView.Adapter<SearchHistoryAdapter.SearchVh>() {

    var listener: OnClickHistoryListener? = null

    fun addList(tempList: ArrayList<String>, isClean: Boolean){
        if (isClean){
            list.clear()
        }
        list.addAll(tempList)
        notifyDataSetChanged()
    }

    fun clean(){
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * The TextView gets the tvId id so that SearchVh's findViewById finds the view itself. Text is
     * 12sp, and a 19dp bottom padding, converted to pixels by MyScreenUtils.dp2px, spaces the
     * rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchVh {
        val tv = TextView(mContext).apply {
            this.id = R.id.tvId
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
            this.setTextColor(ContextCompat.getColor(mContext,R.color.color9E9))
            this.setPadding(0,0,0,MyScreenUtils.dp2px(19f))
        }
        return SearchVh(tv)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SearchVh, position: Int) {
        holder.tv.text = list[position]
        holder.tv.setOnClickListener {
            // The listener receives the row's text itself, not its index. With no listener set,
            // the tap is ignored.
            listener?.onClick(list[position])
        }
    }

    class SearchVh(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.tvId)
    }

    interface OnClickHistoryListener {
        fun onClick(content: String)
    }
}
