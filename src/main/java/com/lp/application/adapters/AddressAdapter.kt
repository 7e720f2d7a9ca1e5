/*
 * Shows map search results in a RecyclerView, with a single empty-state row when there are none.
 * When the list is empty, getItemCount reports one item and getItemViewType returns 0 for it.
 * onCreateViewHolder then inflates layout_empty in a plain holder that onBindViewHolder skips,
 * because it is not an AddressVh. Filled lists use type 1 and bind each result's title and region.
 * A tap on a result row goes to the listener unless FastClickUtils reports a fast click.
 */
package com.lp.application.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.TencentMapDataBean
import com.lp.application.utils.FastClickUtils

class AddressAdapter(var mContext: Context, var lists: ArrayList<TencentMapDataBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnClickAddressListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent,false)
            return object : RecyclerView.ViewHolder(emptyView) {}
        }
        return AddressVh(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_address, parent, false
            )
        )
    }

    /**
     * With isClean true the list is replaced; with false the rows are appended, so 10 held plus 5
     * new shows 15 rows.
     */
    fun addList(tempList: ArrayList<TencentMapDataBean>, isClean: Boolean) {
        if (isClean) {
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list reference, so edits made through it appear only after a
     * notify call.
     */
    fun getDataSouce():ArrayList<TencentMapDataBean>? {
        return lists
    }

    override fun getItemViewType(position: Int): Int {
        if (lists.size == 0){
            return 0
        }
        return 1
    }

    override fun getItemCount(): Int {
        return if (lists.size == 0) {
            1
        }else{
            lists.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddressVh) {
            holder.tvTitle.text = lists[position].title
            // With no district the description has two parts, such as province-city, instead of
            // province-city-district.
            if (lists[position].district != null){
                holder.tvDesc.text = lists[position].province + "-" + lists[position].city + "-" + lists[position].district
            }else{
                holder.tvDesc.text = lists[position].province + "-" + lists[position].city
            }
            holder.rootView.setOnClickListener {
                // With no listener set, a tap does nothing.
                if (!FastClickUtils.isFastClick()){
                    listener?.Click(lists[position])
                }
            }
        }
    }

    class AddressVh(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_seach_title)
        val tvDesc: TextView = view.findViewById(R.id.tv_seach_desc)
        val rootView: View = view.findViewById(R.id.item)
    }

    interface OnClickAddressListener {
        fun Click(bean: TencentMapDataBean)
    }
}
