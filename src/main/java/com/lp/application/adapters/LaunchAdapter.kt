/*
 * Pages through three fixed launch images, each shown in a full-size ImageView built in code. The
 * id given to that view in onCreateViewHolder is the one LaunchVh looks up, so the two must stay
 * matched. Only a tap on the last image (position 2 of 3) opens MainActivity with a slide
 * transition and finishes the host Activity. Taps on earlier images do nothing.
 */
package com.lp.application.adapters

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lp.application.MainActivity
import com.lp.application.R

class LaunchAdapter(var mContext: Activity) : RecyclerView.Adapter<LaunchAdapter.LaunchVh>() {

    private var imgArray: ArrayList<Int> = arrayListOf(
        R.drawable.launch1,
        R.drawable.launch2,
        R.drawable.launch3
    )


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LaunchVh {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val iv = ImageView(mContext).apply {
            this.layoutParams = layoutParams
            this.id = R.id.ivId
            // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
            this.scaleType = ImageView.ScaleType.FIT_XY
        }
        return LaunchVh(iv)
    }

    override fun getItemCount(): Int {
        return imgArray.size
    }

    override fun onBindViewHolder(holder: LaunchVh, position: Int) {
        holder.iv.setImageResource(imgArray[position])
        holder.iv.setOnClickListener{
            if (position == imgArray.size-1){
                val intent = Intent(mContext,MainActivity::class.java)
                mContext.startActivity(intent)
                mContext.overridePendingTransition(R.anim.enter_right,R.anim.exit_left)
                mContext.finish()
            }
        }
    }

    class LaunchVh(view: View) : RecyclerView.ViewHolder(view) {
        var iv: ImageView = view.findViewById(R.id.ivId)
    }
}
