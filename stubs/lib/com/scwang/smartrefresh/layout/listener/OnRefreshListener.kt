// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener): the library is not served.
// Called by SmartRefreshLayout when the user pulls its content down at the top.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
