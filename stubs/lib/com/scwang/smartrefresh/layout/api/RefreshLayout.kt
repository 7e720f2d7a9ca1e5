// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout): the library is not served.
// The calls the app's pages make on a refresh layout; SmartRefreshLayout implements them. Each returns the layout.
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

interface RefreshLayout {

    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener): RefreshLayout

    /** true: loading more stops until set back to false */
    fun setNoMoreData(noMoreData: Boolean): RefreshLayout

    fun finishRefresh(): RefreshLayout

    /** ends the refresh after [delayed] ms */
    fun finishRefresh(delayed: Int): RefreshLayout

    fun finishLoadMore(): RefreshLayout

    /** ends the load-more after [delayed] ms; the next end of the list may load again */
    fun finishLoadMore(delayed: Int): RefreshLayout

    /** ends the load-more at once and sets no more data */
    fun finishLoadMoreWithNoMoreData(): RefreshLayout
}
