/*
 * Lists the open cities as one linear section of a vlayout DelegateAdapter and marks the city that
 * matches the saved location. onCreateLayoutHelper supplies the LinearLayoutHelper that places
 * this section's rows. addList fills the list, onBindViewHolder compares each city's id with the
 * entity read from SpUtils, and taps are passed to the listener.
 */
package com.lp.application.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lp.application.R
import com.lp.application.bean.LocationBean
import com.lp.application.utils.SpUtils

class LocationAdapter(var mContext: Context, var lists: ArrayList<LocationBean>) :
    DelegateAdapter.Adapter<LocationAdapter.LocationVh>() {

    var listener: OnSelectCityListener? = null

    /**
     * With isClean true the list is replaced, otherwise the rows are appended.
     * notifyDataSetChanged rebinds every row, so the selection mark is worked out again.
     */
    fun addList(tempList: ArrayList<LocationBean>, isClean: Boolean){
        if (isClean){
            lists.clear()
        }
        lists.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationVh {
        return LocationVh(
            LayoutInflater.from(mContext).inflate(R.layout.item_open_city, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val linearLayoutHelper = LinearLayoutHelper()
        return linearLayoutHelper
    }

    override fun onBindViewHolder(holder: LocationVh, position: Int) {
        holder.tvLocation.text = lists[position].full_name
        // The saved location is read on every bind, so a change to it shows only once rows are
        // rebound. A null entity gives a null id, so no row is marked unless a city's own id is
        // null.
        val locationEntity = SpUtils.getLocationEntity()
        // Mark the city that is currently saved as the selected location
        if (locationEntity?.id == lists[position].id) {
            holder.ivLocation.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space, so row text stays aligned whether or not a city is
            // marked.
            holder.ivLocation.visibility = View.INVISIBLE
        }
        holder.rootView.setOnClickListener {
            listener?.onClick(lists[position])
        }
    }

    class LocationVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLocation: TextView = itemView.findViewById(R.id.tv_location_city)
        val ivLocation: ImageView = itemView.findViewById(R.id.iv_location_city)
        val rootView: View = itemView.findViewById(R.id.cl_location_city)
    }

    interface OnSelectCityListener {
        fun onClick(bean: LocationBean)
    }
}
