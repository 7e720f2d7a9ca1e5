/*
 * Shows one full-width image block in a vlayout DelegateAdapter list, taking the picture either
 * from a drawable resource or from a path loaded with Glide. Tapping the image opens VipActivity
 * when the action is "vip". The constructor chosen decides the source: the resource constructor
 * also sets the action, while the path constructor leaves the action empty, so its image has no
 * tap target.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.lp.application.R
import com.lp.application.uis.activitys.vip.VipActivity

//会员专区 部分
class VlayoutImageAdapter : DelegateAdapter.Adapter<VlayoutImageAdapter.VipTitleViewHolder> {
    var mContext: Activity
    private var resId: Int? = null
    private var path: String? = null
    /**
     * Compared by value in the click handler, so any string other than "vip" makes the tap do
     * nothing.
     */
    private var actions: String = ""

    //传入xml 里面已经存在的图片id
    constructor(mContext: Activity, resId: Int, action: String) : this(mContext) {
        this.resId = resId
        this.actions = action
    }

    //传入图片的地址
    constructor(mContext: Activity, imagePath: String) : this(mContext) {
        this.path = imagePath
    }

    /**
     * Every other constructor delegates here first, so mContext is set before resId, path or
     * actions are assigned.
     */
    constructor(mContext: Activity) {
        this.mContext = mContext
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipTitleViewHolder {
        // The item view is built in code instead of inflated; the ImageView gets R.id.ivId so that
        // the findViewById lookup in VipTitleViewHolder finds it.
        val layout = FrameLayout(mContext)
        val view = ImageView(mContext)
        view.id = R.id.ivId
        layout.addView(view)
        return VipTitleViewHolder(layout)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val helpers = SingleLayoutHelper()
        helpers.bgColor = ContextCompat.getColor(mContext, R.color.colorFFF)
        return helpers
    }

    override fun onBindViewHolder(holder: VipTitleViewHolder, position: Int) {
        // A resource id takes priority over a path; if neither was given, the ImageView stays
        // empty.
        if (resId != null) {
            holder.iv.setImageResource(resId!!)
        } else if (path != null) {
            // override(1000, 300) has Glide decode the image at 1000 by 300 pixels instead of at
            // the view's measured size.
            Glide.with(mContext).load(path).override(1000, 300).into(holder.iv)
        }
        holder.iv.setOnClickListener {
            when (actions) {
                "vip" -> {
                    val intent = Intent(mContext, VipActivity::class.java)
                    mContext.startActivity(intent)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    class VipTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(R.id.ivId)
    }
}
