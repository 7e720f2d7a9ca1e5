/*
 * Shows the success cases as one full-width, horizontally scrolling strip inside a vlayout
 * DelegateAdapter. The outer adapter always reports a single item. That item is a FrameLayout
 * wrapping a horizontal RecyclerView built in code. Each bind attaches a new HorizontalAdapter
 * that reads the same lists object the outer adapter holds. addLists changes that shared list and
 * notifies the outer adapter, which rebinds the single row and so installs a fresh inner adapter.
 * Tapping a card opens WebViewActivity with that item's sid.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.lp.application.R
import com.lp.application.bean.HomeSuccessBean
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.utils.MyScreenUtils

class HomeSucceedCaseAdapter(var mContext: Activity, var lists: ArrayList<HomeSuccessBean>) :
    DelegateAdapter.Adapter<HomeSucceedCaseAdapter.CaseViewHolder>() {
    /**
     * Holds the first visible card position of the inner strip; HorizontalAdapter overwrites it
     * each time one of its cards detaches.
     */
    private var scrollPosition = 0

    /**
     * With isClean true the list is emptied first, as on a refresh; otherwise tempList is
     * appended. The inner adapter shares this list, so the change shows only once
     * notifyDataSetChanged rebinds the row.
     */
    fun addLists(tempList: ArrayList<HomeSuccessBean>, isClean: Boolean) {
        if (isClean) {
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaseViewHolder {
        // The views are built in code and given the ids that CaseViewHolder looks up, so these ids
        // must stay in step with its findViewById calls.
        val layout = FrameLayout(mContext)
        layout.setLayoutParams(FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        layout.setId(R.id.layoutId)
        val view = RecyclerView(mContext)
        view.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false))
        view.setId(R.id.recyId)
        layout.addView(view)
        return CaseViewHolder(layout)
    }

    override fun onBindViewHolder(holder: CaseViewHolder, position: Int) {
        holder.rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorFFF))
        // A new inner adapter is made on every bind, and it receives the same list reference
        // rather than a copy.
        val hAdapter = HorizontalAdapter(holder.recy, lists)
        holder.recy.adapter = hAdapter
    }

    /**
     * Always one row, because the whole list lives inside the inner strip rather than as separate
     * rows of this adapter.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    class CaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recy = itemView.findViewById<RecyclerView>(R.id.recyId)
        val rootView = itemView.findViewById<FrameLayout>(R.id.layoutId)
    }

    /**
     * This is an inner class so it can use the outer mContext and write the outer scrollPosition.
     */
    inner class HorizontalAdapter(var recy: RecyclerView, var lists: ArrayList<HomeSuccessBean>) :
        RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder>() {
        /**
         * One LayoutParams instance with 11dp left and top margins is shared by every card this
         * adapter binds.
         */
        private val lp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

        init {
            lp.setMargins(MyScreenUtils.dp2px(11f), MyScreenUtils.dp2px(11f), 0, 0)
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalViewHolder {
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false)
            return HorizontalViewHolder(view)
        }

        override fun onBindViewHolder(holder: HorizontalViewHolder, position: Int) {
            // Setting these params replaces those from the inflated layout, giving each card its
            // left and top margins.
            holder.rootView.setLayoutParams(lp)
            val width = MyScreenUtils.dp2px(92f)
            val height = MyScreenUtils.dp2px(65f)
            // The image is decoded at 92×65 dp converted to pixels and center-cropped, and the
            // placeholder icon is shown if loading fails.
            Glide.with(mContext).load(lists[position].img).override(width, height)
                .centerCrop().error(R.mipmap.icon_placeholder).into(holder.iv_grid)
            holder.tv_grid.gravity = GravityCompat.START
            // Two fixed lines keep every card the same height whatever the title's length.
            holder.tv_grid.setLines(2)
            holder.tv_grid.setPadding(2, MyScreenUtils.dp2px(10f), 0, 0)
            holder.tv_grid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            holder.tv_grid.text = lists[position].title
            holder.rootView.setOnClickListener {
                val intent = Intent(mContext, WebViewActivity::class.java)
                // The list is read at the bound position when the card is tapped, and the item's
                // sid is sent as "id" with "from" set to "success".
                intent.putExtra("id", lists[position].sid)
                intent.putExtra("from", "success")
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
            }
        }

        override fun getItemCount(): Int {
            return lists.size
        }

        /**
         * Each time a card leaves the window, the first visible position is read from the strip's
         * layout manager. The cast holds because onCreateViewHolder always installs a
         * LinearLayoutManager.
         */
        override fun onViewDetachedFromWindow(holder: HorizontalViewHolder) {
            val layoutManager: LinearLayoutManager = recy.layoutManager as LinearLayoutManager
            scrollPosition = layoutManager.findFirstVisibleItemPosition()
            super.onViewDetachedFromWindow(holder)
        }

        inner class HorizontalViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val rootView = itemView.findViewById<View>(R.id.itemView)
            val iv_grid = itemView.findViewById<ImageView>(R.id.iv_grid)
            val tv_grid = itemView.findViewById<TextView>(R.id.tv_grid)

        }
    }
}
