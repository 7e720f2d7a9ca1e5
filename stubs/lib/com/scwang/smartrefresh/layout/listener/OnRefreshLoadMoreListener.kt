// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener): the library is not served.
// Refresh plus load-more: onLoadMore is called by SmartRefreshLayout when its content reaches the end.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshLoadMoreListener : OnRefreshListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
