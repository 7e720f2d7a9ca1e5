/*
 * Shows message items in a RecyclerView, with one placeholder row from layout_empty when the list
 * is empty. Callers fill or replace the list through addList, which redraws everything. Each real
 * row shows the summary, the formatted send time and an unread hint, and reports taps to an
 * optional listener.
 */
package com.lp.application.adapters.tabMessageAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.MessageChildBean
import com.lp.application.utils.MyStringUtils

class MessageListAdapter(
    var mContext: Context, var lists: ArrayList<MessageChildBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When null, row taps do nothing; the click lambda reads it at tap time, so it can be set
     * before or after binding.
     */
    var listener: OnClickMsgListener ?= null

    /**
     * Returns the adapter's own list, not a copy, so edits made through it appear only after a
     * notify call.
     */
    val dataSource: ArrayList<MessageChildBean>
        get() = lists

    /**
     * isClean true replaces the contents and false appends: 10 rows plus 5 new with isClean false
     * gives 15. The full notify also switches between the placeholder and real rows.
     */
    fun addList(tempList: ArrayList<MessageChildBean>, isClean: Boolean) {
        if (isClean) lists.clear()
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false)
        return MessageVh(view)
    }

    /**
     * An empty list still reports one row so the placeholder can be shown: 0 items gives 1, and 3
     * items give 3.
     */
    override fun getItemCount(): Int = if (lists.size == 0) 1 else lists.size

    override fun getItemViewType(position: Int): Int {
        if (lists.size == 0) return 0
        return 1
    }

    /**
     * Placeholder holders fail the MessageVh check, so only real rows get data and a click
     * handler.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageVh) {
            holder.tvContent.text = lists[position].summary
            holder.tvDate.text = MyStringUtils.timeStamp2Date(lists[position].send_time)
            holder.rootView.setOnClickListener {
               listener?.onClick(lists[position], position)
            }
            // A null or empty read_time shows the hint. INVISIBLE rather than GONE keeps the
            // hint's space, so the row layout does not shift.
            if (lists[position].read_time == null || lists[position].read_time!!.isEmpty()) {
                holder.tvHint.visibility = View.VISIBLE
            } else {
                holder.tvHint.visibility = View.INVISIBLE
            }
        }
    }

    class MessageVh(view: View) : RecyclerView.ViewHolder(view) {
        val tvDate: TextView = view.findViewById(R.id.tv_message_date)
        val tvContent: TextView = view.findViewById(R.id.tv_message_content)
        val tvHint: TextView = view.findViewById(R.id.tv_message_hint)
        val rootView: View = view.findViewById(R.id.item)
    }

    interface OnClickMsgListener {
        fun onClick(bean: MessageChildBean, position: Int)
    }
}
