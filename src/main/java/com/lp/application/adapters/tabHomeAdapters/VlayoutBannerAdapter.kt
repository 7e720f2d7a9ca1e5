/*
 * Shows a Banner carousel as a one-item vlayout section. onCreateViewHolder sets the banner's
 * loader and delay and keeps the banner in a field. onBindViewHolder gives it the URLs of the
 * PictureBean list and starts it, and addList replaces or extends that list and rebinds. Auto-play
 * follows ON_RESUME, ON_PAUSE and setOnChange, all acting on the kept banner, so these do nothing
 * until a holder exists.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.lp.application.R
import com.lp.application.base.Constant
import com.lp.application.base.MyBannerLoader
import com.lp.application.bean.PictureBean
import com.youth.banner.Banner

/**
 * 轮播图 部分。Register it with the fragment's lifecycle so auto-play runs only while the fragment
 * is resumed.
 */
class VlayoutBannerAdapter(var mContext: Activity, var lists: ArrayList<PictureBean>) :
    DelegateAdapter.Adapter<VlayoutBannerAdapter.BannerViewHolder>(), LifecycleObserver {

    // The banner of the latest holder, used by the lifecycle callbacks.
    private var banner: Banner? = null

    /**
     * 刷新数据
     * @param isClean 是否清空原来的列表
     */
    fun addList(tempList: ArrayList<PictureBean>, isClean: Boolean) {
        if (isClean) {
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.vlayout_banner, parent, false)
        val holder = BannerViewHolder(view)
        // Set once per holder, at creation, so each bind only has to supply images.
        holder.banner.setImageLoader(MyBannerLoader())
        holder.banner.setDelayTime(Constant.BANNER_DELAY_TIME)
        // Each new holder replaces the banner kept here, and the lifecycle callbacks act on the
        // newest one.
        banner = holder.banner
        return holder
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Nothing to show until the first list arrives.
        if (lists.isNotEmpty()) {
            // Only each picture's url is passed on, in list order.
            val images = ArrayList<String>()
            for (picture in lists) {
                images.add(picture.url)
            }
            holder.banner.setImages(images)
            // Runs on every bind, so each addList restarts the carousel with the new images.
            holder.banner.start()
        }
    }

    override fun getItemCount(): Int {
        // Always one row: the whole carousel.
        return 1
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // The safe call does nothing while no holder has been created.
        banner?.startAutoPlay()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        banner?.stopAutoPlay()
    }

    /**
     * 碎片隐藏时停止轮播，显示时继续
     */
    fun setOnChange(hidden: Boolean) {
        // Hiding a fragment does not pause it, so the fragment calls this to stop auto-play in
        // that case too.
        if (hidden) {
            banner?.stopAutoPlay()
        } else {
            banner?.startAutoPlay()
        }
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: Banner = itemView.findViewById(R.id.banner)
    }
}
