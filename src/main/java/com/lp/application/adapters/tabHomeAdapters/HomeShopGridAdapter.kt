/*
 * Renders a fixed grid of three shop-category cells inside a vlayout DelegateAdapter, taking each
 * cell's icon and title from two parallel lists at the same index. onCreateLayoutHelper places the
 * cells in one three-column row on a white background. Each bind attaches a click that opens a
 * listing screen chosen by the cell's position. Positions 0 and 1 both open ShopTransferActivity
 * and differ only in the "state" extra, while position 2 opens ShopWantedActivity.
 */
package com.lp.application.adapters.tabHomeAdapters

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.lp.application.R
import com.lp.application.uis.activitys.shop.ShopTransferActivity
import com.lp.application.uis.activitys.shop.ShopWantedActivity
import com.lp.application.utils.MyScreenUtils

class HomeShopGridAdapter(var mContext: Activity) :
    DelegateAdapter.Adapter<HomeShopGridAdapter.GridViewHolder>() {

    /**
     * Titles and icons are read at the same index, so both lists must keep matching order and at
     * least the length that getItemCount reports.
     */
    private val titleArray: ArrayList<String> = arrayListOf("店铺转让", "店铺出租", "求租信息")
    private var resourceArray: ArrayList<Int> = arrayListOf(
        R.mipmap.icon_zhuanrang,
        R.mipmap.icon_chuzu,
        R.mipmap.icon_qiuzi
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false)
        return GridViewHolder(view)
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        holder.iv.setImageResource(resourceArray[position])
        // Padding is given in dp and converted to pixels so the gap below the icon looks the same
        // on every screen density.
        holder.tv.setPadding(0,MyScreenUtils.dp2px(14f),0,0)
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        holder.tv.text = titleArray[position]
        // The bound position picks the target: 0 and 1 go to ShopTransferActivity with "state" "0"
        // or "1" and an empty "search" extra, while 2 goes to ShopWantedActivity with "state" "2"
        // and no "search" extra.
        holder.view.setOnClickListener {
            when(position){
                0->{
                    val intent = Intent(mContext, ShopTransferActivity::class.java)
                    intent.putExtra("state", "0")
                    //0 店铺转让 1 店铺出租 2 求租
                    intent.putExtra("search", "")
                    mContext.startActivity(intent)
                    // The slide animation is set right after startActivity, so it replaces the
                    // default transition for this launch.
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
                1->{
                    val intent = Intent(mContext, ShopTransferActivity::class.java)
                    intent.putExtra("state", "1")
                    //0 店铺转让 1 店铺出租 2 求租
                    intent.putExtra("search", "")
                    mContext.startActivity(intent)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
                2->{
                    val intent = Intent(mContext, ShopWantedActivity::class.java)
                    intent.putExtra("state", "2")
                    //0 店铺转让 1 店铺出租 2 求租
                    mContext.startActivity(intent)
                    mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                }
            }

        }
    }

    /**
     * The count is fixed at three to match the two lists; a larger count would make
     * onBindViewHolder index past their end.
     */
    override fun getItemCount(): Int {
        return 3
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Three columns hold all three cells in one row, with 29dp of padding above and 10dp
        // below.
        val grid = GridLayoutHelper(3)
        grid.setAutoExpand(false)
        grid.setBgColor(ContextCompat.getColor(mContext, R.color.colorFFF))
        grid.setPaddingTop(MyScreenUtils.dp2px(29f))
        grid.setPaddingBottom(MyScreenUtils.dp2px(10f))
        return grid
    }

    /**
     * The holder looks up the icon, the title and the clickable root once per created view, so
     * binding does not search the view tree again.
     */
    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv = itemView.findViewById<ImageView>(R.id.iv_grid)
        val tv = itemView.findViewById<TextView>(R.id.tv_grid)
        val view = itemView.findViewById<View>(R.id.itemView)
    }
}
