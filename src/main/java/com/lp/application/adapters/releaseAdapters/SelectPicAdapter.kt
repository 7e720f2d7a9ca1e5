/*
 * Backs a RecyclerView grid of picked pictures that ends with a placeholder entry whose obj is
 * "Tag", drawn as a take-photo button instead of a photo. Pictures enter through addList or add
 * and leave through del, and each call edits lists in place and then notifies the view.
 * onBindViewHolder sizes every cell to a quarter of the screen width and hides the placeholder
 * once five pictures are present. It also forwards taps to the SelectPicListener: the delete icon
 * passes the position and obj, and the placeholder passes how many more pictures may be picked.
 */
package com.lp.application.adapters.releaseAdapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.bean.PictureBean
import com.lp.application.interfaces.SelectPicListener
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyScreenUtils

class SelectPicAdapter(var mContext: Context, var lists: ArrayList<PictureBean>) :
    RecyclerView.Adapter<SelectPicAdapter.PicVh>() {
    /**
     * Receives delete and add requests from the cells; while it is null, taps do nothing.
     */
    var listener: SelectPicListener? = null

    /**
     * Upper limit of pictures; the add tap reports this minus the number of non-placeholder
     * entries.
     */
    private var maxCount = 5

    init {
        // placeholder entry that shows the "take photo" button
        lists.add(0, PictureBean("Tag", ""))
    }

    fun add(bean: PictureBean) {
        // Inserts just before the last entry, which addList leaves as the placeholder; for
        // example, [a, Tag] becomes [a, bean, Tag].
        lists.add(lists.size - 1, bean)
        notifyDataSetChanged()
    }

    fun addList(tempList: ArrayList<PictureBean>, isClean: Boolean) {
        // Clearing drops the old placeholder too; otherwise every "Tag" entry is removed first, so
        // appending cannot leave a second placeholder in the middle.
        if (isClean) lists.clear() else lists.removeAll { it.obj == "Tag" }
        lists.addAll(tempList)
        // The one placeholder goes last so that add() inserts new pictures in front of it.
        lists.add(PictureBean("Tag", ""))
        notifyDataSetChanged()
    }

    /**
     * Deletes the specified position of the data
     */
    fun del(position: Int) {
        lists.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the entries from position onward, because each cell's click listeners captured
        // their bound position and would report shifted indexes without it.
        notifyItemRangeChanged(position, lists.size)
    }

    class PicVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPic: ImageView = itemView.findViewById(R.id.iv_pic)
        val iv_del_pic: ImageView = itemView.findViewById(R.id.iv_del_pic)
        val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
        val ivborder: ImageView = itemView.findViewById(R.id.iv_border)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicVh {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_pic, parent, false)
        return PicVh(view)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: PicVh, position: Int) {
        // Four cells per row, with 27dp of spacing taken from the screen width before dividing; a
        // 1080px screen at 3x density gives (1080 - 81) / 4 = 249px per side.
        val w: Int =
            (MyScreenUtils.getScreenWidth(mContext) - MyScreenUtils.dp2px(27f)) / 4
        val params = FrameLayout.LayoutParams(w, w)
        params.setMargins(0, 0, MyScreenUtils.dp2px(3f), MyScreenUtils.dp2px(15f))
        holder.rootView.layoutParams = params
        holder.rootView.tag = lists[position].obj
        // Six entries means five pictures plus the placeholder, so maxCount is reached and the
        // take-photo cell is hidden; below that, every cell is shown.
        if (lists.size >= 6) {
            if (holder.rootView.tag == "Tag") holder.rootView.visibility =
                View.GONE else holder.rootView.visibility = View.VISIBLE
        } else {
            if (holder.rootView.tag == "Tag") holder.rootView.visibility =
                View.VISIBLE else holder.rootView.visibility = View.VISIBLE
        }
        // The inner frame is the cell minus 12dp, centred; pictures fill it while the take-photo
        // icon keeps its own size.
        val params2 = FrameLayout.LayoutParams(w - MyScreenUtils.dp2px(12f), w - MyScreenUtils.dp2px(12f))
        val params3 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params2.gravity = Gravity.CENTER
        params3.gravity = Gravity.CENTER
        if (lists[position].obj == "Tag") {
            holder.ivborder.visibility = View.VISIBLE
            holder.ivborder.layoutParams = params2
            holder.iv_del_pic.visibility = View.INVISIBLE
            holder.ivPic.layoutParams = params3
            holder.ivPic.setImageResource(R.mipmap.icon_take_photo)
        } else {
            holder.ivborder.visibility = View.INVISIBLE
            holder.ivborder.layoutParams = params2
            holder.iv_del_pic.visibility = View.VISIBLE
            holder.ivPic.layoutParams = params2
            //圆角设置
            val requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(6))
            // RoundedCorners takes a radius in pixels, so the corners stay 6px on every screen
            // density.
            Glide.with(mContext).load(lists[position].url).apply(requestOptions)
                .into(holder.ivPic)
        }
        holder.iv_del_pic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The tap is dropped when FastClickUtils.isFastClick returns true; position is the
                // index captured when this cell was bound.
                if (!FastClickUtils.isFastClick() && null != listener) {
                    listener?.del(position, lists[position].obj)
                }
            }
        })
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (holder.rootView.tag == "Tag" && null != listener)
                    // lists.size - 1 leaves out the placeholder, so two pictures plus the
                    // placeholder gives 5 - 2 = 3 remaining slots.
                    listener?.add(maxCount - (lists.size - 1))
            }
        })
    }
}
