/*
 * Shows a full-width popup with a translucent backdrop and a RecyclerView list of AssetsBean
 * labels. The outer window and the inner WindowAdapter share checkPosition, which marks the
 * highlighted row. notify replaces the rows and clears the highlight. Tapping a new row highlights
 * it, reports its pid, id and label to listener, and dismisses the popup 250 ms later.
 */
package com.lp.application.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.bean.AssetsBean
import com.lp.application.utils.MyScreenUtils

class AreaGridsWindow(var mContext: Context) : PopupWindow() {
    private var adapter:WindowAdapter?=null
    var listener: OnAreaWindowListener? = null
    /**
     * Index of the highlighted row, or -1 for none. It is read when a row is bound, set when a row
     * is tapped, and reset by notify.
     */
    private var checkPosition = -1
    private var mHandler:Handler?=null


    init {
        setView()
        // The no-argument Handler binds to the constructing thread's Looper, so the window must be
        // built on a thread that has one, normally the main thread.
        mHandler=Handler()
    }


    private fun setView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.pop_area_window, null)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isClippingEnabled = false
        // Focusable lets the popup take key events such as back. Disabling clipping lets it extend
        // past the screen edges.
        this.isFocusable = true
        this.setBackgroundDrawable(ColorDrawable(Color.parseColor("#33000000")))
        this.contentView = view
        // alphaView acts as the dismiss area, so a tap on it closes the popup without calling the
        // listener.
        view.findViewById<View>(R.id.alphaView).setOnClickListener {
            dismiss()
        }
        val recyArea = view.findViewById<View>(R.id.recy_area) as RecyclerView
        // The adapter starts empty and only gets rows through notify.
        adapter= WindowAdapter(mContext, arrayListOf())
        recyArea.adapter = adapter

    }

    /**
     * Passing true replaces the old rows rather than appending to them, and resetting
     * checkPosition means no row in the new list starts highlighted.
     */
    fun notify(lists: ArrayList<AssetsBean>) {
        adapter?.addList(lists,true)
        checkPosition=-1
    }


    interface OnAreaWindowListener {
        fun filter(cityId: String, areaId: String,areaName:String)
    }


    inner class WindowAdapter(var mContext: Context, var datas: ArrayList<AssetsBean>) :
        RecyclerView.Adapter<WindowAdapter.WindowVh>() {

        /**
         * With isClean false the new rows are appended after the existing ones.
         */
        fun addList(list: ArrayList<AssetsBean>,isClean:Boolean){
            if(isClean) datas.clear()
            datas.addAll(list)
            notifyDataSetChanged()
        }


        /**
         * Rows are built in code as 35dp TextViews. Assigning R.id.tvId makes WindowVh's
         * findViewById return the TextView itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WindowVh {
            val itemTv = TextView(mContext)
            itemTv.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    MyScreenUtils.dp2px(35f)
                )
            itemTv.id = R.id.tvId
            itemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            itemTv.gravity = Gravity.CENTER_VERTICAL
            itemTv.setPadding(MyScreenUtils.dp2px(19.5f), 0, 0, 0)
            return WindowVh(itemTv)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: WindowVh, position: Int) {
            val tv = holder.tv
            tv.text = datas[position].label
            // Each row's colors are reset on every bind, because recycled views would otherwise
            // keep the highlight from an earlier position.
            if (position != checkPosition) {
                holder. tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorFFF))
                holder. tv.setTextColor(ContextCompat.getColor(mContext, R.color.color3B3))
            } else {
                holder. tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF9F))
                holder. tv.setTextColor(ContextCompat.getColor(mContext, R.color.color33D))
            }
            holder. tv.setOnClickListener {
                // Tapping the row that is already highlighted does nothing: no callback and no
                // dismiss.
                if(position==checkPosition) return@setOnClickListener
                checkPosition = position
                notifyDataSetChanged()
                // pid is passed as cityId and id as areaId.
                listener?.filter(datas[position].pid,datas[position].id,datas[position].label)
                // The 250 ms delay keeps the popup open briefly after the highlight is redrawn.
                mHandler?.postDelayed(Runnable { dismiss() },250)

            }

        }

        inner class WindowVh(view: View) : RecyclerView.ViewHolder(view) {
            val tv: TextView = view.findViewById(R.id.tvId)
        }
    }


}
