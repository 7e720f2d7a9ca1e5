/*
 * Draws one vlayout block on the home screen with three tappable counters: new listings in 24
 * hours, online shops and people looking for a shop. getItemCount is fixed at 1 and
 * SingleLayoutHelper places that one row, so all values come from objectBean. setDatas replaces
 * objectBean and triggers a rebind. Each counter's listener opens its own shop activity with a
 * slide-in animation. The online and wanted screens also get a state extra and an empty search
 * extra.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.lp.application.R
import com.lp.application.bean.NewDatasBean
import com.lp.application.uis.activitys.shop.ShopNewestActivity
import com.lp.application.uis.activitys.shop.ShopTransferActivity
import com.lp.application.uis.activitys.shop.ShopWantedActivity

/**
 * vlayout - Adapter
 * 首页 - 最新数据一栏
 */
class HomeDataAdapter(var mContext: Activity, var objectBean: NewDatasBean) : DelegateAdapter.Adapter<HomeDataAdapter.DatasViewHolder>() {

    /**
     * Holds the three counter TextViews from vlayout_latest_data.
     */
    class DatasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv1 = itemView.findViewById<TextView>(R.id.tv_data1)
        val tv2 = itemView.findViewById<TextView>(R.id.tv_data2)
        val tv3 = itemView.findViewById<TextView>(R.id.tv_data3)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DatasViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.vlayout_latest_data,parent,false)
        return DatasViewHolder(inflate)
    }

    /**
     * Replaces the bound data with bean and rebinds the single row through notifyDataSetChanged.
     */
    fun setDatas(bean : NewDatasBean,isClean : Boolean){
        if(isClean) {
            objectBean = NewDatasBean("","","")
        }
        objectBean = bean
        notifyDataSetChanged()
    }

    /**
     * A single-item helper matches the fixed count of one row.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun onBindViewHolder(holder: DatasViewHolder, position: Int) {
        //各个textView
        holder.tv1.text = Html.fromHtml("${objectBean.new}套<br><font><small>24小时新上</small></font>")
        holder.tv2.text = Html.fromHtml("${objectBean.shop}套<br><font><small>在线商铺</small></font>")
        holder.tv3.text = Html.fromHtml("${objectBean.find_shop}人<br><font><small>正在找铺</small></font>")
        //最新更新
        holder.tv1.setOnClickListener {
            val intent = Intent(mContext, ShopNewestActivity::class.java)
            mContext.startActivity(intent)
            mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
        }
        //在线商铺
        holder.tv2.setOnClickListener {
            val intent = Intent(mContext, ShopTransferActivity::class.java)
            // The online shops screen receives state "1", while the wanted screen below receives
            // "2".
            intent.putExtra("state","1")
            intent.putExtra("search","")
            mContext.startActivity(intent)
            mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
        }
        //我要找铺
        holder.tv3.setOnClickListener {
            val intent = Intent(mContext, ShopWantedActivity::class.java)
            intent.putExtra("state","2")
            intent.putExtra("search","")
            mContext.startActivity(intent)
            mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
        }

    }

    /**
     * Always one row, even when objectBean holds empty strings, so the block shows blank counts
     * instead of disappearing.
     */
    override fun getItemCount(): Int {
        return 1
    }
}
