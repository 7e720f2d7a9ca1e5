/*
 * Lists ShopInforBean articles in a plain RecyclerView and falls back to a single placeholder row
 * from layout_empty when the list is empty. getItemCount and getItemViewType both test the list
 * size, so an empty list yields one item of type 0 and a non-empty one yields one type-1 row per
 * bean. Tapping a row opens WebViewActivity with the bean's id and "article" as its source, unless
 * FastClickUtils reports a fast click.
 */
package com.lp.application.adapters.tabManageAdapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lp.application.R
import com.lp.application.bean.ShopInforBean
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.utils.FastClickUtils

import java.util.ArrayList

/**
 * 底部列表适配器
 */
class BottomListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var mContext: Activity
    /**
     * Holds the caller's list itself, not a copy, so addList changes the list that was passed in
     * and getDatas returns that same instance.
     */
    var datasList: ArrayList<ShopInforBean>

    constructor(mContext: Activity, datasList: ArrayList<ShopInforBean>) {
        this.mContext = mContext
        this.datasList = datasList
    }

    /**
     * 刷新数据
     * @param tempList 数据列表
     * @param isClean 是否清空原来的列表
     */
    fun addList(tempList: ArrayList<ShopInforBean>, isClean: Boolean) {
        // Example: with 3 items loaded, adding 2 with isClean false gives 5 rows, while isClean
        // true gives 2.
        if (isClean) {
            datasList.clear()
        }
        datasList.addAll(tempList)
        // A full refresh is used because the switch between the placeholder and data rows changes
        // both item type and count.
        notifyDataSetChanged()
    }

    fun getDatas(): ArrayList<ShopInforBean> {
        return datasList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)
            // The placeholder needs no fields, so an anonymous holder is enough; onBindViewHolder
            // skips it because it is not a BottomListVh.
            object : RecyclerView.ViewHolder(view) {}
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_manage, parent, false)
            BottomListVh(view)
        }
    }

    override fun getItemCount(): Int {
        // Returns 1 for an empty list so the placeholder row still appears.
        return if (datasList.size == 0) 1 else datasList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (datasList.size == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BottomListVh) {
            Glide.with(mContext).load(datasList[position].img).into(holder.iv_manage)
            holder.tvTitle.text = datasList[position].title
            // The create time is shown after the fixed prefix "示例" and two spaces.
            holder.tvDate.text = "示例  ${datasList[position].create_time}"
            holder.parent.setOnClickListener {
                if (!FastClickUtils.isFastClick()) {
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    // The position captured at bind time selects which bean's id is sent.
                    intent.putExtra("id", datasList[position].id)
                    intent.putExtra("from", "article")
                    mContext.startActivity(intent)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
            }
        }
    }

    class BottomListVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_manage_title)
        val iv_manage: ImageView = itemView.findViewById(R.id.iv_manage)
        val tvDate: TextView = itemView.findViewById(R.id.tv_manage_date)
        val parent: View = itemView.findViewById(R.id.viewId)
    }
}
