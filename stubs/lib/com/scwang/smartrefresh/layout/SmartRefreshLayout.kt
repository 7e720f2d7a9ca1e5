// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): the library is not served
// (2.x moved to another package). Own code written from the app's calls.
// A FrameLayout around one scrolling child (a RecyclerView in the app's layouts):
// - a pull down while the child cannot scroll up calls onRefresh, until finishRefresh;
// - the child reaching its end after a scroll (or a pull up at its end) calls onLoadMore once, until
//   finishLoadMore; never when no load-more listener is set or after setNoMoreData(true) /
//   finishLoadMoreWithNoMoreData(), until setNoMoreData(false).
// No header or footer is drawn: the child follows the finger and springs back on release.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.math.abs

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), RefreshLayout {

    constructor(context: Context) : this(context, null)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    //拉动多远(px)松手后触发
    private val triggerDistance = 60 * resources.displayMetrics.density

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnRefreshLoadMoreListener? = null
    private var refreshing = false
    private var loading = false
    private var noMoreData = false

    private var downY = 0f
    //1 下拉刷新, -1 上拉加载, 0 未拖动
    private var dragging = 0

    val isLoading: Boolean get() = loading
    val isNoMoreData: Boolean get() = noMoreData

    override fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout {
        refreshListener = listener
        return this
    }

    override fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener): RefreshLayout {
        refreshListener = listener
        loadMoreListener = listener
        return this
    }

    override fun setNoMoreData(noMoreData: Boolean): RefreshLayout {
        this.noMoreData = noMoreData
        return this
    }

    override fun finishRefresh(): RefreshLayout = finishRefresh(0)

    override fun finishRefresh(delayed: Int): RefreshLayout {
        mainHandler.postDelayed({ refreshing = false }, delayed.toLong())
        return this
    }

    override fun finishLoadMore(): RefreshLayout = finishLoadMore(0)

    override fun finishLoadMore(delayed: Int): RefreshLayout {
        mainHandler.postDelayed({ loading = false }, delayed.toLong())
        return this
    }

    override fun finishLoadMoreWithNoMoreData(): RefreshLayout {
        loading = false
        noMoreData = true
        return this
    }

    //内容滚动到底部时加载更多
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is RecyclerView) {
            child.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onContentScrolled(recyclerView, dy)
            })
        } else {
            child?.setOnScrollChangeListener { v, _, scrollY, _, oldScrollY -> onContentScrolled(v, scrollY - oldScrollY) }
        }
    }

    private fun onContentScrolled(content: View, dy: Int) {
        // dy is 0 after a layout: then only a child that was scrolled away from its top counts as at the end
        if ((dy > 0 || content.canScrollVertically(-1)) && !content.canScrollVertically(1)) {
            // posted: the scroll may come in the middle of a layout pass
            if (canLoadMore()) {
                loading = true
                mainHandler.post { loadMoreListener?.onLoadMore(this) }
            }
        }
    }

    private fun canLoadMore() = loadMoreListener != null && !loading && !noMoreData && !refreshing

    private fun startRefresh() {
        if (refreshing || loading) return
        refreshing = true
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        if (!canLoadMore()) return
        loading = true
        loadMoreListener?.onLoadMore(this)
    }

    //判断拖动方向: 顶部下拉或底部上拉
    private fun decideDrag(content: View, dy: Float) {
        if (dy > touchSlop && !content.canScrollVertically(-1) && refreshListener != null && !refreshing) {
            dragging = 1
        } else if (dy < -touchSlop && !content.canScrollVertically(1) && canLoadMore()) {
            dragging = -1
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = 0
            }
            MotionEvent.ACTION_MOVE -> if (dragging == 0) decideDrag(content, ev.y - downY)
        }
        return dragging != 0
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                dragging = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                if (dragging == 0) decideDrag(content, dy)
                // the content follows half the finger's way, only in the drag's direction
                if (dragging > 0) content.translationY = (dy / 2).coerceAtLeast(0f)
                if (dragging < 0) content.translationY = (dy / 2).coerceAtMost(0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val pulled = event.actionMasked == MotionEvent.ACTION_UP && abs(content.translationY) >= triggerDistance
                content.translationY = 0f
                if (pulled && dragging > 0) startRefresh()
                if (pulled && dragging < 0) startLoadMore()
                dragging = 0
            }
        }
        return true
    }
}
