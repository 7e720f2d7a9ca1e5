/*
 * Lists three fixed VIP services, each with an icon, a title and a short description. The entries
 * come from three parallel lists that are read by position. Tapping a row starts the activity for
 * that position and plays a slide-in-from-the-right transition.
 */
package com.lp.application.adapters.centerAdapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.uis.activitys.vip.PushTopActivity
import com.lp.application.uis.activitys.vip.QuickCheckActivity
import com.lp.application.uis.activitys.vip.ResourceMatchActivity

/**
 * Needs an Activity rather than a plain Context so it can call overridePendingTransition after
 * startActivity.
 */
class VipServiceAdapter(var mContext: Activity) : RecyclerView.Adapter<VipServiceAdapter.VipServiceVh>() {

    /**
     * Titles, icons and descriptions are matched by index, so the three lists must keep the same
     * order and length.
     */
    private var titleArray = arrayListOf(
            "1对1资源匹配",
            "发布置顶",
            "急速审核"
    )

    private var iconArray = arrayListOf(
            R.mipmap.vip_icon_matching,
            R.mipmap.vip_icon_top,
            R.mipmap.vip_icon_review
    )

    private var destArray = arrayListOf(
            "快速找店转店",
            "让发布的信息更容易被查看",
            "会员更快审核"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipServiceVh {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_service, parent, false)
        return VipServiceVh(view)
    }

    override fun getItemCount(): Int {
        // The count comes only from titleArray, so the icon and description lists must be at least
        // this long.
        return titleArray.size
    }

    override fun onBindViewHolder(holder: VipServiceVh, position: Int) {

        holder.ivService.setImageResource(iconArray[position])

        holder.tvService.text = titleArray[position]

        holder.tvServiceDesc.text = destArray[position]

        holder.root.setOnClickListener {

            // Position 0 opens resource matching, 1 opens push-to-top and 2 opens quick check. Any
            // other position does nothing.
            when (position) {
                0 -> {
                    val resourceMatch = Intent(mContext, ResourceMatchActivity::class.java)
                    mContext.startActivity(resourceMatch)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
                1 -> {
                    val push = Intent(mContext, PushTopActivity::class.java)
                    mContext.startActivity(push)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)

                }
                2 -> {
                    val quickCheck = Intent(mContext, QuickCheckActivity::class.java)
                    mContext.startActivity(quickCheck)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
            }
        }
    }




    /**
     * Finds the icon, title, description and clickable root views once for each holder.
     */
    class VipServiceVh(view: View) : RecyclerView.ViewHolder(view) {
        val ivService = view.findViewById<ImageView>(R.id.iv_service)
        val tvService = view.findViewById<TextView>(R.id.tv_service_title)
        val tvServiceDesc = view.findViewById<TextView>(R.id.tv_service_desc)
        val root = view.findViewById<View>(R.id.root)
    }
}
