// Stand-in for Banner 1.4.x (com.youth.banner.Banner): the library is not served (2.x is another API).
// Own code written from the app's calls. A FrameLayout holding one ImageView made by the ImageLoader: start() shows
// the first picture through loader.displayImage(context, path, imageView); while auto-play runs a Handler on the main
// looper shows the next one (wrapping round) every delay time. Style and indicator gravity are kept; no indicator
// is drawn.
package com.youth.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val imageList = ArrayList<Any?>()
    private var imageLoader: ImageLoader? = null
    private var imageView: ImageView? = null
    private var delayTime = 2000
    private var bannerStyle = 1
    private var indicatorGravity = 6
    private var autoPlaying = false
    private var current = 0

    /** 当前的图片 */
    val images: List<Any?> get() = imageList
    val isAutoPlaying: Boolean get() = autoPlaying

    //自动轮播: 显示下一张, 再等一个间隔
    private val playTask = object : Runnable {
        override fun run() {
            if (imageList.size > 1) show((current + 1) % imageList.size)
            mainHandler.postDelayed(this, delayTime.toLong())
        }
    }

    fun setBannerStyle(bannerStyle: Int): Banner {
        this.bannerStyle = bannerStyle
        return this
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime
        return this
    }

    fun setIndicatorGravity(type: Int): Banner {
        indicatorGravity = type
        return this
    }

    fun setImages(images: List<*>?): Banner {
        imageList.clear()
        images?.let { imageList.addAll(it) }
        return this
    }

    /** 显示第一张并开始轮播 */
    fun start(): Banner {
        show(0)
        startAutoPlay()
        return this
    }

    fun startAutoPlay() {
        autoPlaying = true
        mainHandler.removeCallbacks(playTask)
        mainHandler.postDelayed(playTask, delayTime.toLong())
    }

    fun stopAutoPlay() {
        autoPlaying = false
        mainHandler.removeCallbacks(playTask)
    }

    private fun show(position: Int) {
        current = position
        val loader = imageLoader ?: return
        if (imageList.isEmpty()) return
        val view = imageView ?: loader.createImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            imageView = it
        }
        loader.displayImage(context, imageList[position], view)
    }
}
